package net.rim.protocol.iplayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The base IP Layer Packet class, from which all packet types extend.
 */
public abstract class IPLayerPacket {
    /**
     * Value with no capability bits set.
     */
    public static final int capabilityNone = 0x00000000;

    /** Basic network capabilities */
    public static final int capabilityBasic = 0x00000001;

    /** pushback mode */
    public static final int capabilityPushBack = 0x00000002;

    /** flow control */
    public static final int capabilityFlowControl = 0x00000004;

    /** priority on packet level */
    public static final int capabilityPriority = 0x00000005;

    /** supports packet compression */
    public static final int capabilityCompressed = 0x00000080;

    public static final int capabilityExtended = 0x00000001;

    /** Packet ACK */
    public static final int capabilityAck = 0x00000002;

    /** Stores an empty byte array. Saves GC by reusing. */
    private static final byte[] emptyData = new byte[0];

    /** IP Layer Version. */
    private byte version;

    /** IPLayerPacket connectionId */
    private int connectionId;

    /** IPLayerPacket sequence number */
    private int sequenceNumber;

    /** String representing the device */
    private String deviceIdentificationString;

    private String guid;

    /** IPLayerPacket object identifier */
    private int ID;

    /** IPLayerPacket tag */
    private int tag;

    /** IPLayerPacket tag representative string */
    private String tagName;

    /**
     * Lower bound on the flow-control window in milliseconds. By default it is 60000, and the
     * upper bound is 86400000. Only the no-argument constructor loads them.
     */
    private long minFlowControlTimeout;

    private long maxFlowControlTimeout;

    /** The time the flow control timeout was last set */
    private long startTime;

    /** Packet absolute flow control timeout */
    private long absoluteFlowControlTimeout;

    /** Data contained in this packet */
    private byte[] data;

    /** Whether to use pushback when data is sent on this packet. */
    private boolean usePushBack = false;

    /** The lower layer handling this packet */
    private String lowerLayerId;

    private boolean priority;

    protected int ippCapabilities;

    private PacketSink packetListener;

    private Object packetListenerArg;

    public String getLowerLayerId() {
        return lowerLayerId;
    }

    public void setLowerLayerId(final String lowerLayerId) {
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * Constructs a new IPLayerPacket.
     */
    public IPLayerPacket() {
        // Set the defaults
        minFlowControlTimeout = RimPublicProperties.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout.min",
                                                                                  60000L);
        maxFlowControlTimeout = RimPublicProperties.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout.max",
                                                                                  86400000L);
        // The property is in milliseconds but setFlowControlTimeout takes seconds, so anything
        // below a whole second is dropped. Example: 1500 becomes 1 s, which is 1000 ms, and that
        // is then raised to the 60000 minimum. The default 600000 becomes 600 s.
        long timeout = RimPublicProperties.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout", 600000L);
        setFlowControlTimeout(timeout / 1000);
    }

    /**
     * Constructs a new IPLayerPacket from a byte array.
     * 
     * @param data the data to set
     */
    public IPLayerPacket(final byte[] data) throws IOException {
        // These constructors do not load the min/max bounds, so both stay 0 unless readFromStream
        // sets them. readFromStream runs inside the superclass constructor, before any subclass
        // field initializers. Those initializers then overwrite whatever it stored in the same
        // fields.
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bais);
        readFromStream(dis);
    }

    /**
     * Creates a new IPLayerPacket and sets its values from a stream.
     * 
     * @param dis the stream containing the packet data
     * @exception IOException on an I/O error
     */
    public IPLayerPacket(final DataInputStream dis) throws IOException {
        readFromStream(dis);
    }

    /**
     * Adds log attributes to the passed in PaneLogAttribute.
     * 
     * @param token the PaneLogAttribute
     */
    public void appendLogAttributes(final PaneLogAttribute token) {
        token.appendInt(ResourceKeys.tagKey, getID());

        // The device id is resolved to a PIN and a user id for the log. The raw id is written
        // under the PIN key only when both lookups return null. An empty result is neither logged
        // nor counts as missing.
        String deviceId = getDeviceIdentificationString();
        if (deviceId != null && deviceId.length() > 0) {
            DeviceMappings dm = DeviceMappings.getInstance();
            String devicePin = dm.lookupPin(deviceId, true);
            if (devicePin != null && devicePin.length() > 0) {
                token.appendPair(ResourceKeys.devicePinKey, devicePin);
            }
            String uid = dm.lookupUserId(deviceId, true);
            if (uid != null && uid.length() > 0) {
                token.appendPair(ResourceKeys.userIdKey, uid);
            }
            if (devicePin == null && uid == null && deviceId != null) {
                token.appendPair(ResourceKeys.devicePinKey, deviceId);
            }
        }

        token.appendInt(ResourceKeys.VERSION_KEY, getVersion());
        token.appendInt(ResourceKeys.connectionIdKey, getConnectionId());
        token.appendInt(ResourceKeys.sequenceKey, getSequenceNumber());
        token.appendPair(ResourceKeys.typeKey, getTagName());
    }

    /**
     * Handles the packet.
     */
    public abstract void execute();

    /**
     * Returns the IPLayerPacket connectionId.
     * 
     * @return IPLayerPacket connectionId.
     */
    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Returns the data.
     * 
     * @return the data
     */
    public byte[] getData() {
        // Never returns null. A missing array is replaced by the shared empty array.
        if (data == null) {
            data = emptyData;
        }
        return data;
    }

    /**
     * Returns the device identification string.
     * 
     * @return the device identification string
     */
    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    /**
     * Returns the packet's object identifier.
     * 
     * @return the objects identifier
     */
    public int getID() {
        return ID;
    }

    /**
     * Returns the IPLayerPacket sequenceNumber.
     * 
     * @return IPLayerPacket sequenceNumber.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Returns the IPLayerPacket tag.
     * 
     * @return IPLayerPacket tag.
     */
    public int getTag() {
        return tag;
    }

    /**
     * Returns the IPLayerPacket tag representative string.
     * 
     * @return IPLayerPacket tag representative string.
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Returns the packet version.
     * 
     * @return the packet version
     */
    public byte getVersion() {
        return version;
    }

    /**
     * Reads packet header info from a stream.
     * 
     * @param bis a DataInputStream with packet header info
     * @exception IOException in case of a problem with the pack stream
     */
    public abstract void readFromStream(final DataInputStream bis) throws IOException;

    /**
     * Copies contents of existing packet into the current packet.
     * 
     * @param existingPacket The packet which contents are to be copied.
     */
    public void copy(final IPLayerPacket existingPacket) {
        // Priority, guid, lowerLayerId, the listener and the capabilities are not copied. The data
        // array is shared, not duplicated.
        setVersion(existingPacket.getVersion());

        setTag(existingPacket.getTag());

        setTagName(existingPacket.getTagName());

        setConnectionId(existingPacket.getConnectionId());

        setSequenceNumber(existingPacket.getSequenceNumber());

        setFlowControlTimeout(existingPacket.getFlowControlTimeout());

        setAbsoluteFlowControlTimeout(existingPacket.getAbsoluteFlowControlTimeout(), false);

        setData(existingPacket.getData());

        setDeviceIdentificationString(existingPacket.getDeviceIdentificationString());

        setID(existingPacket.getID());

        setUsePushBack(existingPacket.getUsePushBack());
    }

    /**
     * Sets the IPLayerPacket connection id.
     * 
     * @param id IPLayerPacket connection id.
     */
    public void setConnectionId(final int id) {
        connectionId = id;
    }

    /**
     * Sets the data.
     * 
     * @param data the data to set
     */
    public void setData(final byte[] data) {
        // Null is stored as the shared empty array, so getData never returns null.
        this.data = data == null ? IPLayerPacket.emptyData : data;
    }

    /**
     * Sets the device identification string.
     * 
     * @param deviceIdentificationString the String representing a device
     */
    public void setDeviceIdentificationString(final String deviceIdentificationString) {
        this.deviceIdentificationString = deviceIdentificationString;
    }

    /**
     * Sets the packet's object identifier.
     * 
     * @param id the packets object identifier
     */
    public void setID(final int id) {
        ID = id;
    }

    /**
     * Sets the IPLayerPacket sequence number.
     * 
     * @param s IPLayerPacket sequenceNumber.
     */
    public void setSequenceNumber(final int s) {
        sequenceNumber = s;
    }

    /**
     * Sets the IPLayerPacket tag.
     * 
     * @param s IPLayerPacket tag.
     */
    public void setTag(final int s) {
        tag = s;
    }

    /**
     * Sets the IPLayerPacket tag representative string.
     * 
     * @param s IPLayerPacket tag representative string.
     */
    public void setTagName(final String s) {
        tagName = s;
    }

    /**
     * Sets the packet version.
     * 
     * @param version the packet version
     */
    public void setVersion(final byte version) {
        this.version = version;
    }

    /**
     * Gets the byte array representing the created packet.
     * 
     * @return a byte array representing the packet
     */
    public byte[] toByteArray() throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        this.writeToStream(dos);
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Writes the IPLayerPacket to a stream.
     * 
     * @param bos the DataOutputStream to write the packet to
     * @exception IOException in case of a problem with the pack stream
     */
    public void writeToStream(final DataOutputStream bos) throws IOException {
        // Writes an 11-byte header: version (1), connectionId (4), sequence (1), tag (1), then 4
        // zero bytes. Sequence and tag keep only their low 8 bits, so a sequence of 300 is written
        // as 44. The payload is not written here.
        bos.write(getVersion());
        bos.writeInt(getConnectionId());
        bos.writeByte(getSequenceNumber());
        bos.writeByte(getTag());
        bos.writeShort((short) 0);
        bos.write(0);
        bos.write(0);
    }

    /**
     * Returns the time the flow control timeout was last set.
     * 
     * @return the time the flow control timeout was last set.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the Packet flow control timeout in seconds.
     */
    public long getFlowControlTimeout() {
        // Integer division truncates, for example 1999 ms gives 1.
        return (absoluteFlowControlTimeout - startTime) / 1000;
    }

    /**
     * Returns the Packet flow control timeout in millis.
     */
    public long getFlowControlTimeoutMillis() {
        return absoluteFlowControlTimeout - startTime;
    }

    /**
     * Sets the Packet flow control timeout.
     * 
     * @param s Length of the flow-control window, in seconds.
     */
    public void setFlowControlTimeout(final long s) {
        // Zero leaves the current timeout untouched. A nonzero value restarts the window from now,
        // for example 600 gives now + 600000 ms, which is then clamped to the bounds.
        if (s != 0) {
            startTime = System.currentTimeMillis();
            absoluteFlowControlTimeout = startTime + s * 1000;
            checkBounds();
        }
    }

    /**
     * Returns the Packet Absolute flow control timeout.
     */
    public long getAbsoluteFlowControlTimeout() {
        return absoluteFlowControlTimeout;
    }

    /**
     * Sets the Packet Absolute flow control timeout.
     * 
     * @param timeout the absolute timeout time, in milliseconds.
     * @param doCheckBounds if true, keep the time in the range specified by the
     *            *.min and *.max properties
     */
    public void setAbsoluteFlowControlTimeout(final long timeout, final boolean doCheckBounds) {
        if (timeout != 0) {
            // startTime is reset even though the deadline is given outright, so the timeout
            // getters measure from this call.
            startTime = System.currentTimeMillis();
            absoluteFlowControlTimeout = timeout;
            if (doCheckBounds) {
                checkBounds();
            }
        }
    }

    // Check bounds of the absoluteFlowControlTimeout by comparing with *.min
    // and *.max
    private void checkBounds() {
        // Clamps the deadline to [startTime + min, startTime + max]. Max is tested first, and the
        // min test runs only when the value is not above max.
        long maxtime = startTime + maxFlowControlTimeout;
        if (absoluteFlowControlTimeout > maxtime) {
            absoluteFlowControlTimeout = maxtime;
        } else {
            long mintime = startTime + minFlowControlTimeout;
            if (absoluteFlowControlTimeout < mintime) {
                absoluteFlowControlTimeout = mintime;
            }
        }
    }

    public void setPriority(final boolean priority) {
        this.priority = priority;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setUsePushBack(final boolean usePushBack) {
        this.usePushBack = usePushBack;
    }

    public boolean getUsePushBack() {
        return usePushBack;
    }

    public void setIPLayerPacketListener(final PacketSink listener, final Object arg) {
        packetListener = listener;
        packetListenerArg = arg;
    }

    public PacketSink getIPLayerPacketListener() {
        return packetListener;
    }

    public Object getIPLayerPacketListenerArg() {
        return packetListenerArg;
    }

    public void setIPPPCapabilities(final int ipppCapabilities) {
        ippCapabilities = ipppCapabilities;
    }

    public int getIPPPCapabilities() {
        return ippCapabilities;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }
}
