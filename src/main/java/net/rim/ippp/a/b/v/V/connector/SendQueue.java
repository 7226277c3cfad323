/*
 * Bounded FIFO of outbound messages, drained by its own thread and written through a Sender.
 * enqueue frames each message as a 4-byte big-endian length plus its bytes in a direct ByteBuffer
 * and wakes the consumer. run takes messages while the sender is connected; otherwise it starts
 * the sender and waits for that thread before writing.
 */
package net.rim.ippp.a.b.v.V.connector;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import net.rim.ippp.a.b.g.w.logging.LogUtil;

public class SendQueue implements Runnable
{
    private LinkedList queue = null;
    private Sender sender = null;
    private int capacity = 25;
    private boolean running = true;
    private Thread thread = null;
    private String threadName = "SendQueue";
    private Class bufferClass = ByteArrayOutputStream.class;
    private Thread workerThread = null;

    private SendQueue() {}

    public SendQueue(String host, int port, int maxQueue) {
        this.queue = new LinkedList();
        this.capacity = maxQueue;
        this.sender = new Sender(host, port);
    }


    public void start() {
        this.thread = new Thread(this, this.threadName);
        thread.start();
    }


    /**
     * Returns false and drops the message once capacity is reached. A ByteArrayOutputStream is
     * sent as its bytes; anything else is cast to String and encoded with the platform default
     * charset. Example: "hi" becomes a 6-byte buffer 0,0,0,2,'h','i'.
     */
    synchronized public boolean enqueue(Object msg) {
        boolean success = false;
        if (this.queue.size() < this.capacity) {
            ByteBuffer bb = null;
            if ( bufferClass.isInstance(msg) ) {
                int lenBytes = ((ByteArrayOutputStream)msg).size();
                bb = ByteBuffer.allocateDirect(lenBytes+4);
                bb.putInt(lenBytes);
                bb.put(((ByteArrayOutputStream)msg).toByteArray());
            }
            else {
                byte[] stringBytes = ((String)msg).getBytes();
                int lenString = stringBytes.length;
                bb = ByteBuffer.allocateDirect(lenString+4);
                bb.putInt(lenString);
                bb.put(stringBytes);
            }
            this.queue.addLast(bb);
            notify();
            success = true;
        }
        return success;
    }


    /**
     * Blocks until enqueue's notify signals a message; an interrupt from stop ends the wait with
     * InterruptedException.
     */
    synchronized private Object dequeue() throws InterruptedException
    {
        while (this.queue.isEmpty()) {
            wait();
        }
        return this.queue.removeFirst();
    }


    public void run() {
        LogUtil.logMessage(3, this.threadName + " thread started");
        while(this.running)  {

            ByteBuffer bb = null;
            if (this.sender.isConnected()) {
                try {
                    // An interrupt leaves bb null, so nothing is written on this pass.
                    bb = (ByteBuffer)this.dequeue();
                }
                catch(InterruptedException ie) {
                }
            }

            // A message already taken while connected stays in bb and is written after the
            // reconnect attempt.
            if (!this.sender.isConnected() && this.running) {
                Thread senderThread = this.sender.start();
                if (null != senderThread) {
                    try {
                        senderThread.join();
                    }
                    catch (InterruptedException e) {
                    }
                }
            }

            if (bb != null) {
                this.sender.write(bb);
            }

        }   //end while
        LogUtil.logMessage(3, this.threadName + " thread stopped");
    }


    /**
     * The interrupt breaks run out of a blocking dequeue or join, so it sees running false and
     * exits.
     */
    public void stop() {
        this.running = false;
        this.thread.interrupt();
        this.sender.close();
    }

    public void resetSender() {
        this.sender.markDisconnected();
    }

}
