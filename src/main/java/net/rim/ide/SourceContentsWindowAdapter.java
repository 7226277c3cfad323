/*
 * Sends keyboard focus back to the source editor whenever the auto-complete window gains focus.
 */
package net.rim.ide;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SourceContentsWindowAdapter extends WindowAdapter {
    private final SourceContents contents;

    SourceContentsWindowAdapter(SourceContents contents) {
        this.contents = contents;
    }

    public void windowGainedFocus(WindowEvent e) {
        contents._editor.grabFocus();
    }
}
