package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Generate an event a certain time after the user has modified the field.  Note that there is no editing, just content
 * monitoring.  Any change to the document restarts the timer.  When stopped, the field switches to a 0-length blink,
 * which makes the cursor invisible.
 */
public class TimedEditField extends JTextField {
  TimedEditListener _listener;
  Timer _timer;
  IDE _ide;
  
  /** User typed a key.  Just restart the timer.  This field in a sense is just a timer. */
  public void keyPressed() {
    // Restarting measures the delay from the last change, not the first.
    _timer.restart();
  }

  /**
   * Create the timer field.
   * @param listener gets the timed event through timedEditFired.
   * @param millis delay in milliseconds after the last change.
   */
  TimedEditField(IDE ide, TimedEditListener listener, int millis) {
    _listener = listener;
    _ide = ide;
    // All three document events restart the timer, so programmatic text changes count as edits
    // too.
    getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        keyPressed();
      }
      public void insertUpdate(DocumentEvent e) {
        keyPressed();
      }
      public void removeUpdate(DocumentEvent e) {
        keyPressed();
      }
    });
    _timer = new Timer(millis, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (_listener != null) {
          _listener.timedEditFired();
        }
      }
    });
    // Fires once per burst of changes instead of every millis.
    _timer.setRepeats(false);
  }
  
  void stop() {
    // Cancels any pending event; the listener is dropped as well.
    _timer.stop();
    _listener = null;
    getCaret().setBlinkRate(0);
  }
}
