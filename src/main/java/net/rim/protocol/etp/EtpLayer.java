/*
 * Registers this layer as the shared service of the Etp packet queue when it is constructed, and
 * on start launches a receiver thread that drains that queue and forwards packets. The
 * registration has to happen before start, because the receiver thread reads the queue's service
 * in its own constructor to open its output pipe. The remaining lifecycle and naming methods carry
 * no behaviour of their own.
 */
package net.rim.protocol.etp;

import java.util.Vector;

import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.etp.receiver.EtpReceiverThread;
import net.rim.service.ServiceLevel;

/**
 * This class is the Etp Layer. It registers itself as the service of the Etp packet queue and starts the thread
 * that processes the queued Etp Packets.
 */
public class EtpLayer extends ProtocolLayer {

    /** This thread will read from the packet queue and write the packets to the output stream */
    private EtpReceiverThread _receiverThread;

    /**
     * Etp Layer constructor. 
     */
    public EtpLayer() {
        // The reference is static, so if several layers are constructed the most recently
        // constructed one is the service the receiver thread sees.
        EtpPacketQueue.setService(this);
    }

    /**
     * Not used. 
     */
    @Override
    public Vector getInputNames() {
        return null;
    }

    /**
     * Not used.
     */
    @Override
    public Vector getOutputNames() {
        return null;
    }

    /**
     * Not used.
     */
    @Override
    public void pause() {

    }

    /**
     * Not used.
     */
    @Override
    public void resume() {

    }

    /**
     * The Etp layer start support function, starts the Receiver Thread.
     */
    @Override
    public void start() {
        // Each call builds and launches a fresh thread and replaces the stored reference.
        _receiverThread = new EtpReceiverThread("EtpLayerReceiverThread");
        _receiverThread.start();
    }

    /**
     * Not used.
     */
    @Override
    public void stop() {

    }

    /**
     * Returns the service level of this layer.
     */
    @Override
    public int getPriority() {
        return ServiceLevel.LEVEL3.getValue();
    }
}
