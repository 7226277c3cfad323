package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.service.ServiceToServicePipedInputStream;

/**
 * Reads notifications from the lower layer as pairs of objects and passes each pair to the
 * ActionInterface.
 */
public class IncomingNotificationsFromLowerLayer extends Thread {
    protected ActionInterface _notificationInterface;
    protected ServiceToServicePipedInputStream _pipedIn;


    /* 
     * This thread runs until it is interrupted.
     */
    public void run() {
        while (!isInterrupted()) {
            try {
                //read an incoming notification: transaction id first, then type.
                Object trID = this._pipedIn.readObject();
                // The transaction id is read first, then the type, and the writer must use the
                // same order. A failure between the two reads leaves the next pair out of step.
                Object type = this._pipedIn.readObject();

                // notify listener.
                this._notificationInterface.newNotification((Byte)type, (Integer)trID);
            } catch (Throwable t) {
                // An interrupted read (the pipe throws InterruptedIOException undeclared) sets the
                // interrupt flag again and ends the loop. Other failures, including bad casts, are
                // logged and reading continues.
                if (t instanceof InterruptedIOException) {
                    interrupt();
                } else {
                    ServiceLog.logThrowable("IncomingNotificationsFromLowerLayer", 
                            "run", t);
                }
            }
        }
    }

    /**
     * Thread constructor.
     * 
     * @param notificationInterface   The interface notified of incoming notifications
     * @param pipedIn          The InputStream used to read the notifications
     */
    public IncomingNotificationsFromLowerLayer(ThreadGroup threadGroup, ActionInterface notificationInterface, 
                                        ServiceToServicePipedInputStream pipedIn) {
        super( threadGroup, "GME::IncomingMessagesFromHigherLayer");
        this._notificationInterface = notificationInterface;
        this._pipedIn = pipedIn;
    }
}
