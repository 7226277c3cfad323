/*
 * Thread subclass that adds nothing beyond the no-argument Thread constructor.
 */
package net.rim.ippp.internal.core.connector.queue.thread;

public class QueueThread extends Thread {

    public QueueThread() {
        super();
    }
}
