/*
 * Renders a cell as a button: a String value is wrapped in a new JButton on each call, and a
 * Component value is returned unchanged.
 */
package net.rim.launchwindow;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ButtonCellRenderer implements TableCellRenderer {
   final LaunchWindow launchWindow;

   ButtonCellRenderer(LaunchWindow launchWindow) {
      this.launchWindow = launchWindow;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if(value instanceof String) {
         value = new JButton((String)value);
      }

      // A value that is neither a String nor a Component makes this cast throw ClassCastException.
      return (Component)value;
   }
}
