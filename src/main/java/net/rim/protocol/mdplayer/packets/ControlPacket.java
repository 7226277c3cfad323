/*
 * Base for the MDP control packets: it holds the shared header fields, encodes them as a fixed
 * three-byte header, and builds the right subclass from a type byte. createPacket lazily fills a
 * static registry mapping bytes 0 to 7 to subclass classes and instantiates one reflectively, so
 * each subclass needs a public no-argument constructor. The subclasses shown set their stream
 * index to their own type byte and call writeToStream here before writing any body.
 * ControlReceiptConfirmation also adds its bitmap size to getHeaderLength.
 */
package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.logging.ProtocolLog;

/**
 * an abstract ControlPacket
 */
public abstract class ControlPacket extends Packet implements Addressable {

    /**
     * Initial route index for every new control packet; 127 fills exactly the seven bits the
     * header keeps for the route index.
     */
    private static final byte DEFAULT_TTL = (byte) 127;

    /**
     * Dropped flag
     */
    private boolean acknowledged;

    /**
     * The datagram this packet belongs to
     */
    private Datagram datagram;

    /**
     * The size of the header for control packets
     */
    private int headerLength = 3;

    /**
     * Indicator for the last packet of the stream
     */
    private boolean lastPacket;

    /**
     * Internal registry for packet type (byte) to packet class
     */
    private static Hashtable registry;

    /**
     * Response Required
     */
    private boolean responseRequired;

    /**
     * The route index
     */
    private byte routeIndex;

    /**
     * The reference id
     */
    private byte sequenceNo;

    /**
     * The stream index
     */
    private byte streamIndex;

    /**
     *  default contructor
     */
    public ControlPacket() {
        super();
        // This runs before any subclass constructor body, so every control packet starts with
        // route index 127 unless it is changed later.
        this.setRouteIndex(DEFAULT_TTL);
    }

    /**
     * creates a new packet
     * @param type the type of the packet
     * @return an instance of a use defined Packet
     */
    public static ControlPacket createPacket(final byte type) {
        // The registry is built on the first call only, and all later calls reuse it.
        if (getRegistry() == null) {
            Hashtable registers = new Hashtable();
            // Each key is the type byte the matching subclass also uses as its stream index; the
            // throwaway instances exist only to obtain their classes.
            registers.put(new Byte((byte) 0), new ControlAbort().getClass());
            registers.put(new Byte((byte) 1), new ControlRefusePacket().getClass());
            registers.put(new Byte((byte) 2), new ControlStatusRequest().getClass());
            registers.put(new Byte((byte) 3), new ControlReceiptConfirmation().getClass());
            registers.put(new Byte((byte) 4), new ControlResendRequest().getClass());
            registers.put(new Byte((byte) 5), new ControlRefusePacket2().getClass());
            registers.put(new Byte((byte) 6), new ControlPagerInfoRequest().getClass());
            registers.put(new Byte((byte) 7), new ControlPagerInfoResponse().getClass());
            setRegistry(registers);
        }
        try
        {
            // A type byte outside 0 to 7 finds no class, so newInstance throws a
            // NullPointerException that the catch below turns into a logged null return; callers
            // must check for null.
            Class clazz = (Class) getRegistry().get(new Byte(type));
            return (ControlPacket) clazz.newInstance();
        }
        catch (Throwable throwable) {
            ProtocolLog.logStackTraceOfThrowable(throwable);
            return null;
        }
    }

    /**
     * Returns the value of the registry field.
     * @return registry
     */
    private static Hashtable getRegistry() {
        return ControlPacket.registry;
    }

    /**
     * size of the header
     */
    @Override
    public int getHeaderLength() {
        return this.headerLength;
    }

    /**
     * The datagram this packet belongs to
     */
    @Override
    public Datagram getRoutingEntry() {
        return this.datagram;
    }

    /**
     * a reference id for the packet
     */
    @Override
    public byte getReferenceId() {
        return this.sequenceNo;
    }

    /**
     * route index
     */
    public byte getRouteIndex() {
        return this.routeIndex;
    }

    /**
     * stream index
     */
    public byte getStreamIndex() {
        return this.streamIndex;
    }

    /**
     * determine if the packet has been dropped
     */
    @Override
    public boolean isDropped() {
        // Returns the flag stored by setDropped.
        return this.acknowledged;
    }

    /**
     * Determines of this is the last Pocket
     * @return true if this is the last packet
     */
    public boolean isLastPacket() {
        return this.lastPacket;
    }

    /**
     * is a response required of this packet
     */
    public boolean isResponseRequired() {
        return this.responseRequired;
    }

    /**
     * set the dropped flag of this packet
     * @param acknowledged true if packet is dropped
     */
    @Override
    public void setDropped(final boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    /**
     * Sets the value of the registry field.
     * @param newRegistry
     */
    private static void setRegistry(final Hashtable newRegistry) {
        ControlPacket.registry = newRegistry;
    }

    /**
     * determine if this is the last packet
     * @param lastPacket
     */
    public void setLastPacket(final boolean lastPacket) {
        this.lastPacket = lastPacket;
    }

    /**
     * set routing entry for corresponding Datagram
     */
    @Override
    public void setRoutingEntry(final Datagram entry) {
        this.datagram = entry;
    }

    /**
     * determines if a response is required
     * @param responseRequired
     */
    public void setResponseRequired(final boolean responseRequired) {
        this.responseRequired = responseRequired;
    }

    /**
     * set the reference id of the packet
     */
    @Override
    public void setReferenceId(final byte referenceId) {
        this.sequenceNo = referenceId;
    }

    /**
     * set the route index of the packet
     * @param index routing index
     */
    public void setRouteIndex(final byte index) {
        this.routeIndex = index;
    }

    /**
     * set the stream index of the packet
     * @param index stream index
     */
    public void setStreamIndex(final byte index) {
        this.streamIndex = index;
    }

    /**
     * writes the contents of this message to the OutputStream os
     * @param os The OutputStream used to store the contents of this message
     * @throws IOException if failure occurs during input/output of the message
     */
    @Override
    public void writeToStream(final OutputStream os) throws IOException {
        int x1, x2, x3;
        // Masking with 0xFF turns each signed byte into a value from 0 to 255, so the flag bits
        // below work on an unsigned value.
        x1 = this.getReferenceId() & 0xFF;
        x2 = this.getRouteIndex() & 0xFF;
        x3 = this.getStreamIndex() & 0xFF;
        // The top bit of the first byte carries the response-required flag, leaving seven bits for
        // the reference id: id 5 with the flag set writes 0x85, and id 0x85 with the flag clear
        // writes 0x05.
        if (this.isResponseRequired()) {
            x1 |= 0x80;
        } else {
            x1 &= 0x7F;
        }
        // The top bit of the second byte is the last-packet flag, so the default route index 127
        // is written as 0xFF when the flag is set and 0x7F when it is not.
        if (this.isLastPacket()) {
            x2 |= 0x80;
        } else {
            x2 &= 0x7F;
        }
        os.write(x1);
        os.write(x2);
        // The stream index goes out unchanged as the third byte, completing the three bytes
        // counted by headerLength.
        os.write(x3);
    }
}
