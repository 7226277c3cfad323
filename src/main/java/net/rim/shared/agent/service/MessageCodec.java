package net.rim.shared.agent.service;

import java.io.EOFException;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;

/**
 * This class implements encoding and decoding data structures from byte arrays.
 * A byte array encoded with encode(DataElement[]) may be decoded with decode(byte[]). 
 *
 */
public class MessageCodec {
    /**
     * Tag byte written before every element record. Decoding stops at the first record with any
     * other tag. It is cast to a byte when written, so only its low eight bits reach the wire.
     */
    public static int protocolTag = 0x000F;

    /**
     * Decodes a byte[] into a DataElement[]
     * @param message The message to decode
     * @return An array of DataElements. The first element identifies the command, subsequent elements are arguments.
     * @exception java.io.EOFException
     */
    public static DataElement[] decode(byte[] message) throws EOFException {
        // Wire layout of every record and field: a two-byte length, one tag byte, then that many
        // data bytes. An element record holds a type field (tag 1) and a bytes field (tag 2).
        DataBuffer message_buf = new DataBuffer(message,0,message.length,DataElement.bigEndian);
        // The buffer starts at offset 0, so the message length also serves as the end position.
        int length = message.length;
        int tag = protocolTag;
        DataElement[] elements = readElements(message_buf, length, tag);
        return elements;
    }

    /**
     * Encodes an array of DataElements in a byte[] for transmission.
     * @param elements An array of DataElements. The first element identifies the command, subsequent elements are arguments.
     * @return The byte[] suitable for decoding with decode(byte[])
     */
    public static byte[] encode(DataElement[] elements) {
        DataBuffer buffer = new DataBuffer(DataElement.bigEndian);
        int tag = protocolTag;
        writeElements(buffer, tag, elements);
        return buffer.toArray();
    }

    private static int readLength(DataBuffer buffer) throws EOFException {
        int length = buffer.readUnsignedShort();
        return length;
    }

    private static void skipHeader(DataBuffer buffer) throws EOFException {
        buffer.readShort(); //two byte placeholder for the length in bytes
    }

    private static int readTag(DataBuffer buffer, int endPosition) throws EOFException {
        skipHeader(buffer);
        // readByte is signed; masking gives 0..255 before the high-bit check.
        int tag = 0xFF & buffer.readByte();

        // the high bit is cleared unless the upper nibble is 0xF
        if (0!=(tag & 0x80) && 0xF0!=(tag & 0xF0))
        {
            tag &= (~0x80);   // remove the 0x80 bit 
        }
        // Rewinds over the two length bytes and the tag byte, so this only peeks and callers still
        // see the full header.
        buffer.setPosition((buffer.getPosition()-3));
        return tag;
    }

    private static boolean hasTag(DataBuffer buffer, int endPosition, int tag) throws EOFException {
        // At the end position there is no header to peek, and reading on would raise EOFException.
        if (buffer.getPosition() == endPosition) return false;

        int nextTag = readTag(buffer,endPosition);

        if (nextTag != tag) {
           return false;
        }

        return true;
    }

    private static void skipMarker(DataBuffer buffer) throws EOFException {
        skipHeader(buffer);
        skipByte(buffer); //this is the fieldID
    }

    private static void skipByte(DataBuffer buffer) {
        buffer.skipBytes(1); //jump over the data that identifies what field it is
    }

    private static short readShortValue(DataBuffer buffer, int endPosition, int tag) throws EOFException {
         if (hasTag(buffer, endPosition, tag)) {
             // A missing type field consumes nothing and leaves the type at 0.
             skipMarker(buffer);
             return buffer.readShort();//read in the data value
         }    

         return 0;
    }

    private static byte[] readBytes(DataBuffer buffer, int length) throws EOFException {
        int pos = buffer.getPosition();
        // Checks against the buffer length first, so a short message raises EOFException before
        // any copy.
        if (pos+length > buffer.getLength()) {
            throw new EOFException();
        }
        byte[] bytes = new byte[length];
        System.arraycopy(buffer.getArray(),pos,bytes,0,length);
        buffer.setPosition(pos+length);
        return bytes;
    }

    private static byte[] readByteArrayValue(DataBuffer buffer, int endPosition, int tag) throws EOFException {
        if (hasTag(buffer,endPosition,tag)){
            // Any failure here, including a length past the buffer end, yields null instead of an
            // exception.
            try{
                int length = (int) buffer.readShort(); 		//get the length of the value in bytes
                // Treats the length as unsigned: a stored 0xFFFF reads as -1 and becomes 65535.
                if (length < 0) length +=65536; 			// want positive value so if is greater than max positive short val
                skipByte(buffer);       		//remove the fieldid from the beginning of the buffer
                return readBytes(buffer,length);
            }
            catch(Exception e)
            {
                System.out.println("Error Reading Byte[] in ClientBbmProtocol.java");
                return null;
            }
        }

        return null;
    }

    private static DataElement readElement(DataBuffer buffer, int endPosition, int tag, boolean recurse) throws EOFException {

        DataElement element = new DataElement();
        
        if (element != null) {
            if (recurse) {
                if (!hasTag(buffer, endPosition, tag)) {
                    return null;
                }
                int length = readLength(buffer);
                skipByte(buffer);
                endPosition = buffer.getPosition() + length;
            }

            short type = readShortValue(buffer,endPosition,1);
            byte[] bytes = readByteArrayValue(buffer, endPosition, 2);
            element.setType(type);
            element.setBytes(bytes);
        }
        // Jumps to the record end whatever the fields consumed, so extra or unknown fields inside
        // an element are skipped.
        buffer.setPosition(endPosition);

        return element;
    }

    private static DataElement[] readElements(DataBuffer buffer, int endPosition, int tag) throws EOFException {
        Vector elements = new Vector();
        // A record with a different tag, or the end of input, ends the list, and any bytes after
        // it are ignored. An empty message gives an empty array.
        while (hasTag(buffer,endPosition,tag)){
            int length = readLength(buffer);
            skipByte(buffer);
            // The record's data starts right after its tag byte, so its end is that position plus
            // the header length.
            elements.addElement(readElement(buffer, buffer.getPosition() + length, tag, false));
        }
        return (DataElement[])elements.toArray(new DataElement[0]);
    }

    private static int writeTagPlaceholder(DataBuffer buffer, byte tag) {
        buffer.ensureCapacity(3);
        buffer.skipBytes(2);  //two byte placeholder for the length in bytes
        buffer.writeByte(tag);  //single byte for the field tag
        // Returns the offset of the tag byte; patchLength writes the length into the two bytes
        // before it.
        return buffer.getPosition() - 1;
    }

    private static void patchLength(DataBuffer buffer, int startPosition) {
        int oldPosition = buffer.getPosition();
        // Counts only the bytes after the tag. Example: a type field (2+1+2) and a three-byte
        // bytes field (2+1+3) give 11.
        int length = oldPosition - startPosition - 1; //remove 1 byte for field tag length
        buffer.setPosition(startPosition - 2); //move back to write the length value
        // Stored in two bytes and read back unsigned, so lengths up to 65535 round-trip.
        buffer.writeShort((short)length); //write the length
        buffer.setPosition(oldPosition);
    }

    private static void writeTag(DataBuffer buffer, int tag) {
        buffer.writeByte(tag);  //single byte for the field tag
    }

    private static void writeShortField(DataBuffer buffer, int tag, short value) {
        // The field value is always two bytes.
        buffer.writeShort(2); //length
        writeTag(buffer, tag);
        buffer.writeShort((short)value);
    }

    private static void writeByteRange(DataBuffer buffer, int tag, byte[] bytes, int startPos, int length) {
        // A null array writes no field at all.
        if (bytes != null) {
            buffer.ensureCapacity(3+length);
            buffer.writeShort(length);  //two byte length of the byte array
            writeTag(buffer, tag);
            buffer.writeByteArray(bytes, startPos, length, false);
        }
    }

    private static void writeByteArrayField(DataBuffer buffer, int tag, byte[] bytes) {
        if (bytes != null) {
            writeByteRange(buffer, tag, bytes, 0, bytes.length);
        }
    }

    private static void writeElement(DataBuffer buffer, int tag, DataElement element) {
        // Null entries are skipped, so the decoded array can be shorter than the one encoded.
        if (element != null) {
            int startPos = writeTagPlaceholder(buffer, (byte)tag);
            writeShortField(buffer, 1, element.getType());
            writeByteArrayField(buffer, 2, element.getBytes());
            patchLength(buffer, startPos);
        }
    }

    private static void writeElements(DataBuffer buffer, int tag, DataElement[] elements) {
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                writeElement(buffer, tag, elements[i]);
            }
        }
    }

}
