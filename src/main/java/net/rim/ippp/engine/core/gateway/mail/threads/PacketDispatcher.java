package net.rim.ippp.engine.core.gateway.mail.threads;

import java.io.InterruptedIOException;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.engine.core.gateway.mail.queue.ChannelBufferMap;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Thread used to dispatch GME packets received from the device.
 */
public class PacketDispatcher extends Thread {
    private ServiceToServiceFilterInputStream queue;
    private ThreadGroup group;
    private ChannelBufferMap bufferMap;

    /**
     * upper limit on the number of channel buffers; packets are not dispatched beyond it
     */
    private static int maxPending = 500;

    /**
     * Dispatch thread used to post GME messages from the device into a queue
     *
     * @param group      thread group
     * @param threadname threadname
     */
    public PacketDispatcher(ThreadGroup group, String threadname) {
        super(group, threadname);
        try {
            this.group = group;
            // Opens this thread's own "GME" channel on the shared protocol. Any failure here or in
            // initBufferMap is swallowed, so the fields can stay unset.
            queue = ServiceToServiceFilterInputStream.create(MessageSender.getProtocol(), "GME", 1);
            this.initBufferMap();
        } catch (Throwable t) {
        }
    }

    /**
     * fetches the shared buffer map the packets are dispatched into
     *
     * @throws Throwable
     */
    private void initBufferMap() throws Throwable {
        // This is the map MailServiceThread registers in MessageSender before it creates this
        // dispatcher, so it must be registered first.
        bufferMap = MessageSender.getBufferMap();
    }

    /**
     * Actual thread where the real work is accomplished here.
     */
    @Override
    public void run() {
        Object device = null;
        StringBuffer address = new StringBuffer();

        // loop until a stop state is entered
        while (!MessageSender.isStopped()) {
            try {
                // read the next packet from the queue
                device = queue.readPacket();
                // dispatch only while the number of buffers is below max
                if (bufferMap.size() < maxPending) {
                    // construct the key; the reused builder is cleared first, so a key never
                    // carries the text of one whose dispatch threw
                    address.setLength(0);
                    address.append(((CmimePacket) device).getDeviceIdentificationString()).append(':').append(((CmimePacket) device).getCommand());
                    bufferMap.dispatch(address.toString(), ((CmimePacket) device).getRingId(), device);
                }
                device = null;
            } catch (InterruptedIOException iioe) {
                // Restores the interrupt flag. The loop still ends only when MessageSender reports
                // a stop.
                interrupt();
            } catch (Throwable t) {
                //TODO log some bad stuff happened
            }
        }
    }
}
