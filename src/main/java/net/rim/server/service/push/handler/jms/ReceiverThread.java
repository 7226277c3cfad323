/*
 * Worker loop that pulls messages from one MessageSource until interrupted and hands each non-null
 * one to the receiver's handle on this same thread.
 */
package net.rim.server.service.push.handler.jms;

import javax.jms.Message;

import net.rim.server.service.push.handler.PushException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class ReceiverThread extends Thread
{
	MessageSource messageSource = null;
	JmsTransportReceiver receiver = null;
	
	public ReceiverThread(ThreadGroup threadGroup, String name,  MessageSource messageSource, JmsTransportReceiver receiver){
		super(threadGroup, name);
		this.receiver = receiver;
		this.messageSource = messageSource;
	}
	
	@Override
	public void run()
	{
		Message message = null;
		// The interrupt flag is checked only between iterations, so a stop takes effect after the
		// current receive and handle return.
		while (!isInterrupted()) 
		{
		    try 
		    {
		        message = messageSource.receive();
		        // A null message means the receive timed out; the loop simply tries again.
		        if (message != null)
		        {
                    receiver.handle(message);
                }
		    }
		    catch (Exception e)
		    {
		        // The message source throws PushException without declaring it; anything else propagates
		        if (!(e instanceof PushException))
		        {
		            // A rethrown exception ends run, so this worker stops for good while the other
		            // workers continue.
		            throw e;
		        }
		    	SharedLogger.log(LogService.LEVEL_DEBUG, getName() + " encountered an error while reading from the JMSDestination: " +
		    			e.getMessage());
		    }
		}
	}
}
