/*
 * Sender thread that owns one client's outbound queue. Other threads call enqueue, and run takes
 * packets in FIFO order, writing and flushing each one to the client's DataOutputStream. The loop
 * ends when the registry's stopping flag or stopSending is set, or on the first write failure,
 * which also closes the stream. The stream is shared with SrphClientHandler, which must finish its
 * handshake writes before this thread starts.
 */
package net.rim.ippp.core.base.services.srph.threads;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.proxy.core.srp.session.errors.StatusException;
import net.rim.ippp.core.base.services.srp.packet.Packet;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;

/**
 * Thread sending pending packets to the client.
 * <p>
 * Packets put into the queue of this thread are sent to given outputstream.
 * Packets are de- queued in FIFO manner.
 */
public class ClientSenderThread extends Thread {
    private DataOutputStream out;
    private ServiceOutputFilter logger;

    /**
     * FIFO of Packet objects, also used as the monitor that pairs enqueue's notify with run's
     * wait.
     */
    private ArrayList pending;
    /**
     * Set by stopSending and read by run only at the top of each loop, so a stop takes effect
     * after the current wait ends.
     */
    private boolean stopped;

    /**
     * Constructor.
     * 
     * @param tg
     *            thread group, where the thread should belong to
     * @param name
     *            of the thread
     * @param out
     *            output stream, to which packets should be sent.
     */
    public ClientSenderThread(ThreadGroup tg, String name, DataOutputStream out)
            throws StatusException {
        super(tg, name);
        this.out = out;
        pending = new ArrayList();
    }

    /**
     * Add the packet to the queue for sending.
     * 
     * @param p
     *            PDU to be sent.
     */
    public synchronized void enqueue(Packet p) {
        // The inner lock on pending is the one that pairs with wait in run; the method-level lock
        // on this only serializes enqueue callers.
        synchronized (pending) {
            pending.add(p);
            pending.notify();
        }
    }

    /**
     * Stop the sender.
     */
    public void stopSending() {
        stopped = true;
    }

    /**
     * The thread method, which does the job.
     */
    @Override
    public void run() {
        while (!ConnectionRegistry.isStopping() && !stopped) {
            Packet p = null;

            try {
                synchronized (pending) {
                    if (pending.isEmpty()) {
                        // The wait is bounded to 5000 ms so the loop rechecks both stop flags at
                        // least every five seconds even when no packet arrives.
                        pending.wait(5000);
                    }

                    // Checked again because the timed wait can return with the queue still empty.
                    if (pending.size() > 0) {
                        p = (Packet) pending.remove(0);
                    }
                }

                // If there was a packet, send it out.
                if (p != null) {
                    // Writing happens outside the lock, so enqueue is not held up while output to
                    // the network is slow.
                    p.writeTo(out);
                    out.flush();
                }
            } catch (InterruptedException iex) {
                // Interrupted while waiting; just continue.
            } catch (Throwable t) {
                // Any other failure, such as a broken connection, is logged, the output is closed
                // and the thread ends; packets still in the queue are never sent.
                LogHelper.logException(4, t);

                try {
                    out.close();
                } catch (IOException iox) {
                    // ignore this exception;
                }

                return;
            }
        }
    }

}
