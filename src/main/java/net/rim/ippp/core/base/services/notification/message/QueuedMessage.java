/*
 * Parses a notification message from a stream in a fixed layout: one type byte, a little-endian
 * source id, a little-endian destination id, then every byte the stream reports as available as
 * the payload. The accessors return the fields as parsed. The no-argument constructor gives type 0
 * and an empty payload.
 */
package net.rim.ippp.core.base.services.notification.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Message queued to the queue dispatcher. Contents of the message depends on
 * the type.
 */
public class QueuedMessage {
	public int destId;
	public int sourceId;
    public byte type;
    public byte[] payload;

    /**
     * Constructor to initialize zero-typed message, containing no data.
     */
    public QueuedMessage() {
        payload = new byte[0];
    }

    /**
     * Constructor to initialize the message from inputstream.
     * 
     * @param is
     *            input stream, from where to read the message contents.
     */
    public QueuedMessage(InputStream is) {
        try {
            DataInputStream ds = new DataInputStream(is);

            // Read message type:

            type = ds.readByte();
            sourceId = readInt(ds);
            destId =  readInt(ds);
            // The payload size comes from available(), so the payload holds only what the stream
            // reports as readable now, such as all remaining bytes of a ByteArrayInputStream.
            payload = new byte[ds.available()];
            ds.readFully(payload);
        } catch (IOException iox) {
        }
    }
    
    /**
     * Reads a little-endian 32-bit integer.
     */
    public int readInt(DataInputStream ds) throws IOException{
    	byte[] data = new byte[4];
    	int result = 0;
    	ds.read(data);
    	// Assembles the bytes least significant first, so bytes 78 56 34 12 give 0x12345678.
    	result = (( data[3]  & 0xff) << 24) |
        (( data[2] & 0xff) << 16 ) |
        (( data[1] & 0xff) << 8 ) |
        (data[0] & 0xff);    	
    	return result;
    }

    /**
     * Get the type of the message.
     * 
     * @return type
     */
    public int getType() {
        // The byte is sign-extended, so a type byte of 0xFF reads as -1.
        return (int) type;
    }
    
    public int getSourceId() {
        return sourceId;
    }    

    /**
     * Get the data, contained in a message.
     * 
     * @return payload data
     */
    public byte[] getPayload() {
        return payload;
    }
}
