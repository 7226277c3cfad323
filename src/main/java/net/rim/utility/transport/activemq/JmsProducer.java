/*
 * Sends text messages to ActiveMQ over one connection that start opens and stop closes. Every send
 * opens a new session, builds the message, sends it, commits when transacted and closes the
 * session in a finally block. send(String) uses the destination given to the constructor. The
 * sendWith variants and send(String, String) take a destination name per call and reuse
 * Destination objects cached by name in producerCache.
 */
package net.rim.utility.transport.activemq;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINEST;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.transport.DefaultTransportListener;

/**
 * A simple tool  class for sending a message to a destination
 */
public abstract class JmsProducer extends DefaultTransportListener {


    /**
     * These defaults are overwritten by the constructor, even when its arguments are null.
     */
    private String userName = ActiveMQConnection.DEFAULT_USER;
    private String password = ActiveMQConnection.DEFAULT_PASSWORD;
    protected String brokerUrl;

    private String destinationName = null;
    private boolean topic = false;

    private boolean transacted = false;
    private boolean persistent = false;
    private boolean asyncSend = true;
    private boolean verbose = false;
    /**
     * 0 means no expiry; createProducer applies the value only when it is nonzero.
     */
    private long timeToLive = 0; 
    private Destination destination = null;
    private ActiveMQConnection connection = null;
    private boolean running = false;
    
    private Map producerCache;
    
    public JmsProducer(String userName,
                       String password,
                       String brokerUrl,
                       String destination,
                       boolean isTopic){
        this.userName = userName;
        this.password = password;
        this.brokerUrl = brokerUrl;
        this.destinationName = destination;
        this.topic = isTopic;
    }

    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setAsyncSend(boolean asyncSend) {
        this.asyncSend = asyncSend;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() throws JMSException {
        try {
            // The cache is recreated on each start, so destinations cached under an earlier
            // connection are dropped.
            producerCache = Collections.synchronizedMap(new HashMap());
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
                    userName, password, brokerUrl);
            
            connection = (ActiveMQConnection)factory.createConnection();
            // With async send on, which is the default, producer.send does not wait for a broker
            // acknowledgement.
            connection.setUseAsyncSend(asyncSend);
            connection.addTransportListener(this);
            connection.start();
            running = true;
            log(FINE, "producer started "+this+" url="+brokerUrl);
        } catch (JMSException e) {
            // stop releases a partly opened connection before the exception is rethrown to the
            // caller.
            stop();
            throw e;
        }
    }

    private Session getSession() throws JMSException {
        // Sessions are not pooled: each call creates one and the caller closes it. As a side
        // effect the shared destination field is rebuilt from destinationName each time.
        Session session = connection.createSession(transacted, Session.AUTO_ACKNOWLEDGE);
        if(destinationName != null) {
            destination = topic
                          ? (Destination)session.createTopic(destinationName)
                          : (Destination)session.createQueue(destinationName);

        }
        return session;
    }

    private MessageProducer createProducer(Session session) throws JMSException {
        MessageProducer producer = session.createProducer(destination);

        if (persistent) {
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);
        } else {
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        }
        // A zero TTL keeps the producer default instead of calling setTimeToLive.
        if ( timeToLive != 0)
            producer.setTimeToLive(timeToLive);
        
        return producer;
    }

    public void stop(){
        running = false;
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                // ignored, the connection is dropped anyway
            }finally{
                connection = null;
            }
        }
        producerCache.clear();
        log(FINE, "producer stopped "+this);        
    }

    public void send(String data) throws JMSException {
        Session session = getSession();
        try {
            TextMessage message = session.createTextMessage(data);
            if (verbose) {
                String msg = message.getText();
                // Long bodies are cut for the log: a 100-character text logs its first 70
                // characters followed by "...".
                if (msg.length() > 70){
                    msg = msg.substring(0, 70) + "...";
                }
                log(FINEST, "Sending message: " + msg);
            }
            MessageProducer producer = createProducer(session);
            producer.send(message);
            // In a transacted session the send is not delivered until commit, and closing the
            // session without a commit rolls it back.
            if (transacted) {
                session.commit();
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Here persistent is a DeliveryMode value and ttl is in milliseconds, with 0 meaning no
     * expiry; both parameters shadow the fields of the same names, as does destinationName.
     */
    public void sendWithOptions(String msg, 
                                String destinationName,
                                int persistent,
                                long ttl, Map properties) throws JMSException {
        Session session = getSession();
        try {
            TextMessage message = session.createTextMessage(msg);
            if(properties != null){
                for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {
                    // Keys and values are cast to String, so the map must hold only strings or a
                    // ClassCastException is thrown.
                    message.setStringProperty((String)entry.getKey(), (String)entry.getValue());
                }
            }
            
            if (verbose) {
                String data = message.getText();
                if (data.length() > 70){
                    data = data.substring(0, 70) + "...";
                }
                log(FINEST, "Sending message: " + data);
            }
            Destination dest = null;
            // Locking the synchronized map makes the check and the insert one step, so two threads
            // sending to a new name store a single Destination. Whether it is a topic or a queue
            // comes from the topic field, not from the name.
            synchronized (producerCache) {
               if(producerCache.containsKey(destinationName))
                   dest = (Destination)producerCache.get(destinationName);
               else{
                   dest = topic
                          ? (Destination)session.createTopic(destinationName)
                          : (Destination)session.createQueue(destinationName);
                   producerCache.put(destinationName, dest);
               } 
            }
            // An unbound producer lets the cached Destination be chosen on each send.
            MessageProducer producer = session.createProducer(null);
            producer.send(dest, message, persistent, Message.DEFAULT_PRIORITY, ttl);
            if (transacted) {
                session.commit();
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * time to live
     */
    public void sendWithTimeToLive(String msg, String destinationName, long ttl) throws JMSException {
        // The delivery mode follows the persistent field, and ttl replaces the configured
        // timeToLive for this message only.
        sendWithOptions(msg, destinationName, persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT, ttl, null);
    }

    /**
     * destination specific
     */
    public void send(String msg, String destinationName) throws JMSException {
        // Uses the configured persistence and timeToLive with no extra properties.
        sendWithOptions(msg, destinationName, persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT, timeToLive, null);
    }

    /**
     * destination specific and properties
     */
    public void sendWithProperties(String msg, String destinationName, Map properties) throws JMSException {
        sendWithOptions(msg, destinationName, persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT, timeToLive, properties);
    }
   
    protected abstract void log(Level level, String msg);
}
