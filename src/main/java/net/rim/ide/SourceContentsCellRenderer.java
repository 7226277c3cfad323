/*
 * Renders the SourceContents auto-complete list, adding to each label an icon that matches the
 * kind of browse entry it shows.
 */
package net.rim.ide;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Render cells with icons appropriate to the entity displayed in the SourceContents auto complete dialog.
 */
class SourceContentsCellRenderer extends DefaultListCellRenderer {
    private final SourceContents contents;

    SourceContentsCellRenderer(SourceContents contents) {
        this.contents = contents;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // The superclass sets the text and selection colours. Only the icon is changed below.
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (!(c instanceof JLabel)) {
            return c;
        }

        // A list of methods keeps the plain labels without icons.
        if (contents._autoCompleteIsMethods) {
            return c;
        }


        JLabel result = (JLabel)c;

        if (value instanceof BrowseMethod) {
            result.setIcon(IDEIconFactory.getMethodIcon(((BrowseMethod)value).getModifiers()));
        }
        else if (value instanceof BrowseField) {
            result.setIcon(IDEIconFactory.getFieldIcon(((BrowseField)value).getModifiers()));
        }
        else if (value instanceof BrowseClass) {
            BrowseClass bc = (BrowseClass)value;
            // The class icon depends on the IDE's allow-key check, which requires contents to be a
            // WindowContents.
            result.setIcon(IDEIconFactory.getClassIcon(bc.getModifiers(), bc.isInterface(), ((WindowContents)contents)._ide.getAllowKey(bc.getKeyId())));
        }
        else {
            // Any value that is not a method, field or class gets the package icon.
            result.setIcon(IDEIconFactory.getPackageIcon());
        }
        return c;
    }
}
