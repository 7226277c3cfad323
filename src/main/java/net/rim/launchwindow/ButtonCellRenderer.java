/*
 * A table cell renderer that makes a fresh JButton labelled with each String cell value and
 * returns any other value cast to Component. Null is returned as null. Selection and focus state
 * are not applied.
 */
package net.rim.launchwindow;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ButtonCellRenderer implements TableCellRenderer {
	final LaunchWindow frame;
	
	ButtonCellRenderer(LaunchWindow frame){
		this.frame = frame;
	}
	
	public Component getTableCellRendererComponent(JTable table,
                                    Object obj,
                                    boolean isSelected,
                                    boolean hasFocus,
                                    int row,
                                    int column){
    	// A new button is built on every paint call.
    	if (obj instanceof String)
    		obj = new JButton((String)obj);
    	return (Component)obj;
    }
}
