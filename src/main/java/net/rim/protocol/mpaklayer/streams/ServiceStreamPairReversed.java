package net.rim.protocol.mpaklayer.streams;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * <p>
 * This class maintains a pair of streams: a forward stream and a reverse stream. It is used to
 * route packets from one layer to another in the correct direction.
 * </p>
 * <p>
 * This stream pair is used by the primary forwarding thread.
 * </P>
 * 
 */
public class ServiceStreamPairReversed extends PacketHandler
{
    /** The output stream for packets going towards the reverse destination. */
    private ServiceToServiceFilterOutputStream reverseStream;

    /** The output stream for packets going towards the forward destination. */
    private ServiceToServiceFilterOutputStream forwardStream;

    /**
     * Constructor for the current class.
     * 
     */
    public ServiceStreamPairReversed()
    {
        super();
    }

    /**
     * Accessor for the stream used for packets going to the forward destination.
     * 
     * @return The stream used for sending packets onward to the forward destination.
     */
    public ServiceToServiceFilterOutputStream getForwardStream()
    {
        // Null until setForwardStream is called. In PrimaryForwardThread this stream goes back
        // into the upper layer's own pipes, the layer the packets are read from.
        return this.forwardStream;
    }

    /**
     * Accessor for the stream used for packets going to the reverse destination.
     * 
     * @return The stream used for sending packets onward to the reverse destination.
     */
    public ServiceToServiceFilterOutputStream getReverseStream()
    {
        // Null until setReverseStream is called. In PrimaryForwardThread this stream leads down to
        // the lower layer's pipes, which is the direction packets read there travel.
        return this.reverseStream;
    }

    /**
     * Sets the stream to use for sending packets onward to the forward destination.
     * 
     * @param forwardStream
     *            The new stream to use for sending packets onward to the forward destination.
     */
    public void setForwardStream(ServiceToServiceFilterOutputStream forwardStream)
    {
        this.forwardStream = forwardStream;
    }

    /**
     * Sets the stream to use for sending packets onward to the reverse destination.
     * 
     * @param reverseStream
     *            The new stream to use for sending packets onward to the reverse destination.
     */
    public void setReverseStream(ServiceToServiceFilterOutputStream reverseStream)
    {
        this.reverseStream = reverseStream;
    }
}
