/*
 * Subscribes durably to the JMS topic named by the datapush.jms.cancel.request.topic.name
 * property, default CancelPushRequestT, on the broker at the listener's URL, and hands out its
 * messages one at a time. start() must run first, because it builds the connection, session and
 * subscriber that receive() and stop() both use. The listener also gets any asynchronous
 * connection errors.
 */
package net.rim.server.service.push.handler.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.server.service.push.handler.PushException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsTopicReceiver implements MessageSource
{
    private TopicConnection connection = null;
    private TopicSession session;
    private TopicSubscriber subscriber = null;

    /**
     * Supplies the broker URL and the host ID used as client ID and subscription name, and is the
     * connection's exception listener.
     */
    private JmsTransportReceiver listener = null;

    public JmsTopicReceiver(JmsTransportReceiver listener)
    {
        this.listener = listener;
    }

    @SneakyThrows
    public void start()
    {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
                ActiveMQConnection.DEFAULT_USER, ActiveMQConnection.DEFAULT_PASSWORD,
                listener.getUrl());

        try
        {
            connection = connectionFactory.createTopicConnection();
            // JMS requires the client ID to be set before any other use of the connection, and a
            // durable subscriber cannot be created without it.
            connection.setClientID(listener.getHostId());
            connection.setExceptionListener(listener);
            connection.start();

            // Non-transacted with auto-acknowledge, so each message counts as consumed once
            // receive() returns it.
            session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

            String topicName = RimPublicProperties.getInstance().getProperty(
                    "datapush.jms.cancel.request.topic.name",
                    "CancelPushRequestT");

            SharedLogger.log(LogService.LEVEL_DEBUG, "JMSTopicReceiver's topic name: " + topicName);

            Topic topic = session.createTopic(topicName);

            // The durable subscription is identified by client ID plus name, both the host ID
            // here, so messages published while this host is stopped are held and delivered after
            // the next start().
            subscriber = session.createDurableSubscriber(topic, listener.getHostId());
        }
        catch (JMSException e)
        {
            throw new PushException("JMSTopicReceiver start error: " + e.getMessage());
        }
    }

    @SneakyThrows
    synchronized public void stop()
    {
        try
        {
            subscriber.close();
            session.close();
            connection.close();
        }
        catch (JMSException e)
        {
            throw new PushException("JMS Topic Receiver stop error: " + e.getMessage());
        }
    }

    @Override
    @SneakyThrows
    synchronized public Message receive()
    {
        try
        {
            // Blocks for at most 10,000 ms and returns null when no message arrives in that time.
            return subscriber.receive(10000L);
        }
        catch (JMSException e)
        {
            throw new PushException("JMS Topic Receiver receiveMessage error: " + e.getMessage());
        }
    }
}
