/*
 * Carries an arbitrary byte array under tag 0x53, encoded as the tag, a 4-byte big-endian length
 * and the raw bytes. setData and readFromStream keep the length field equal to the array size;
 * isValid checks that equality and asByteArray writes the field.
 */
package net.rim.protocol.srp.packet.element;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;

public class ByteArrayElement extends Element2 {
    /**
     * Written as the length field; it equals data.length after setData or readFromStream.
     */
    private int length;
    private byte[] data;

    public ByteArrayElement() {
    }

    public ByteArrayElement(byte[] data) {
        this.setData(data);
    }

    @Override
    public byte[] asByteArray() {
        // Byte 0 is the tag, bytes 1 to 4 are the length high byte first, then the data follows;
        // e.g. 258 bytes give 0x53, 0x00, 0x00, 0x01, 0x02. With the no-arg constructor and no
        // data set, data is null and this throws NullPointerException.
        byte[] byteArray = new byte[5 + data.length];

        byteArray[0] = this.getTag();
        byteArray[4] = (byte) (this.length & 255);
        byteArray[3] = (byte) (this.length >> 8 & 255);
        byteArray[2] = (byte) (this.length >> 16 & 255);
        byteArray[1] = (byte) (this.length >> 24 & 255);
        System.arraycopy(data, 0, byteArray, 5, data.length);
        return byteArray;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

    @Override
    public String getName() {
        return "ByteArray";
    }

    @Override
    public byte getTag() {
        return 0x53;
    }

    private boolean hasValidLength(byte[] any) {
        if ((any != null) && (any.length == this.length)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isValid() {
        if (hasValidLength(this.getData())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getSize() {
        // Tag byte plus 4 length bytes plus payload, e.g. 8 for three data bytes; SrpPacket adds
        // this to its data length.
        return 5 + this.data.length;
    }

    @Override
    public void setData(byte[] data) {
        // The array is kept as given, not copied, and null is refused.
        if (data != null) {
            this.length = data.length;
            this.data = data;
        } else {
            throw new NullPointerException(" " + SrpLogger.getResource("BYTEARRAY_NULL") + " ");
        }
    }

    @Override
    public void readFromStream(DataInputStream dataInputStream)
        throws IOException {
        // Element2.readElement has already consumed the tag, so the stream starts at the length; a
        // negative or oversized length is rejected before allocation, and readFully throws
        // EOFException if the stream ends early.
        int len = dataInputStream.readInt();
        if (len < 0 || len > SRPSession.maxPacketSize) {
            throw new IOException("Invalid SRP element length: " + len);
        }
        this.length = len;
        this.data = new byte[this.length];
        dataInputStream.readFully(this.data);
    }

    @Override
    public void readPayload(DataInputStream dataInputStream)
        throws IOException {
        this.readFromStream(dataInputStream);
    }

    @Override
    public void writeToStream(DataOutputStream dataOutputStream)
        throws IOException {
        dataOutputStream.write(this.asByteArray());
    }
}
