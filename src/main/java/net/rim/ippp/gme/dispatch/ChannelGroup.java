/*
 * Builds one ThreadPair for each ServiceConnection in the given table, with all of them sharing
 * the thread group and message handler, and stores each under its connection's key. Nothing runs
 * until startAll is called.
 */
package net.rim.ippp.gme.dispatch;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.gme.message.MessageConstants;
import net.rim.ippp.gme.message.MessageHandler;

public class ChannelGroup implements MessageConstants {
    public Hashtable queues = new Hashtable();

    public ChannelGroup(ThreadGroup group, MessageHandler parser, Hashtable connections) {
        for (Enumeration keys = connections.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            ServiceConnection connection = (ServiceConnection)connections.get(key);
            ThreadPair pair = new ThreadPair(group, parser, connection);
            queues.put(key, pair);
        }
    }

    /**
     * Starts every ThreadPair built by the constructor; connections added to the table after
     * construction get no ThreadPair.
     */
    public void startAll() {
        for (Enumeration queueElms = queues.elements(); queueElms.hasMoreElements();) {
            ((ThreadPair)queueElms.nextElement()).start();
        }
    }
}
