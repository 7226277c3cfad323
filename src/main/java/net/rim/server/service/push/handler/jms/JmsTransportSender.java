/*
 * Sends push results as JMS messages to a queue on the broker whose URL comes from the
 * datapush.jms.result.dest.url property. The constructor fails at once when that property is
 * unset. start() then opens the connection, session and sender that convert() and deliver() rely
 * on. convert() turns a PushRequest into a bytes message carrying only string and int properties,
 * and deliver() sends it. Errors while converting or sending are logged, not thrown.
 */
package net.rim.server.service.push.handler.jms;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.server.service.push.handler.AsynchronousPushHandler;
import net.rim.server.service.push.handler.PushException;
import net.rim.server.service.push.model.DataPushService;
import net.rim.server.service.push.model.PushRequest;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsTransportSender extends AsynchronousPushHandler implements ExceptionListener
{
    String url = null;
    private QueueConnection connection = null;
    private QueueSession session;
    private Queue queue;
    private QueueSender sender = null;

    public JmsTransportSender(DataPushService pushService) throws PushException
    {
        super(pushService);

        // The property has no default here, so null means it is not configured.
        url = RimPublicProperties.getInstance().getProperty("datapush.jms.result.dest.url");

        if (url == null)
        {
            throw new PushException("JMSTransportSender Error: JMS Destination URL is NULL");
        }

        SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTransportSender URL: " + url);
    }

    @Override
    @SneakyThrows
    public void start()
    {
        try
        {
            ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
                    ActiveMQConnection.DEFAULT_USER, ActiveMQConnection.DEFAULT_PASSWORD,
                    url);

            connection = connectionFactory.createQueueConnection();
            // Broker failures after start are reported to onException, which only logs them.
            connection.setExceptionListener(this);
            connection.start();

            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            // The queue name falls back to PushResultQ when the property is absent.
            String queueName = RimPublicProperties.getInstance().getProperty(
                    "datapush.jms.result.queue.name",
                    "PushResultQ");

            SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTransportSender's queue name: " + queueName);

            queue = session.createQueue(queueName);
            sender = session.createSender(queue);
        }
        catch (JMSException ex)
        {
            throw new PushException("JMSTransportSender start error: " + ex.getMessage());
        }
    }

    @Override
    @SneakyThrows
    public synchronized void stop()
    {
        try
        {
            sender.close();
            session.close();
            connection.close();
        }
        catch (JMSException ex)
        {
            throw new PushException("JMSTransportSender stop error: " + ex.getMessage());
        }
    }

    public void onException(JMSException ex)
    {
        SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTransportSender JMSException: " + ex.getMessage());
    }

    @Override
    public Object convert(PushRequest request)
    {
        // Stays null if createBytesMessage fails; if a later property fails, the partly filled
        // message is still returned.
        Message message = null;

        try
        {
            message = session.createBytesMessage();

            message.setStringProperty("X-RIM-Push-ID", request.getPushId());

            // getDestination() returns an empty string when there are no destinations, so the
            // property is then left off; with two PINs it holds both joined by a comma.
            String destination = request.getDestination();
            if (!destination.isEmpty())
            {
                message.setStringProperty("X-RIM-Push-Destination", destination);
            }

            message.setIntProperty("X-RIM-Push-Status", request
                    .getResult());

            // The request type travels as its int code: 0 for PUSH, 1 for CANCEL.
            message.setIntProperty("X-RIM-PUSH-REQUEST-TYPE",
                    request.getType().intValue());
        }
        catch (JMSException ex)
        {
            SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTransportSender JMSException: error marshalling the message: " + ex.getMessage());
        }

        return message;
    }

    @Override
    synchronized public void deliver(Object message)
    {
        try
        {
            sender.send((Message) message);
        }
        catch (JMSException ex)
        {
            SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTransportSender JMSException: error sending the message: " + ex.getMessage());
        }
    }
}
