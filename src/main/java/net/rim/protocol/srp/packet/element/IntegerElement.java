/*
 * Carries a signed 32-bit value under tag 0x49, held as 4 big-endian bytes and encoded as the tag
 * followed by those bytes, 5 bytes in all. setIntValue and getIntValue convert between the int and
 * the byte array that setData, readFromStream and asByteArray share.
 */
package net.rim.protocol.srp.packet.element;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.srp.logging.SrpLogger;

public class IntegerElement extends Element2 {
    /**
     * Stays 4 bytes long: it starts as a zeroed 4-byte array and setData accepts only length 4.
     */
    private byte[] data = new byte[4];

    public IntegerElement() {
    }

    public IntegerElement(int value) {
        this();
        this.setIntValue(value);
    }

    public IntegerElement(byte[] data) {
        this();
        this.setData(data);
    }

    @Override
    public byte[] asByteArray() {
        return new byte[] {this.getTag(), this.data[0], this.data[1], this.data[2], this.data[3]};
    }

    /**
     * Rebuilds the int high byte first and masks each byte to stop sign extension; e.g. 00 00 01
     * 02 gives 258 and FF FF FF FF gives -1.
     */
    public Integer getIntValue() {
        int value = 0x00;
        byte[] bytes = this.getData();
        if (bytes != null) {
            value = value |
                (bytes[3] & 0xFF);
            value = value |
                ((bytes[2] & 0xFF) << 8);
            value = value |
                ((bytes[1] & 0xFF) << 16);
            value = value |
                ((bytes[0] & 0xFF) << 24);
            return new Integer(value);
        }
        return null;
    }

    @Override
    public byte[] getData() {
        return this.data;
    }

    @Override
    public String getName() {
        return "Integer";
    }

    @Override
    public byte getTag() {
        return 0x49;
    }

    private boolean hasValidLength(byte[] any) {
        if ( (any != null) && (any.length == 4)) {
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
        // Payload plus the tag byte, which is 5 for the 4-byte array.
        return this.getData().length + 1;
    }

    @Override
    public void setData(byte[] data) {
        // Null, or any length other than 4, throws IllegalArgumentException; an accepted array is
        // kept by reference, so setIntValue and readFromStream later write into the caller's
        // array.
        if (hasValidLength(data)) {
            this.data = data;
        } else {
            throw new IllegalArgumentException(" " + SrpLogger.getResource("NEWDATA_CANNOT_FIT"));
        }
    }

    public void setIntValue(int intValue) {
        // Splits the value high byte first into data[0..3]; e.g. 258 becomes 00 00 01 02.
        this.data[3] = (byte) (intValue & 0xFF);
        this.data[2] = (byte) ( (intValue >> 8) & 0xFF);
        this.data[1] = (byte) ( (intValue >> 16) & 0xFF);
        this.data[0] = (byte) ( (intValue >> 24) & 0xFF);
    }

    @Override
    public void readFromStream(DataInputStream dataInputStream) throws IOException {
        // The tag was already read by Element2.readElement; this fills exactly 4 bytes in place
        // and throws EOFException if fewer remain.
        dataInputStream.readFully(this.data);
    }

    @Override
    public void readPayload(DataInputStream dataInputStream) throws IOException {
        this.readFromStream(dataInputStream);
    }

    @Override
    public void writeToStream(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.write(this.asByteArray());
    }

}
