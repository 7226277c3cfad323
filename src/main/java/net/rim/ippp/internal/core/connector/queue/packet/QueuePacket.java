/*
 * Parses a packet laid out as one type byte, a little-endian int id, a little-endian int count,
 * and then the payload. An IOException is swallowed, leaving the fields read so far set and the
 * rest at their defaults.
 */
package net.rim.ippp.internal.core.connector.queue.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QueuePacket {
    public byte type;
    public int id;
    public int count;
    public byte[] payload;

    public QueuePacket() {
        payload = new byte[0];
    }

    public QueuePacket(InputStream inputStream) {
        try {
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            type = dataInputStream.readByte();
            id = readInt(dataInputStream);
            count = readInt(dataInputStream);
            // The payload takes whatever available() reports as remaining, which for an in-memory
            // stream is the rest of the bytes.
            payload = new byte[dataInputStream.available()];
            dataInputStream.readFully(payload);
        }
        catch(IOException e) {
        }
    }

    /**
     * Assembles four bytes with the least significant byte first: bytes 0x01 0x00 0x00 0x00 give
     * 1, and 0x00 0x01 0x00 0x00 give 256. A single read may fill fewer than four bytes, and the
     * bytes it does not fill stay zero.
     */
    public int readInt(DataInputStream dataInputStream) throws IOException {
        byte[] data = new byte[4];
        int number = 0;

        dataInputStream.read(data);
        number |= (((int)data[3] & 0xFF) << 24);
        number |= (((int)data[2] & 0xFF) << 16);
        number |= (((int)data[1] & 0xFF) <<  8);
        number |= ((int)data[0] & 0xFF);

        return number;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public byte[] getPayload() {
        return payload;
    }
}
