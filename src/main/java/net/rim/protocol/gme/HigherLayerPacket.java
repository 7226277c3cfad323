package net.rim.protocol.gme;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * A GME higher layer packet.
 */
public class HigherLayerPacket implements GmePacket
{
    protected int messageType;
    protected int sequence;
    protected byte[] extension;
    protected byte[] payload;
    protected boolean compressed;
    protected int fragmentIndex;
    protected byte[] fragmentData;
    protected byte[] header;
    protected byte[] trailer;
    protected int status;
    protected byte[] checksum;
    /**
     * Read once from GME.queue.flowcontrol when the class loads, with false as the default. The
     * field is static, so the value is shared by every packet.
     */
    protected static boolean flowControlEnabled =
        RimPublicProperties.getInstance().getBooleanProperty("GME.queue.flowcontrol", false);
    protected boolean usePushBack = false;
    protected String lowerLayerId;

    protected String[] routingTags;
    protected boolean ackRequired;
    protected boolean finalFragment;
    protected boolean urgent;
    protected int retryCount;
    /**
     * -1 means no timestamp has been set yet.
     */
    protected long timestamp = -1;
    protected boolean encrypted = false;


    public String getLowerLayerId()
    {
        return lowerLayerId;
    }

    public void setLowerLayerId(String lowerLayerId)
    {
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * The public constructors all run init, so every packet starts from the same cleared state.
     */
    private HigherLayerPacket()
    {
    }

    /**
     * Create a higher layer packet with urgent flag
     *
     * @param mType
     *            The packet message type.
     * @param trail
     *            The packet trailer.
     * @param head
     *            The packet header.
     * @param f
     *            Whether the packet is compressed.
     * @param seq
     *            The packet sequence.
     */
    public HigherLayerPacket(int mType, byte[] trail, byte[] head, boolean f, boolean uRGENT, int seq, byte[] e,
        byte[] payload)
    {
        // init sets urgent to false, so the flag must be assigned after the call. Swapping these
        // two lines would lose it.
        init(mType, trail, head, null, f, seq, e, payload, false);
        this.urgent = uRGENT;
    }

    /**
     * Create a higher layer packet.
     *
     * @param mType
     *            The packet message type.
     * @param trail
     *            The packet trailer.
     * @param head
     *            The packet header.
     * @param seq
     *            The packet sequence.
     */
    public HigherLayerPacket(int mType, byte[] trail, byte[] head, boolean f, int seq, byte[] e, byte[] payload)
    {
        // Builds a packet with no checksum and with finalFragment false.
        init(mType, trail, head, null, f, seq, e, payload, false);
    }

    /**
     * Create a higher layer packet with a checksum and a final fragment flag.
     *
     * @param mType
     *            The packet message type.
     * @param trail
     *            The packet trailer.
     * @param head
     *            The packet header.
     * @param seq
     *            The packet sequence.
     * @param finalPart
     *            Whether the fragment is final.
     */
    public HigherLayerPacket(int mType, byte[] trail, byte[] head, byte[] chk, boolean f, int seq, byte[] e,
        byte[] payload, boolean finalPart)
    {
        init(mType, trail, head, chk, f, seq, e, payload, finalPart);
    }

    /**
     * Status and fragmentIndex start at 0, and routingTags, fragmentData and ackRequired start
     * cleared. Fields not set here keep their declared values: usePushBack false, encrypted false,
     * timestamp -1, retryCount 0, lowerLayerId null.
     */
    private void init(int mType, byte[] trail, byte[] head, byte[] chk, boolean f, int seq, byte[] e, byte[] payload,
        boolean finalPart)
    {
        this.messageType = mType;
        this.trailer = trail;
        this.status = 0;
        this.header = head;
        this.routingTags = null;
        this.ackRequired = false;
        this.checksum = chk;
        this.compressed = f;
        this.fragmentIndex = 0;
        this.fragmentData = null;
        this.sequence = seq;
        this.extension = e;
        this.payload = payload;
        this.finalFragment = finalPart;
        // The urgent-flag constructor overwrites this after init returns.
        this.urgent = false;
    }

    /**
     * Return the extension.
     *
     * @return The packet extension.
     */
    public byte[] getExtension()
    {
        // Returns the stored array, not a copy, and the other byte[] getters do the same. Changing
        // the returned array changes the packet.
        return extension;
    }

    /**
     * Return the payload.
     *
     * @return The packet payload.
     */
    public byte[] getPayload()
    {
        return payload;
    }

    /**
     * Return the header.
     *
     * @return The packet header.
     */
    public byte[] getHeader()
    {
        return header;
    }

    /**
     * Return the routing tags.
     *
     * @return The routing tags of GME message.
     */
    public String[] getRoutingTags()
    {
        return routingTags;
    }

    /**
     * Return whether an acknowledgement is required.
     *
     * @return <code>true</code> if an ack is required, otherwise
     *         <code>false</code>
     */
    public boolean isAckRequired()
    {
        return ackRequired;
    }

    /**
     * Return the trailer.
     *
     * @return The trailer of GME message.
     */
    public byte[] getTrailer()
    {
        return trailer;
    }

    /**
     * Return the status.
     *
     * @return The status of GME packet.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Return the sequence.
     *
     * @return The sequence.
     */
    public int getSequence()
    {
        return sequence;
    }

    /**
     * Return the packet message type.
     *
     * @return The packet message type.
     */
    public int getMessageType()
    {
        return messageType;
    }

    /**
     * Returns whether the packet is compressed.
     *
     * @return Whether the packet is compressed.
     */
    public boolean isCompressed()
    {
        return compressed;
    }

    /**
     * Return the fragment index.
     *
     * @return The fragment index.
     */
    public int getFragmentIndex()
    {
        return fragmentIndex;
    }

    /**
     * Return the packet fragmented data.
     *
     * @return The fragmented data.
     */
    public byte[] getFragmentData()
    {
        return fragmentData;
    }

    /**
     * Returns whether it is the final fragment.
     *
     * @return <code>true</code> if it is final fragment, otherwise return
     *         <code>false</code>.
     */
    public boolean isFinalFragment()
    {
        return finalFragment;
    }

    /**
     * Return whether it should be urgent.
     *
     * @return <code>true</code> if this packet should be sent urgently.
     */
    public boolean isUrgent()
    {
        return urgent;
    }

    /**
     * Validate the packet.
     *
     * @return <code>true</code> if the payload, header, trailer and extension are all set.
     */
    public boolean isValid()
    {
        // Checksum, routing tags and fragment data take no part in this check. A zero-length array
        // still counts as set.
        return getPayload() != null && getHeader() != null && getTrailer() != null && getExtension() != null;
    }

    /**
     * Set the packet compressed flag.
     *
     * @param compressed
     *            the packet compressed flag.
     */
    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    /**
     * Set the fragment index.
     *
     * @param fragmentIndex
     *            the fragment index.
     */
    public void setFragmentIndex(int fragmentIndex)
    {
        this.fragmentIndex = fragmentIndex;
    }

    /**
     * Set the fragment data.
     *
     * @param fragmentData
     *            the fragment data.
     */
    public void setFragmentData(byte[] fragmentData)
    {
        this.fragmentData = fragmentData;
    }

    /**
     * Set the extension data.
     *
     * @param extension
     *            the extension data.
     */
    public void setExtension(byte[] extension)
    {
        this.extension = extension;
    }

    /**
     * Set the payload data.
     *
     * @param payload
     *            the payload data.
     */
    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    /**
     * Set the packet header.
     *
     * @param header
     *            the packet header.
     */
    public void setHeader(byte[] header)
    {
        this.header = header;
    }

    /**
     * Set the routing tags.
     *
     * @param tags
     *            the routing tag list.
     */
    public void setRoutingTags(String[] tags)
    {
        this.routingTags = tags;
    }

    /**
     * Set the boolean that indicates whether acknowledgement is required.
     *
     * @param ackRequired
     *            boolean that indicates whether acknowledgement is required.
     */
    public void setAckRequired(boolean ackRequired)
    {
        this.ackRequired = ackRequired;
    }

    /**
     * Set the packet trailer.
     *
     * @param trailer
     *            the packet trailer.
     */
    public void setTrailer(byte[] trailer)
    {
        this.trailer = trailer;
    }

    /**
     * Set the packet status code.
     *
     * @param status
     *            the packet status code.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Set the packet sequence.
     *
     * @param sequence
     *            the packet sequence.
     */
    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    /**
     * Set the packet message type.
     *
     * @param messageType
     *            the packet message type.
     */
    public void setMessageType(int messageType)
    {
        this.messageType = messageType;
    }

    /**
     * Set the packet checksum.
     *
     * @param checksum
     *            the packet checksum.
     */
    public void setChecksum(byte[] checksum)
    {
        this.checksum = checksum;
    }

    /**
     * Returns the message checksum.
     *
     * @return the packet checksum.
     */
    public byte[] getChecksum()
    {
        return checksum;
    }

    /**
     * Sets whether flow control is enabled.
     *
     * @param flowControlEnabled
     *            The flowControlEnabled flag.
     */
    public void setFlowControlEnabled(boolean flowControlEnabled)
    {
        // Writes the static flag, so every packet sees the change, including packets that already
        // exist.
        HigherLayerPacket.flowControlEnabled = flowControlEnabled;
    }

    /**
     * Returns the flowControlEnabled flag.
     *
     * @return The flowControlEnabled flag.
     */
    public boolean isFlowControlEnabled()
    {
        return flowControlEnabled;
    }

    /**
     * Sets whether pushback is enabled.
     *
     * @param usePushBack
     *            The pushback flag.
     */
    public void setUsePushBack(boolean usePushBack)
    {
        this.usePushBack = usePushBack;
    }

    /**
     * Returns the pushback flag.
     *
     * @return The pushback flag.
     */
    public boolean getUsePushBack()
    {
        return usePushBack;
    }

    /**
     * Return the packet retry count.
     *
     * @return The packet retry count.
     */
    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Set the packet retry count.
     *
     * @param retry
     *            The packet retry count.
     */
    public void setRetryCount(int retry)
    {
        retryCount = retry;
    }

    /**
     * Returns the timestamp.
     *
     * @return The timestamp.
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp
     *            The timestamp.
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public GmePacketType getPacketType()
    {
        return GmePacketType.GME_HIGHER_LAYER_PACKET;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }
}
