/*
 * Renders a cell as a component: a String becomes a new JLabel, and a Component value is
 * recoloured to the table's selection or normal colours before it is returned.
 */
package net.rim.launchwindow;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class LabelCellRenderer implements TableCellRenderer {
   final LaunchWindow launchWindow;

   LabelCellRenderer(LaunchWindow launchWindow) {
      this.launchWindow = launchWindow;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if(value instanceof String) {
         value = new JLabel((String)value);
      } else if(value instanceof Component) {
         Component component = (Component)value;
         // Colours are set in both branches because a Component stored in the model is the same
         // instance on every repaint, so the normal colours must undo an earlier selection.
         if(isSelected) {
            table.getSelectionBackground();
            table.getSelectionForeground();
            component.setBackground(table.getSelectionBackground());
            component.setForeground(table.getSelectionForeground());
         } else {
            component.setBackground(table.getBackground());
            component.setForeground(table.getForeground());
         }
      }

      // A null value matches neither branch and is returned as null.
      return (Component)value;
   }
}
