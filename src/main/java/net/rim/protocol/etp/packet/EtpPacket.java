/*
 * Parses a binary Etp packet from a stream: one type byte, a little-endian tag, little-endian
 * flags, then the remaining available bytes as payload. The stream constructor reads the header
 * fields in order and uses readInt for the two little-endian integers; the getters then expose
 * type, tag and payload.
 */
package net.rim.protocol.etp.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An Etp Packet most basic is 9-bytes long
 * At the header is a byte to denote the packet type (byte 0)
 * The next 4 bytes is the transaction Tag in little-endian (byte 1..4)
 * The next 4 bytes is the flags in little-endian (byte 5..8)
 * The rest is the protocol dependent variable data
 */
public class EtpPacket {
    byte type;
    int tag;
    int flags;
    byte[] payload;

    /**
     * Etp Packet blank constructor. 
     */
    public EtpPacket() {
        // An empty array rather than null, so getPayload on a blank packet yields a zero-length
        // payload.
        payload = new byte[0];
    }

    /**
     * Etp Packet pipe read constructor. 
     */
    public EtpPacket(InputStream in) {
        try {
            DataInputStream is = new DataInputStream(in);

            // Get the type byte
            type = is.readByte();

            // Read the packet tag and flags in little-endian format
            tag = readInt(is);
            flags = readInt(is);

            // The payload length comes from what available() reports after the 9 header bytes, not
            // from a length field in the packet.
            payload = new byte[is.available()];
            is.readFully(payload);
        } catch (IOException ioe) {

        }
    }

    /**
     * Reads an integer in little-endian format
     * @return the integer value
     * @throws IOException
     */
    public int readInt(DataInputStream is) throws IOException {
        byte[] buffer = new byte[4];
        is.readFully(buffer);

        // Extract the 4 bytes and shift them to create a 32-bit integer
        int b0 = (buffer[0] & 0xFF);
        // Masking with 0xFF stops sign extension, so byte 0xFF contributes 255, not -1. Example:
        // bytes 78 56 34 12 (hex) give b0=0x78, b1=0x5600, b2=0x340000 and b3=0x12000000, so val
        // is 0x12345678.
        int b1 = (buffer[1] & 0xFF) << 8;
        int b2 = (buffer[2] & 0xFF) << 16;
        int b3 = (buffer[3] & 0xFF) << 24;

        // Combine the values
        int val = b3 | b2 | b1 | b0;

        return val;
    }

    /**
     * Getter to get the Etp Packet type
     */
    public int getType() {
        // The byte is widened with its sign, so type bytes 0x80 to 0xFF come back as negative
        // numbers.
        return type;
    }

    /**
     * Getter to get the Etp Packet tag.  
     */
    public int getTag() {
        return tag;
    }

    /**
     * Getter to get the Etp Packet payload.
     */
    public byte[] getPayload() {
        return payload;
    }
}
