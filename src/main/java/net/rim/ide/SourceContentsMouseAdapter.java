/*
 * Applies the selected auto-complete entry and closes the dialog when the list is double-clicked
 * with the left button.
 */
package net.rim.ide;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Responsible for handling selections of auto complete values on double click.
 */
class SourceContentsMouseAdapter extends MouseAdapter {
    private final SourceContents contents;

    SourceContentsMouseAdapter(SourceContents contents) {
        this.contents = contents;
    }

    public void mouseReleased(MouseEvent e) {
        int modifiers = e.getModifiers();
        // The field is replaced before the dialog closes, while the selection is still available.
        if ((modifiers & InputEvent.BUTTON1_MASK) != 0 && e.getClickCount() >= 2) {
            contents.replaceFieldFromAutoCompleteDialog();
            contents.closeAutoCompleteDialog();
        }
    }
}
