/*
 * Holds a list of signed integers encoded in a BinaryStream behind a two-byte big-endian count. To
 * build one, start() reserves the count bytes, add() appends each value through
 * KmlBinaryHandler.writeSignedInt and end() fills in the count. The stream constructor instead
 * copies an already encoded block out of a larger stream. readInts returns the values as stored,
 * while readPairs takes them two at a time and sums them into running x and y positions.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary;

import java.io.EOFException;
import java.util.StringTokenizer;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;

public class IntPairBuffer {
    /**
     * Number of values; the stream constructor takes it from the block's header.
     */
    private int _count;
    private BinaryStream buffer;

    public IntPairBuffer() {
        start();
        end();
    }

    /**
     * Expects a compressed length followed by the block, as TagCodec.writeBytes writes getBytes();
     * the length therefore covers the two count bytes plus the values.
     */
    public IntPairBuffer(BinaryStream stream) throws EOFException {
        int length = stream.readCompressedInt();

        // get the count

        _count = stream.readShort();

        // rewind the position to start at the count

        stream.setPosition(stream.getPosition() - 2);

        // read in the data

        buffer = new BinaryStream();

        // Position of the count itself, so the copy starts with the header.
        int offset = stream.getPosition();

        if (length < 0 || length > stream.getArray().length - offset) {
            throw new EOFException();
        }

        byte[] array = new byte[length];
        System.arraycopy(stream.getArray(), offset, array, 0, length);

        buffer.setData(array, 0, length);
        // Leaves the outer stream just past the block, at the next field.
        stream.setPosition(offset + length);
        
        end();
    }

    /**
     * Parses comma-separated decimals such as "10,-3,7"; StringTokenizer skips empty tokens, and a
     * non-number makes parseInt throw NumberFormatException.
     */
    public IntPairBuffer(String text) {
        StringTokenizer tokens = new StringTokenizer(text, ",");

        start();
        
        while (tokens.hasMoreTokens()) {
            add(Integer.parseInt(tokens.nextToken()));
        }
        
        end();
    }

    /**
     * The two zero bytes are placeholders that end() overwrites.
     */
    public void start() {
        buffer = new BinaryStream();
        buffer.writeShort(0);
    }

    public void add(int value) {
        KmlBinaryHandler.writeSignedInt(buffer, value);
        _count++;
    }

    /**
     * Writes the count high byte first, for example 300 becomes 0x01, 0x2C, then restores the
     * write position so further add calls keep appending.
     */
    public void end() {
        int offset = buffer.getPosition();
        buffer.setPosition(0);

        byte head = (byte) ((_count >> 8) & 0xFF);
        byte tail = (byte) ((_count) & 0xFF);

        buffer.writeByte(head);
        buffer.writeByte(tail);
        buffer.setPosition(offset);
    }

    public byte[] getBytes() {
        return buffer.toArray();
    }

    /**
     * A trailing odd value is not counted: 5 values give 2 pairs.
     */
    public int getPairCount() {
        return _count >> 1;

    }

    // values are stored as deltas, accumulate them into absolute coordinates
    public void readPairs(int[] xarray, int[] yarray) {
        try{
            // Skips the two count bytes.
            buffer.setPosition(2);
            int nSamples = getPairCount();
            int i, xpos = 0, ypos = 0;
            for(i = 0; i < nSamples; ++i){
                // Deltas 10, 20, 5, -3 give x = 10, 15 and y = 20, 17; an EOFException stops the
                // loop and leaves the remaining entries unchanged.
                xarray[i] = xpos += KmlBinaryHandler.readSignedInt(buffer);
                yarray[i] = ypos += KmlBinaryHandler.readSignedInt(buffer);
            }
        }
        catch(EOFException e){
        }
    }

    public int getCount() {
        return _count;
    }

    /**
     * Restores the caller's position afterwards; if decoding fails early, the remaining entries
     * stay 0.
     */
    public int[] readInts() {
        int position = buffer.getPosition();
        
        buffer.setPosition(2);
        
        int count = getCount();
        
        int[] array = new int[count];
        
        try {
            // decode the buffer

            for (int i = 0; i < count; ++i) {
                array[i] = KmlBinaryHandler.readSignedInt(buffer);
            }
        }
        catch (Exception ex) {
        }
        
        buffer.setPosition(position);
        
        return array;
    }
}
