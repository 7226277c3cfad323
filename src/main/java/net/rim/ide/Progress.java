/*
 * Runs a ProgressRunnable on a worker thread while the calling thread builds a modal dialog that
 * is shown only if the work outlasts a short wait. The worker reports through setProgress, which
 * throttles updates and posts them to the Swing thread, and done signals the waiting thread and
 * disposes the dialog. Any error from the worker is rethrown by run after the dialog closes.
 */
package net.rim.ide;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 *  Displays a bar indicating the progress of the thread and automatically
 *  shows it after a short time.
 */
class Progress {
    JDialog _progress;
    JProgressBar _bar;
    JLabel _remaining;

    IDE _ide;
    ProgressRunnable _run;
    IDEError _error;
    String _title; /* used until dialog is constructed */
    /**
     * Bar position in GRANULARITY units, from 0 to 1000 for determinate progress.
     */
    int _barPosition;
    boolean _allowCancel;
    boolean _doneCalled;
    /**
     * Monitor guarding _doneCalled, so run's timed wait and done's notify cannot miss each other.
     */
    Object _signalDoneCalled = new Object();
    long _startTime;
    long _lastUpdateTime; // time the progress bar was last updated in current thread
    long _lastSecondsUpdateTime; // time the number of seconds till done was updated in the current thread

    static final int GRANULARITY = 1000; // for progress bar

    private static final int VGAP = 8;
    private static final int HGAP = 4;
    static final int MIN_WIDTH = 400; /* in pixels */

    /**
     * Packs, enforces the minimum width, then centres the dialog on the screen.
     */
    private void pack() {
        _progress.pack();
        Rectangle r = _progress.getBounds();
        if(r.width < MIN_WIDTH) {
            r.width = MIN_WIDTH;
            r.x -= (MIN_WIDTH - r.width) / 2;
        }
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        _progress.setBounds(new Rectangle(d.width / 2 - r.width / 2, d.height
                / 2 - r.height / 2, r.width, r.height));
        _progress.doLayout();
    }

    /**
     *  total of -1 for indeterminate
     */
    void setProgress(int complete, int total) {
        // For example 250 of 1000 gives position 250.
        int barPosition = (int) (GRANULARITY * ((double) complete) / total);
        // Determinate updates are skipped when the position is unchanged or less than one second
        // has passed; indeterminate calls bypass both checks.
        if(total != -1 && _barPosition == barPosition) return;
        long time = System.currentTimeMillis();
        if(total != -1 && (time - _lastUpdateTime) < GRANULARITY) return;
        _lastUpdateTime = time;
        _barPosition = barPosition;
        // Before the dialog exists only the position is recorded.
        if(_progress == null) return;

        if(total == -1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if(!_remaining.isVisible()) {
                        _remaining.setText(_ide.getResource("ProgressTimeUnknown"));
                        _remaining.setVisible(true);
                        pack();
                    }
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if(!_bar.isVisible()) {
                        _bar.setVisible(true);
                        pack();
                    }

                    _bar.setValue(_barPosition);

                    long time = System.currentTimeMillis();
                    if((time - _lastSecondsUpdateTime) < GRANULARITY) return;
                    _lastSecondsUpdateTime = time;

                    // Total time is estimated as elapsed * 1000 / position: 10 s at position 250
                    // gives 40 s total, 30 remaining; over 60 s shows the unknown-time text, and
                    // the first 5 seconds or position 0 show nothing.
                    int secondsElapsed = (int) ((time - _startTime) / GRANULARITY);
                    if(secondsElapsed <= 5 || _barPosition == 0) return; /* only start displaying this after some time */
                    int secondsTotal = secondsElapsed * GRANULARITY
                            / _barPosition;
                    int secondsRemaining = secondsTotal - secondsElapsed;

                    if(secondsRemaining > 60) {
                        _remaining.setText(_ide.getResource("ProgressTimeUnknown"));
                    } else {
                        _remaining.setText(Util.subst(_ide.getResource("ProgressTimeRemaining"),
                                Integer.toString(secondsRemaining)));
                    }

                    if(!_remaining.isVisible()) {
                        _remaining.setVisible(true);
                        pack();
                    }
                }
            });
        }
    }

    void done() {
        // Setting the flag under the lock means a done that runs before run starts waiting is
        // still seen.
        synchronized(_signalDoneCalled) {
        	_doneCalled = true;
        	_signalDoneCalled.notify();
        }

        // Null when the work finished before the dialog was created, so there is nothing to
        // dispose.
        if(_progress != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _progress.dispose();
                }
            });
        }
    }

    Progress(IDE ide, String title, ProgressRunnable run, boolean allowCancel) {
        _allowCancel = allowCancel;
        _ide = ide;
        _run = run;
        _title = title;
    }

    /**
     * Worker thread; every Throwable becomes an IDEError for run to rethrow, and done is always
     * called.
     */
    static class RunThread extends Thread {
        private final Progress progress;

        RunThread(Progress progress) {
            this.progress = progress;
        }

        public void run() {
            try {
                progress._run.run(progress);
            } catch(IDEError e) {
                e.printStackTrace();
                progress._error = e;
            } catch(Throwable t) {
                t.printStackTrace();
                progress._error = new IDEError(t);
            } finally {
                progress.done();
            }
        }
    }

    /**
     * Before the dialog exists the title is stored and applied when the dialog is built.
     */
    synchronized void setTitle(String title) {
        if(_progress != null) {
            _progress.setTitle(title);
        } else {
            _title = title;
        }
    }

    void run() throws IDEError {
        // The worker starts before the dialog is built, so short tasks can finish without any
        // dialog appearing.
        new RunThread(this).start();

        final JDialog progress = new JDialog(_ide.getFrame(), true);
        final JPanel panel = OptionsPanel.verticalPanel();
        final JButton cancel = _ide.makeButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _run.stop();
            }
        });
        panel.add(OptionsPanel.verticalStrut());

        _bar = new JProgressBar(0, GRANULARITY);

        panel.add(OptionsPanel.verticalStrut());
        panel.add(_bar);
        _bar.setVisible(false);

        _remaining = new JLabel();
        _remaining.setVisible(false);
        panel.add(OptionsPanel.verticalStrut());
        panel.add(_remaining);
        panel.add(OptionsPanel.verticalStrut());

        if(_allowCancel) {
            final JPanel flow = new JPanel();
            flow.setLayout(new FlowLayout());
            flow.add(cancel);
            panel.add(flow);
            panel.add(OptionsPanel.verticalStrut());
        }

        final JPanel horz = OptionsPanel.horizontalPanel();
        horz.add(OptionsPanel.horizontalStrut());
        horz.add(panel);
        horz.add(OptionsPanel.horizontalStrut());

        progress.getContentPane().add(horz);

        // Closing is ignored; the dialog goes away only through done.
        progress.setDefaultCloseOperation(0); /* DO_NOTHING */
        progress.setTitle(_title);

        long currentTimeMillis = System.currentTimeMillis();
		_startTime = currentTimeMillis;
        _lastUpdateTime=currentTimeMillis;
        _lastSecondsUpdateTime = currentTimeMillis;

        synchronized(_signalDoneCalled) {
            if(!_doneCalled) {
                try {
                    // Batch mode waits with 0, meaning until notified; otherwise at most one
                    // second.
                    _signalDoneCalled.wait(_ide.inBatchMode() ? 0 : GRANULARITY);
                } catch(InterruptedException ie) {
                }
            }

            // The dialog is kept and packed only if the work is still running after the wait.
            if(!_doneCalled) {
                _progress = progress;
                pack();
            }
        }

        // Showing the modal dialog blocks until done disposes it.
        if (_progress != null) _progress.show();

        // By now the worker has finished, so any error it recorded is passed on to the caller.
        if(_error != null) {
            throw _error;
        }
    }
}
