package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.session2.log.LogUtil;

/**
 * Base class of the control packets. The header of a control packet is three bytes:
 * 
 * <pre>
 *  +-+-+-+-+-+-+-+-+
 *  |H| Datagram ID |
 *  +-+-+-+-+-+-+-+-+
 *  |L|    Flags    |
 *  +-+-+-+-+-+-+-+-+
 *  |    Subtype    |
 *  +-+-+-+-+-+-+-+-+
 * </pre>
 * 
 * where H and L are the high and low flag bits; the subtype selects the concrete control packet.
 */
abstract public class ControlPacket extends Packet implements Acknowledgeable {

    // any datagram of type control will be initiated with Flags of 127
    private static final byte defaultFlags = (byte) 127;

    /**
     * The header is three bytes: the datagram id, the flags and the subtype.
     */
    private int headerLength = 3;

    private Datagram datagram;

    private byte type;

    private boolean flagHigh;

    private boolean flagLow;

    private byte flags;

    private byte subtype;

    private boolean acknowledged;

    /**
     * The table is built once, on first use. readPacket calls createByType while holding the
     * Packet class lock.
     */
    private static Hashtable handlers;

    /**
     * Flags of 127 make the second byte read back as a control packet in the parser.
     */
    public ControlPacket() {
        super();
        this.setFlags(ControlPacket.defaultFlags);
    }

    /**
     * Create specific protocol control packet based on type
     * 
     * @param type
     * @return specific control packet which handles the particular type
     */
    public static ControlPacket createByType(byte type) {
        // we initialize our lookup table (if required)
        if (handlerTable() == null) {
            // Each type is instantiated once to get its class. Every type needs a public
            // no-argument constructor for newInstance.
            Hashtable staticHandler = new Hashtable();
            staticHandler.put(new Byte((byte) 0), new ControlAbortPacket().getClass());
            staticHandler.put(new Byte((byte) 1), new ControlRefusePacket().getClass());
            staticHandler.put(new Byte((byte) 2), new ControlStatusRequest().getClass());
            staticHandler.put(new Byte((byte) 3), new ControlReceiptConfirmation().getClass());
            staticHandler.put(new Byte((byte) 4), new ControlResendRequest().getClass());
    		staticHandler.put(new Byte((byte) 5), new ControlRefuseVersion().getClass());
            staticHandler.put(new Byte((byte) 6), new ControlPagerInfoRequest().getClass());
            staticHandler.put(new Byte((byte) 7), new ControlPagerInfoResponse().getClass());
            setHandlerTable(staticHandler);
        }

        // now create the correct handler class on basis of the type
        try {
            // Hashtable returns null for an unknown subtype. newInstance on null then throws, and
            // the method logs it and returns null.
            Class handlerClass = (Class) handlerTable().get(new Byte(type));
            return (ControlPacket) handlerClass.newInstance();
        } catch (Throwable t) {
            LogUtil.logException(t);
            return null;
        }
    }

    private static Hashtable handlerTable() {
        return handlers;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public Datagram getDatagram() {
        return datagram;
    }

    /**
     * The datagram id is held in the field named type, which is separate from subtype.
     */
    public byte getDatagramId() {
        return type;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getSubtype() {
        return subtype;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }

    public boolean getFlagLow() {
        return flagLow;
    }

    public boolean getFlagHigh() {
        return flagHigh;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    private static void setHandlerTable(Hashtable lookup) {
        handlers = lookup;
    }

    public void setFlagLow(boolean dataAcknowledgementRequested) {
        this.flagLow = dataAcknowledgementRequested;
    }

    public void setDatagram(Datagram target) {
        this.datagram = target;
    }

    public void setFlagHigh(boolean A) {
        this.flagHigh = A;
    }

    public void setDatagramId(byte type) {
        this.type = type;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setSubtype(byte subType) {
        this.subtype = subType;
    }

    /**
     * Datagram id 5 with both flags set and subtype 2 is written as 0x85, 0xFF, 0x02.
     */
    public void writeTo(OutputStream out) throws IOException {
        // the high order bits of the first two bytes carry the high and low flags
        int b1 = this.getDatagramId() & 0xFF;
        int b2 = this.getFlags() & 0xFF;
        int b3 = this.getSubtype() & 0xFF;
        // The high bits of the id and flags are replaced by the two flags, so both values carry 7
        // bits on the wire.
        b1 = this.getFlagHigh() ? b1 | 0x80 : b1 & 0x7F;
        b2 = this.getFlagLow() ? b2 | 0x80 : b2 & 0x7F;

        out.write(b1);
        out.write(b2);
        out.write(b3);
    }
}
