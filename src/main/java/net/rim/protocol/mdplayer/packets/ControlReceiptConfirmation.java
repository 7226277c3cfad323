/*
 * Control packet with type byte 3 that carries a 16-byte bitmap of received packets after the
 * three-byte control header, giving 128 bit positions. Callers set, clear and test bits by index.
 * readFromStream fills the bitmap from the bytes that follow, and writeToStream emits the header
 * and then the bitmap, so getHeaderLength reports 3 plus 16, that is 19. Handling it in a
 * StreamHolder environment only acknowledges it when the last-packet flag is set.
 */
package net.rim.protocol.mdplayer.packets;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * ControlRecepitConfirmation: the control header followed by a 16-byte bitmap
 * of received packets.
 */
public class ControlReceiptConfirmation extends ControlPacket {

    /**
     * Stores the bits of the packet
     */
    private byte[] bitmap;

    /**
     * The size of the bitmap
     */
    private int bitmapSize        = 16;
    /**
     * Extra header bytes taken by the bitmap
     */
    private int extraHeaderLength = 16;

    /**
     * Constructor
     */
    public ControlReceiptConfirmation() {
        super();
        this.setStreamIndex((byte) 3);
        // The bitmap is allocated here with bitmapSize bytes, so readFromStream and writeToStream
        // always move exactly that many; bitmapSize and extraHeaderLength must stay equal for
        // getHeaderLength to match the bytes written.
        bitmap = new byte[bitmapSize];
    }

    /**
     * This will add packet specific attributes to the Pane Log Attribute.
     *
     * @param attributes - attributes class to be used for logging
     */
    @Override
    public void appendLogAttributes(final PaneLogAttribute attributes) {
        attributes.appendPair(LogKeys.typeKey, "ControlRecepitConfirmation");
        attributes.appendInt(LogKeys.referenceIdKey, this.getReferenceId());
        attributes.appendBoolean(LogKeys.moreFlagKey, this.isResponseRequired());
        attributes.appendInt(LogKeys.sequenceNumberKey, this.getRouteIndex());
        attributes.appendBoolean(LogKeys.ackRequiredKey, this.isLastPacket());
        attributes.appendInt(LogKeys.streamIndexKey, this.getStreamIndex());
    }

    /**
     * Executes the commands or return values of the packet
     *
     * @param environment The environment in which this packet executes
     */
    @Override
    public void handle(final Environment environment) {
        try {
            if (environment instanceof StreamHolder) {
                StreamHolder c = (StreamHolder) environment;
                // Only a packet with the last-packet flag gets a ControlPacketAck, addressed back
                // to the sender with the same reference id; failures are logged, not thrown.
                if (this.isLastPacket()) {
                    ControlPacketAck packet = new ControlPacketAck();
                    packet.setReferenceId(this.getReferenceId());
                    packet.setSourceAddress(this.getDestinationAddress());
                    packet.setDestinationAddress(this.getSourceAddress());
                    c.getOutputStream().writePacket(packet);
                }
            } else {
                ProtocolLog.log(ProtocolLog.getResource("EV_WRONG_ENV"));
            }
        } catch (Throwable throwable) {
            ProtocolLog.logStackTraceOfThrowable(throwable);
        }
    }

    /**
     * gets the length of the header
     *
     * @return the length of the message
     */
    @Override
    public int getHeaderLength() {
        return super.getHeaderLength() + this.extraHeaderLength;
    }

    /**
     * returns the size of the packet in memory
     *
     * @return the length of the message
     */
    @Override
    public int getTotalLength() {
        return 0;
    }

    /**
     * determines whether the specified bit is set.
     *
     * @param bitIndex the bit that will be opertated on
     * @return true if the bit at the given index is set
     */
    public boolean isBitSet(final byte bitIndex) {
        // Bit 0 of each byte is its lowest-order bit: index 13 reads byte 13 / 8 = 1 at position
        // 13 % 8 = 5, mask 0x20. Every index from 0 to 127 fits the 16 bytes; a negative byte
        // index gives a negative array index and throws ArrayIndexOutOfBoundsException.
        int byteIndex = bitIndex / 8;
        int bitPosition = bitIndex % 8;
        byte currentByte = this.bitmap[byteIndex];
        // For position 7 the byte mask is -128; the comparison still holds because both sides are
        // sign-extended alike, so a set top bit yields -128 == -128.
        byte bitMask = (byte) bitMask(bitPosition);
        return (currentByte & bitMask) == bitMask;
    }

    /**
     * Clear the specified bit.
     *
     * @param bitIndex The bit to clear.
     */
    public void clearBit(final byte bitIndex) {
        int byteIndex = bitIndex / 8;
        int bitPosition = bitIndex % 8;
        // The mask is inverted so every other bit survives; for position 7, ~(byte) 0x80 is 0x7F,
        // so only the top bit is cleared.
        this.bitmap[byteIndex] &= ~(byte) bitMask(bitPosition);
    }

    /**
     * Set the specified bit.
     *
     * @param bitIndex The bit to set.
     */
    public void setBit(final byte bitIndex) {
        int byteIndex = bitIndex / 8;
        int bitPosition = bitIndex % 8;
        // ORing leaves bits that are already set untouched, so setting a bit twice changes
        // nothing.
        this.bitmap[byteIndex] |= (byte) bitMask(bitPosition);
    }

    /**
     * Simple bit mask of single bit into a byte field.
     * @param bitPosition The position to turn on.
     * @return The <code>int</code> representation of the bit mask.
     */
    private int bitMask(final int bitPosition) {
        return 1 << bitPosition;
    }

    /**
     * reads the contents of the message from the InputStream dis
     *
     * @param is The InputStream to retrieve the contents
     * @throws IOException if failure occurs during input/output of the message
     */
    @Override
    public void readFromStream(final InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        // readFully blocks until all 16 bytes arrive and throws EOFException if the stream ends
        // sooner, so a short packet is reported rather than accepted.
        dis.readFully(this.bitmap);
    }

    /**
     * writes the contents of this message to the OutputStream os
     *
     * @param os The OutputStream used to store the contents of this message
     * @throws IOException if failure occurs during input/output of the message
     */
    @Override
    public void writeToStream(final OutputStream os) throws IOException {
        super.writeToStream(os);
        // The bitmap follows the header with no length prefix, so its size is fixed at 16 bytes on
        // both sides.
        os.write(this.bitmap);
    }

}
