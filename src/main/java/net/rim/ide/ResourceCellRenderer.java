/*
 * Colours each resource table cell by its model row, using ResourceContents.getBackground; the row
 * the resource editor remembers as selected gets the selection colour instead.
 */
package net.rim.ide;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ResourceCellRenderer extends DefaultTableCellRenderer {
    private final ResourceContents contents;
    
    ResourceCellRenderer(ResourceContents contents) {
        super();
        this.contents = contents;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
 
        int modelRow = contents.convertRow(row);
        // The remembered selection is also converted to a model row, so the comparison holds when
        // the view is sorted.
        int selectedRow = contents.convertRow(contents._resourceEditor.getSelectedRow());
        // The edit line is checked first, so it never gets the selection colour.
        if (contents.isEditLine(modelRow)) {
            this.setBackground(contents.getBackground(modelRow, column));
            // The background is set on both the renderer and the component returned by super, so
            // it shows on the returned component.
            c.setBackground(contents.getBackground(modelRow, column));
        }
        else if (modelRow == selectedRow) {
            this.setBackground(contents._ide.getColorResourceSelectionLine());
            c.setBackground(contents._ide.getColorResourceSelectionLine());
        }
        else {
            this.setBackground(contents.getBackground(modelRow, column));
            c.setBackground(contents.getBackground(modelRow, column));
        }
        return c;
    }
}
