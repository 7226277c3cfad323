/*
 * Receives delivery-status notifications from a lower-layer pipe on a dedicated thread and passes
 * each to the dispatcher's onDeliveryStatus. Each notification is two objects read in fixed order,
 * an Integer identifier and then a Byte event type. The loop ends when a read is interrupted.
 */
package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.service.ServiceToServicePipedInputStream;

public class LowerLayerNotificationThread extends Thread 
{
    protected MessageDispatcher listener;
    protected ServiceToServicePipedInputStream notificationPipe;
    
    @Override
    public void run() 
    {
        while(!isInterrupted())
        {
            try 
            {
                // The read order must match the writer's, identifier first, and the call passes
                // the two values in the reverse order, event type first. A cast failure is logged
                // and the next read starts a new pair.
                Object identifier = notificationPipe.readObject();
                Object eventType = notificationPipe.readObject();
                listener.onDeliveryStatus(((Byte) eventType).byteValue(), ((Integer) identifier).intValue());
            }  
            catch (Throwable e)
            {
                // readObject throws InterruptedIOException undeclared; setting the flag again ends
                // the loop.
                if (e instanceof InterruptedIOException)
                {
                    interrupt();
                    continue;
                }
                GmeLogger.logException("IncomingNotificationsFromLowerLayer","run",e);
            }
        }
    }

    public LowerLayerNotificationThread(ThreadGroup tg, MessageDispatcher listener, ServiceToServicePipedInputStream pipe) 
    {
        super(tg, "GME::IncomingNotificationsFromLowerLayer");
        this.listener = listener;
        this.notificationPipe = pipe;
    }
}
