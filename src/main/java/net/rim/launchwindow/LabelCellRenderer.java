/*
 * A table cell renderer that wraps a String value in a new JLabel and returns Component values as
 * they are. For a Component it first copies on the table's selection colours or normal colours,
 * depending on isSelected.
 */
package net.rim.launchwindow;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class LabelCellRenderer implements TableCellRenderer {
	final LaunchWindow frame;
	
	LabelCellRenderer(LaunchWindow frame){
		this.frame = frame;
	}
	
	public Component getTableCellRendererComponent(JTable table,
                                    Object obj,
                                    boolean isSelected,
                                    boolean hasFocus,
                                    int row,
                                    int column){
    	if (obj instanceof String)
    		obj = new JLabel((String)obj);
    	else if (obj instanceof Component) {
    		Component comp = (Component)obj;
    		if (isSelected) {
    			Color bg1 = table.getSelectionBackground();
    			Color fg1 = table.getSelectionForeground();
    			// Recoloured on every render call, so a component that moves in or out of the
    			// selection is updated.
    			comp.setBackground(table.getSelectionBackground());
    			comp.setForeground(table.getSelectionForeground());
    		} else {
    			comp.setBackground(table.getBackground());
    			comp.setForeground(table.getForeground());		    	
    		}
    	}
    	
    	
		// A value that is neither a String nor a Component fails this cast; null passes through as
		// null.
		return (Component)obj;
    }

    
}
