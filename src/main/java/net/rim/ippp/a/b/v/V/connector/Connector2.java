/*
 * Lazily created singleton that starts a Listener for inbound messages and a SendQueue for
 * outbound ones, and forwards enqueue and reset requests to them. The public static host, ports
 * and queue size are read only when the instance is first created, so they must be set before the
 * first getInstance.
 */
package net.rim.ippp.a.b.v.V.connector;

import java.io.ByteArrayOutputStream;

import net.rim.ippp.a.b.g.w.logging.LogUtil;

public class Connector2 {
    public static int listenPort = 1234;
    public static int sendPort = 5678;
    public static String host = "localhost";
    public static int maxQueue = 25;


    private static Connector2 instance = null;
    private static Listener listener = null;
    private static SendQueue sendQueue = null;


    private Connector2() {
        listener = null;
        sendQueue = null;
    }

    public static Connector2 getInstance() {
        // The first call builds and starts both services; after shutdown clears instance, the next
        // call starts fresh ones.
        if (null == instance) {
            instance = new Connector2();
            instance.startServices();
        }
        return instance;
    }


    private void startServices() {
        LogUtil.logMessage(3, "starting Connector");
        listener = new Listener(listenPort, this);
        listener.start();

        sendQueue = new SendQueue(host, sendPort, maxQueue);
        sendQueue.start();
    }


    /**
     * Returns false when the send queue already holds maxQueue messages, in which case the message
     * is dropped.
     */
    public boolean enqueue( String msg ) {
        return sendQueue.enqueue(msg);
    }


    public boolean enqueue( ByteArrayOutputStream msg ) {
        return sendQueue.enqueue(msg);
    }

    public void init() {

    }


    public void shutdown() {
        this.listener.stop();
        this.sendQueue.stop();
        this.instance = null;
        LogUtil.logMessage(3, "Connector shutdown");
    }

    /**
     * Listener calls this when the inbound connection reaches end of stream or a read fails.
     */
    public void resetSender() {
        this.sendQueue.resetSender();
    }

}
