/*
 * Holds one typed value as bytes in a DataBuffer together with a short type code, the two things
 * MessageCodec carries. Each typed constructor sets the type and serializes the value, and the
 * matching read method consumes it from the buffer position. A value is therefore read once per
 * buffer unless setBytes rewraps the array. The no-argument constructor leaves type 0, and
 * MessageCodec fills it in with setType and setBytes.
 */
package net.rim.shared.agent.service;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

import net.rim.device.api.util.server.DataBuffer;

/**
 * This class is a data structure for use with MessageCodec.
 * Messages between a client and server are created as an array of DataElement.
 * The first element of the array identifies the message type, subsequent elements 
 * hold parameters relevant to the message type. 
 *  
 */
public class DataElement {
    public static final short TYPE_BOOLEAN = 0x0001;
    public static final short TYPE_SHORT = 0x0002;
    public static final short TYPE_INT = 0x0003;
    public static final short TYPE_LONG = 0x0004;
    public static final short TYPE_STRING = 0x0005;			
    public static final short TYPE_BYTES = 0x0006;
    public static final short TYPE_INT_ARRAY = 0x0007;
    public static final short TYPE_RESERVED = 0x0008;
    public static final short TYPE_STRING_ARRAY = 0x0009;	
    /**
     * Sets the byte order for every buffer created after a change. It is static, so it affects all
     * elements and MessageCodec.
     */
    public static boolean bigEndian = true;
    
    private DataBuffer buffer;
    private short type;
    
    public DataElement() {
        buffer = new DataBuffer(bigEndian);
    }
    
    public DataElement(boolean data){
        buffer = new DataBuffer(bigEndian);
        type = TYPE_BOOLEAN;
        writeBoolean(data);
    }
    
    public DataElement(short data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_SHORT;
        writeShort(data);
    }
    
    public DataElement(int data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_INT;
        write(data);
    }

    public DataElement(long data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_LONG;
        writeLong(data);
    }

    public DataElement(String data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_STRING;
        write(data);
    }

    public DataElement(byte[] data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_BYTES;
        write(data);
    }

    public DataElement(int[] data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_INT_ARRAY;
        writeIntArray(data);
    }

    public DataElement(String[] data) {
        buffer = new DataBuffer(bigEndian);
        type = TYPE_STRING_ARRAY;
        writeStringArray(data);
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public byte[] getBytes() {
        return buffer.getArray();
    }

    /**
     * Wraps the whole array in a new buffer, so reading starts again from the first byte.
     */
    public void setBytes(byte[] bytes) {
        buffer = new DataBuffer(bytes,0,bytes.length,bigEndian);
    }

    protected void writeBoolean(boolean data){
        buffer.writeByte(data ? 1 : 0);
    }
        
    protected void writeShort(short data) {
        buffer.writeShort(data);
    }
    
    protected void write(int data) {
        buffer.writeCompressedInt(data);
    }

    protected void writeLong(long data) {
        buffer.writeCompressedLong(data);
    }

    /**
     * Layout: a short holding the byte count + 1, a zero tag byte, the UTF-8 bytes and a trailing
     * zero. Example with bigEndian: "ab" becomes 00 03 00 61 62 00, 6 bytes, which is why capacity
     * is length + 4.
     */
    protected void write(String data) {
        if (data != null) {
            try {
                byte[] stringBytes = data.getBytes("UTF-8");
                buffer.ensureCapacity(stringBytes.length + 4);
                //a 1-byte tag is sent before string;
                buffer.writeShort(stringBytes.length + 1);
                buffer.writeByte(0);
                buffer.write(stringBytes);
                //write a null after string
                buffer.writeByte(0);
                buffer.trim(false);
            } catch (UnsupportedEncodingException e) { }
        } else {
            // A null string writes a zero length, which readString turns back into null. An empty
            // string writes length 1 and reads back as an empty string.
            buffer.writeShort(0);
        }
    }
    
    public void write(byte[] data, int startPos, int length) {
        if (data != null) {
            buffer.writeByteArray(data, startPos, length,false);
        }
    }
    
    public void write(byte[] data) {
        if (data != null) {
            write(data, 0, data.length);
        }
    }

    /**
     * A null array and an empty one both write count 0, and readIntArray returns null for either.
     */
    public void writeIntArray(int[] data) {
        if (data != null) {
            buffer.writeShort(data.length);
            for (int i=0; i < data.length; i++) {
                buffer.writeCompressedInt(data[i]);
            }
        } else {
            buffer.writeShort(0);
        }
    }

    /**
     * Each string uses the write(String) layout after a short count. As with int arrays, null and
     * empty both read back as null.
     */
    public void writeStringArray(String[] data) {
        if (data != null) {
            buffer.writeShort(data.length);
            for (int i=0; i < data.length; i++) {
                write(data[i]);
            }
        } else {
            buffer.writeShort(0);
        }
    }

    /**
     * Any nonzero byte reads as true, matching writeBoolean's 1 or 0.
     */
    public boolean readBoolean() throws EOFException {
        return (buffer.readByte() != 0);
    }

    public short readShort() throws EOFException {
        return buffer.readShort();
    }
    
    public int readInt() throws EOFException {
        return buffer.readCompressedInt();
    }
    
    public long readLong() throws EOFException {
        return buffer.readCompressedLong();
    }

    public String readString() throws EOFException {
        // The length is taken as unsigned, so values up to 65535 are accepted here, unlike the
        // signed counts in the array readers.
        int length = buffer.readShort() & 0xFFFF;

        String str=null;
        if (length>0){
            boolean hasHeader = false;
            int tag = 0xFF & buffer.readByte();
            // a tag with the high bit set, outside 0xF0-0xFF, is followed by one more header byte
            if (0==(tag & 0x80) || 0xF0==(tag & 0xF0))
            {
                hasHeader = false;
            }
            else
            {
                buffer.skipBytes(1);
                hasHeader = true;
            }

            // Decoding starts past the extra header byte, if any, and takes length-1 bytes as
            // UTF-8, matching write(String).
            try{
                str = new String(buffer.getArray(),buffer.getPosition()+buffer.getArrayStart(),length-1,"UTF-8");
            }
            catch(UnsupportedEncodingException e){

            }

            // Either way the position ends length + 1 bytes past the length field: the tag plus
            // length bytes, or the tag, the header byte and length - 1 bytes. For "ab" that is 3
            // bytes after the tag, landing just past the trailing zero.
            int skipLength = hasHeader ? length - 1 : length;

            buffer.skipBytes(skipLength);

        }

        return str;
    }

    public byte[] readByteArray() {
        // Returns the whole backing array rather than the bytes from the current position; an
        // empty buffer gives null.
        if (buffer.getLength() == 0) {
            return null;
        }
        
        return buffer.getArray();
    }

    public int[] readIntArray() throws EOFException {
        int[] data = null;
        short dataLength = buffer.readShort();
        // The count is a signed short, so only 1 to 32767 yield an array; zero gives null.
        if (dataLength > 0) {
            data = new int[dataLength];
            for (int i=0; i < data.length; i++) {
                data[i] = buffer.readCompressedInt();
            }
        }

        return data;
    }
    
    public String[] readStringArray() throws EOFException {
        String[] data = null;
        short dataLength = (buffer.readShort());
        if (dataLength > 0) {
            data = new String[dataLength];
            for (int i=0; i < data.length; i++) {
                data[i] = readString();
            }
        }

        return data;
    }
}
