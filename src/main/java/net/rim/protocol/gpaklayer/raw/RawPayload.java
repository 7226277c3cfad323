/*
 * Wraps a byte array with no length framing: writeToStream emits it unchanged, and getData and
 * toByteArray return the same array, not a copy.
 */
package net.rim.protocol.gpaklayer.raw;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RawPayload {
    private byte[] data;

    public RawPayload() {
        setData(new byte[0]);
    }

    public RawPayload(byte[] b) {
        setData(b);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] newData) {

        data = newData;
    }

    public byte[] toByteArray() {
        return data;
    }

    public void readFromStream(DataInputStream in) throws IOException {
        // The array is sized from available(), so only the bytes the stream reports as readable
        // without blocking are taken.
        data = new byte[in.available()];
        in.readFully(data);
    }

    public void writeToStream(DataOutputStream out) throws IOException {
        out.write(getData());
    }
}
