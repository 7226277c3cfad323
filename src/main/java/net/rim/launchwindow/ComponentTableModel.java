/*
 * A table model that reports JLabel as the class of every column and never lets a cell be edited,
 * so JTable picks its renderer by the JLabel type.
 */
package net.rim.launchwindow;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

class ComponentTableModel extends DefaultTableModel {
   final LaunchWindow launchWindow;

   ComponentTableModel(LaunchWindow launchWindow) {
      this.launchWindow = launchWindow;
   }

   @Override
   public Class getColumnClass(int column) {
      return JLabel.class;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return false;
   }
}
