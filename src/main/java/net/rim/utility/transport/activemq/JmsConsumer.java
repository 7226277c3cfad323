/*
 * Consumes messages from one queue or topic on a worker thread and reconnects after any failure.
 * run builds a connection, session and consumer, then passes each received message to onMessage
 * while running is true. On an exception, or when the loop ends, it closes the connection, waits
 * one second and starts again unless stopped. start must be called before run, since running is
 * checked only after the first attempt.
 */
package net.rim.utility.transport.activemq;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.WARNING;

import java.util.logging.Level;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.transport.DefaultTransportListener;

/**
 * Abstract consumer class. To use it extend the class and implement onMessage
 */
public abstract class JmsConsumer extends DefaultTransportListener implements Runnable{
    private String userName;
    private String password;
    protected String brokerUrl;
    private String destinationName;
    private boolean topic = false;
    private boolean running = false;
    /**
     * A value of 0 makes receive block until a message arrives; a positive value makes it return
     * null when the wait expires, and that null is passed to onMessage.
     */
    private long receiveTimeout = 0L;
    private ActiveMQConnection connection;

    public JmsConsumer(String username,
                       String password,
                       String brokerURL,
                       String destination,
                        boolean isTopic ) {
        this.userName = username;
        this.password = password;
        this.destinationName = destination;
        this.topic = isTopic;
        this.brokerUrl = brokerURL;
    }


    @Override
    public void run(){

        MessageConsumer consumer = null;
        Session session;

        // Each pass builds a fresh factory and connection from brokerUrl, so a subclass that
        // changes brokerUrl takes effect on the next reconnect.
        while (true) {
            try {
                ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(
                        userName, password, brokerUrl);
                
                connection = (ActiveMQConnection)factory.createConnection();
                connection.addTransportListener(this);
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                Destination destination = topic
                          ? (Destination)session.createTopic(destinationName)
                          : (Destination)session.createQueue(destinationName);

                consumer = session.createConsumer(destination);
                connection.start();

                log(FINE, "consumer "+connection.getClientID()+" started, url="+brokerUrl);
                while (running) {
                    onMessage(consumer.receive(receiveTimeout));
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                if(msg == null) msg = e.getClass().getName();
                log (WARNING, msg);
            } finally {
                cleanup();
                try{
                    // The one-second pause keeps a broker that refuses connections from being
                    // retried in a tight loop; an interrupt is ignored.
                    Thread.sleep(1000);
                }catch(InterruptedException ex){}
            }
            // Checked after cleanup, so stop ends the thread only once the current connection is
            // closed.
            if(!running) return;
        }
    }

    public void start() {
        running = true;
    }

    public void stop () {
        running = false;
        // With a blocking receive the loop would never see running turn false, so the connection
        // is closed here to release the waiting receive.
        if (receiveTimeout == 0L){
            cleanup();
        }
    }

    public abstract void onMessage(Message message);

    public long getReceiveTimeout() {
        return receiveTimeout;
    }

    public void setReceiveTimeout(long receiveTimeout) {
        this.receiveTimeout = receiveTimeout;
    }
    
    public String getBrokerURL(){return brokerUrl;}
    
    public String getClientId(){
        try {
            return connection == null ? null:connection.getClientID();
        } catch (JMSException ex) {
            return null;
        }
    }
    
    protected abstract void log(Level level, String msg);

    private void cleanup() {
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                // The finally block still clears the field when close fails.
                return;
            }finally{
                connection = null;
            }
        }
    }   

}
