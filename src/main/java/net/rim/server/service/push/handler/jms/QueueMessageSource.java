/*
 * Pulls push request messages from one broker queue for the queue worker threads. start must run
 * first: it opens a connection to the owner's URL with the client library's default user and
 * password, opens a non-transacted auto-acknowledge session and creates a receiver on the
 * configured queue, falling back to PushRequestQ. receive, stop, pause and resume all use the
 * connection or receiver that start stored, and every JMS failure leaves as a PushException.
 */
package net.rim.server.service.push.handler.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.server.service.push.handler.PushException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class QueueMessageSource implements MessageSource
{
	
    private QueueConnection connection = null;

    private QueueSession session;

    private QueueReceiver queueReceiver = null;
    
    private JmsTransportReceiver owner = null;

    public QueueMessageSource(JmsTransportReceiver fetcher)
    {
    	this.owner = fetcher;
    }

    public void start()
    {

        ActiveMQConnectionFactory qcf = new ActiveMQConnectionFactory(
            org.apache.activemq.ActiveMQConnection.DEFAULT_USER,
            org.apache.activemq.ActiveMQConnection.DEFAULT_PASSWORD, owner.getUrl());
    	try
        {
            // Create queue connection
            connection = qcf.createQueueConnection();
            // Set before the connection starts so connection errors reach the owner's onException.
            connection.setExceptionListener(owner);
            // Start queue connection
            connection.start();

            // Create queue session
            session = connection.createQueueSession(false,
                Session.AUTO_ACKNOWLEDGE);

            // Create queue reading queue
            String queueName = RimPublicProperties.getInstance().getProperty("datapush.jms.request.queue.name", 
            "PushRequestQ");
            SharedLogger.log(LogService.LEVEL_DEBUG, "JMSQueueReceiver's queue name: " + queueName);
            Queue readingQueue = session.createQueue(queueName);
            
            // Create receiver for the reading queue
            queueReceiver = session.createReceiver(readingQueue);
        }
        catch (JMSException exin)
        {
            throw rethrow(new PushException("JMSQueueReceiver start error: " + exin.getMessage()));
        }    	
    }

    public synchronized void stop()
    {
        try
        {
            // Closes receiver, then session, then connection; being synchronized like receive,
            // stop waits for a receive in progress to end.
            queueReceiver.close();
            session.close();
            connection.close();
        }
        catch (JMSException exin)
        {
            throw rethrow(new PushException("JMSQueueReceiver stop error: " + exin.getMessage()));
        }
    }

    @Override
    public synchronized Message receive()
    {
        try
        {
            // Waits up to 5,000 ms and returns null on timeout; because this method is
            // synchronized, other queue threads wait for the lock meanwhile.
            return queueReceiver.receive(5000L);
        }
        catch (JMSException jmsex)
        {
            throw rethrow(new PushException("JMSQueueReceiver receiveMessage error: " + jmsex.getMessage()));
        }
    }

    void pause() 
    {
        try
        {
           // With the connection stopped, delivery halts and receive calls return null after their
           // timeout until resume.
           connection.stop();
        }
        catch (JMSException jmsex)
        {
            throw rethrow(new PushException("JMSQueueReceiver pauseReceivingMessages error: " + jmsex.getMessage()));
        }
    }

    void resume() 
    {
        try
        {
           connection.start();
        }
        catch (JMSException jmsex)
        {
            throw rethrow(new PushException("JMSQueueReceiver resumeReceivingMessages error: " + jmsex.getMessage()));
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // At each call site T is inferred as RuntimeException, so no throws clause is required
        // while the PushException itself reaches the caller; the return type lets callers write
        // throw rethrow(...) to end the path.
        throw (T) thrown;
    }

}
