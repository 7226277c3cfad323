/*
 * Mutable holder that pairs a name with a byte array; reset sets both to null so one instance can
 * be reused.
 */
package net.rim.protocol.gpaklayer;

public class NamedPayload {

    private String name;
    private byte[] data;

    public NamedPayload() {
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    
    public void reset() {
        data = null;
        name = null;
    }

    public void setName(String string) {
        name = string;
    }

    /**
     * Keeps the given array reference without copying it.
     */
    public void setData(byte[] bs) {
        data = bs;
    }

}
