/*
 * A DefaultTableModel in which no cell can be edited and every column reports JLabel as its class.
 */
package net.rim.launchwindow;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

class LabelTableModel extends DefaultTableModel {
	final LaunchWindow frame;
	
	LabelTableModel(LaunchWindow frame) {
		super();
		this.frame = frame;
	}
	
	public boolean isCellEditable(int row, int column) {
        return false;
    }
    
    /**
     * JTable picks a default renderer by column class, so a renderer registered for JLabel.class
     * handles every column.
     */
    public Class getColumnClass(int column) {
		return JLabel.class;
    }

    
    
}
