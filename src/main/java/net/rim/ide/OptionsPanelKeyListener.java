package net.rim.ide;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Basic keyListener for the OptionsPanel
 * responding to keystrokes for OK and Cancel
 */
class OptionsPanelKeyListener extends KeyAdapter {
    private final OptionsPanel owner;
	
    OptionsPanelKeyListener(OptionsPanel owner) {
        this.owner=owner;
    }

    /**
     * Called when a key is pressed
     * @param e the key event 
     */
    public void keyPressed(final KeyEvent e) {
        // The listener is attached to many nested components. Handled events are consumed, and
        // already consumed events are skipped, so one keystroke triggers at most one action.
        if (e.isConsumed()) return;
        if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
            owner.cancel();
            e.consume();
        }
    }

    /**
     * Called when a key is typed.
     * @param e the key event
     */
    public void keyTyped(final KeyEvent e) {
        if (e.isConsumed()) return;
        // Enter is detected on keyTyped as '\n', not by key code.
        if (e.getKeyChar()=='\n') {
            owner.ok();
            e.consume();
        }
    }
}
