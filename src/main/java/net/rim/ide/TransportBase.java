package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 *
 * This abstract class provides operations which are common among all kinds of connection-transport facilities.  The
 * process fundamentally follows these steps: 1. Call init() to make a connection.
 * 
 * 2. Call readByte() to read a byte from the connection.
 * 
 * 3. Call writeByte() to write a byte along the connection.
 * 
 * 4. Call flush() to flush the output stream, so that prior calls to writeByte have their byte contents sent.
 * 
 * 5. Call fini() to end the connection.
 */
abstract class TransportBase implements Transport {
  /** Reader and writer streams. */
  protected InputStream _in;
  protected OutputStream _out;

  /** Connect dialog. */
  protected JDialog _dlg;

  /**
   * Thrown from init after the dialog step, so a connect-thread failure reaches init's caller.
   */
  protected IDEError _error;

  /** The IDE instance. */
  protected IDE _ide;

  /** True if we have connected. */
  private boolean _connected;

  /**
   * True if the connect canceled dialog has been drawn (we have no instant
   * connect!).
   */
  private boolean _dialogUp;

  /**
   * True if we have decided whether to just close the dialog (that is, it had
   * not been drawn yet) or to dispose it.
   */
  private boolean _dialogDecided;
  
  /** Start the thread that will sock away the connected streams. */
  abstract void startConnectThread() ;
  
  /** Return the class of the exception that this type of transport throws. */
  public abstract Class getExceptionClass() ;
  
  /**
   * Report that we are done connecting. Called from the connect thread.
   */
  void connectDone() {
    // Set first, so init's polling loop can skip showing the dialog.
    _connected = true;

    // Get out if we have not drawn the dialog yet.
    while (!_dialogDecided) {
      Util.sleep(250);
    }
    if (_dialogUp) {
      // Disposing ends the blocking show() in init.
      _dlg.dispose();
    }
  }

  /** Called if the user cancels the connect to the simulator. */
  void cancel() {
    fini();
    _dlg.dispose();
    _ide.getDebugger().connectCancelled();
  }

  /**
   * Listener for the dialog. In particular, listen to window activation so we
   * can know if we are supposed to be popping up this dialog or not.
   */
  static class DialogListener extends WindowAdapter {
    private final TransportBase transport;

    DialogListener(TransportBase transport) {
      this.transport = transport;
    }

    public void windowActivated(WindowEvent e) {
      // Activation means the modal dialog is on screen, so connectDone may now dispose it.
      transport._dialogDecided = true;
    }
  }

  /**
   * Start up the transport and wait for the connection, showing a cancel dialog.
   */
  public void init(IDE ide) throws IDEError {
    _ide = ide;

    // Put up a dialog, which will give the user the option of aborting the
    // connection process.
    _connected = false;
    JFrame frame = _ide.getFrame();
    String title = frame.getTitle();
    if (_ide.getDebugger().getSimulatorLaunch()
        && _ide.getProperties().getBoolProperty("MinimizeOnSimulatorLaunch")) {
      frame.setState(JFrame.ICONIFIED);
    }
    frame.setTitle(_ide.getResource("ConnectTrying"));

    /*
     * A dialog with different title to display a message to the user.
     */
    _dlg = new JDialog(frame, true);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    _dlg.setTitle(_ide.getResource("ConnectTrying"));
    panel.add(new JLabel(_ide.getResource("ConnectCancel"), SwingConstants.CENTER), "Center");
    JButton cancel = _ide.makeButton("Cancel");
    cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancel();
        }
    });
    JPanel flow = new JPanel();
    flow.setLayout(new FlowLayout());
    flow.add(cancel);
    panel.add(flow, "South");
    _dlg.getContentPane().add(panel);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int width = 300;
    int height = 200;
    // Centers a 300x200 box: on 1920x1080 the corner is at (810, 440).
    Rectangle r = new Rectangle(d.width / 2 - width / 2,
        d.height / 2 - height / 2, width, height);
    _dlg.setBounds(r);
    // The close box does nothing; only Cancel or a completed connect dismisses the dialog.
    _dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    // Start up the process to connect to the debugged VM.
    startConnectThread();

    // On Simulator launch, force the dialog to be delayed a bit so that even a
    // fast connection will not pop up the box. Otherwise we get a bizarre
    // animation as the dialog pops up and then the simulator gets in front of
    // it. However we still want to pop it up if the connect is not complete in
    // a relatively short time.
    if (_ide.getDebugger().getSimulatorLaunch()) {
      // Waits up to 40 x 250 ms = 10 s for a quick connect before showing the dialog.
      for (int i = 0; i < 40; i++) {
        Util.sleep(250);
        if (_connected) {
          break;
        }
      }
    }

    // Use a listener on window activation to let us know the window is
    // "decided" and considered as up.
    _dlg.addWindowListener(new DialogListener(this));

    // Pop up and down the dialog, if we have not already noticed the connect.
    if (!_connected) {
      _dialogUp = true;
      _dlg.show();
    } else {
      // Already connected: mark the dialog decided, so connectDone stops waiting and never
      // disposes a dialog that was not shown.
      _dialogDecided = true;
    }
    // Restores the title replaced by "ConnectTrying" once the dialog is gone.
    frame.setTitle(title);

    // Report the error condition from the connect thread.
    if (_error != null) {
      throw _error;
    }
  }
  
  /** Cleanup the transport. */
  public abstract void fini() ;

  public abstract void interrupt();
  
  /** Read a single byte from the stream. */
  public abstract int readByte() throws IOException ;

  /** Clear bufferred data to the stream. */
  public abstract void flush() throws IOException ;
  
  /** Write a single byte to the stream. */
  public abstract void writeByte(int value) throws IOException ;
}
