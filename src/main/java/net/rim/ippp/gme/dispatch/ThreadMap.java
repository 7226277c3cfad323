/*
 * Creates one IncomingHigherThread per higher-layer connection, all feeding the same sink and
 * keyed like the given table. Construction starts nothing; startAll starts every thread, and
 * calling it twice throws IllegalThreadStateException from Thread.start.
 */
package net.rim.ippp.gme.dispatch;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.gme.message.MessageConstants;
import net.rim.ippp.gme.message.MessageHandler;

public class ThreadMap implements MessageConstants {
    public Hashtable threads;

    public ThreadMap(final ThreadGroup group, final MessageHandler sink, final Hashtable s) {
        this.threads = new Hashtable();
        final Enumeration keys = s.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            final ServiceConnection sc = (ServiceConnection) s.get(key);
            final IncomingHigherThread ith = new IncomingHigherThread(group, sink, sc.getReader());
            this.threads.put(key, ith);
        }
    }

    public void startAll() {
        final Enumeration keys = this.threads.elements();
        while (keys.hasMoreElements()) {
            ((Thread) keys.nextElement()).start();
        }
    }
}
