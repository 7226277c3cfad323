package net.rim.protocol.gme.implementation;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.service.ServiceToServicePipedInputStream;

import torbeto.mirrim.database.ErrorLogger2;

/**Reads notifications (a service id followed by a direction byte) from a piped stream
 * and passes them to the action interface until the thread is interrupted or the stream is closed.
*/

public class IncomingMessageThread extends Thread {
    protected ServiceToServicePipedInputStream inputStream;
    protected ActionInterface actionHandler;

    public IncomingMessageThread (ThreadGroup t, ActionInterface transactionManager, ServiceToServicePipedInputStream inputStream) {
        super(t, "GME::IncomingMessagesFromHigherLayer");
        this.actionHandler = transactionManager;
        this.inputStream = inputStream;
    }

    public void run()
    {
        // The loop ends when the interrupt flag is seen here, at the top of an iteration, or when the stream is closed.
        for (;;) {
            if (isInterrupted()) {
                break;
            }

            try {
                // Each notification is two objects in fixed order: an Integer service id, then a
                // Byte direction. Any other type fails the cast, is logged below, and the loop
                // goes on.
                Object object = inputStream.readObject();

                Integer gmeServiceId = (Integer)object;
                object = inputStream.readObject();
                Byte weAreInbound = (Byte)object;
                actionHandler.newNotification(weAreInbound, gmeServiceId);


            } catch (InterruptedIOException e) {
                //indicates that the thread is interrupted while performing an IO operation.
                interrupt();
            } catch (IOException e) {
                // A closed stream delivers nothing more; one not yet connected still can.
                ErrorLogger2.logError("IncomingNotificationsFromLowerLayer", "run", e);
                if (inputStream.isClosed()) {
                    break;
                }
            } catch (Throwable e) {
                // Every other failure is logged and reading goes on, so one bad notification does
                // not stop the thread.
                ErrorLogger2.logError("IncomingNotificationsFromLowerLayer", "run", e);
            }
        }
    }
}
