package net.rim.protocol.gme.implementation;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.service.ServiceToServicePipedInputStream;

import common.support.util.NotificationHandler;
import common.support.util.ErrorLog;

/**
 * This thread is responsible for fielding messages coming from the layer above
 */

public class IncomingMessageThread extends Thread 
{

    protected NotificationHandler handler;
    protected ServiceToServicePipedInputStream inputStream;

    /**
     * Main body of the thread, which loops, reading messages and forwarding them.
     */
    @Override
    public void run() 
    {
        while (!isInterrupted()) 
        {
            try 
            {
            	// Each message is two objects in fixed order: the ID first, then the type. Reading
            	// them in the other order fails the casts, and the catch below only logs that and
            	// carries on.
            	Integer messageID = (Integer)inputStream.readObject();
				Byte type = (Byte)inputStream.readObject();               
				// The handler takes the type first, which is the reverse of the read order.
				handler.handleNotification(type, messageID);
            } 
            catch (InterruptedIOException iioe) 
            {
                // Reading was interrupted; interrupt this thread so the loop ends.
                this.interrupt();
            } 
            catch (Throwable e) 
            {
                // Every failure except interruption is logged; an I/O failure on a closed stream
                // ends the loop, any other failure lets it keep reading.
                ErrorLog.logException("IncomingNotificationsFromLowerLayer", "run", e);
                if (e instanceof IOException && inputStream.isClosed())
                {
                    break;
                }
            }
        }
    }

    /**
     * Create a thread which will run the main loop reading the incoming message stream
     * and forwarding the messages to the handler.
     */
    public IncomingMessageThread(ThreadGroup tg, NotificationHandler handler,
                                 ServiceToServicePipedInputStream inputStream) 
    {

        super(tg, "IncomingMessagesFromHigherLayer");
        this.handler = handler;
        this.inputStream = inputStream;
    }
}
