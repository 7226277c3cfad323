package net.rim.protocol.mpaklayer.streams;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * <p>
 * This class maintains a pair of streams: a forward stream and a reverse stream. It is used to
 * route packets from one layer to another in the correct direction.
 * </p>
 * 
 */
public class ServiceStreamPair extends PacketHandler
{
    /** The output stream for packets going towards the reverse destination. */
    private ServiceToServiceFilterOutputStream reverseStream;

    /** The output stream for packets going towards the forward destination. */
    private ServiceToServiceFilterOutputStream forwardStream;

    /**
     * Constructor for the current class.
     * 
     */
    public ServiceStreamPair()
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
        // Null until setForwardStream is called, because nothing here supplies a default. In
        // SecondaryForwardThread this stream leads up to the higher layer's pipes.
        return this.forwardStream;
    }

    /**
     * Accessor for the stream used for packets going to the reverse destination.
     * 
     * @return The stream used for sending packets onward to the reverse destination.
     */
    public ServiceToServiceFilterOutputStream getReverseStream()
    {
        // Null until setReverseStream is called. In SecondaryForwardThread this stream leads back
        // into the lower layer's pipes that the packet was read from.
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
