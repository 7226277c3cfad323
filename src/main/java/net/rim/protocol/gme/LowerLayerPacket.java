package net.rim.protocol.gme;

/**
 * This is a GME internal class used as the output from any GME Lower Layers.
 */
public class LowerLayerPacket implements GmePacket
{
    /**
     * Not cleared by reset(), so a reused packet keeps its lower layer id.
     */
    public String getLowerLayerId()
    {
        return lowerLayerId;
    }

    public void setLowerLayerId(String lowerLayerId)
    {
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * The header length.
     */
    protected int headerLength;

    /**
     * The payload of the packet. This can be any byte array.
     */
    protected byte[] payload = null;

    /**
     * The header of the packet.
     */
    protected byte[] header = null;

    /**
     * The trailer of the packet. This can be any byte array.
     */
    protected byte[] trailer = null;

    /**
     * The sequence number for the packet.
     */
    protected int sequence;

    /**
     * The id of the lower layer.
     */
    protected String lowerLayerId;


    /**
     * Default constructor.
     */
    public LowerLayerPacket()
    {
        // Same starting value that reset() restores.
        headerLength = 8;
        payload = null;
        header = null;
        trailer = null;
    }

    /**
     * Constructing a new LowerLayerPacket with a payload, header and sequence number.
     *
     * @param payload
     *            The packet payload.
     * @param header
     *            The header.
     * @param sequence
     *            The packet sequence number.
     */
    public LowerLayerPacket(byte[] payload, byte[] header, int sequence)
    {
        // headerLength stays 0 here, unlike the 8 set by the default constructor. The trailer
        // stays null.
        this.header = header;
        this.payload = payload;
        this.sequence = sequence;
    }

    /**
     * Returns the payload.
     *
     * @return The packet payload.
     */
    public byte[] getPayload()
    {
        return payload;
    }

    /**
     * Returns the header.
     *
     * @return The header of GME packet.
     */
    public byte[] getHeader()
    {
        return header;
    }

    /**
     * Returns the trailer.
     *
     * @return The trailer of GME packet.
     */
    public byte[] getTrailer()
    {
        return trailer;
    }

    /**
     * Returns the sequence number.
     *
     * @return The sequence number.
     */
    public int getSequence()
    {
        return sequence;
    }

    /**
     * Returns the header length.
     *
     * @return The header length.
     */
    public int getHeaderLength()
    {
        return headerLength;
    }

    /**
     * Reset the header length, payload, header and sequence number.
     */
    public void reset()
    {
        // The trailer and lowerLayerId are left as they are, so a reused packet keeps them until
        // they are overwritten.
        headerLength = 8;
        payload = null;
        header = null;
        sequence = 0;
    }

    /**
     * Set the contents of the payload.
     *
     * @param newPayload
     *            The data to be used as the payload.
     */
    public void setPayload(byte[] newPayload)
    {
        // Stores the caller's array itself. Later changes to that array show through in the
        // packet, and the same holds for the header and trailer setters.
        payload = newPayload;
    }

    /**
     * Set the contents of the header.
     *
     * @param newHeader
     *            The data to be used as the header.
     */
    public void setHeader(byte[] newHeader)
    {
        header = newHeader;
    }

    /**
     * Set the contents of the trailer.
     *
     * @param newTrailer
     *            The data to be used as the trailer.
     */
    public void setTrailer(byte[] newTrailer)
    {
        trailer = newTrailer;
    }

    /**
     * Set a new sequence number.
     *
     * @param newSequence
     *            The sequence number.
     */
    public void setSequence(int newSequence)
    {
        sequence = newSequence;
    }

    /**
     * Set a new header length.
     *
     * @param newHeaderLength
     *            Length of the header.
     */
    public void setHeaderLength(int newHeaderLength)
    {
        // Nothing here checks the value against header.length.
        headerLength = newHeaderLength;
    }

    @Override
    public GmePacketType getPacketType()
    {
        return GmePacketType.GME_LOWER_LAYER_PACKET;
    }
}
