/*
 * Holds a parameter of type id 2 as bytes, taken either from a given array or from a string
 * encoded as a zero-terminated byte sequence.
 */
package torbeto.mirrim.database;

public class NetworkNameParam extends ByteKeyDataBase {
    byte[] data;
    Byte byteValue;

    public NetworkNameParam(byte[] data) {
        this.data = data;
    }

    public NetworkNameParam(String value) {
        if (value != null && !value.equals("")) {
            // Encoding uses the platform default charset and appends a terminating zero byte, so
            // "abc" becomes 61 62 63 00. Null or empty input leaves data null.
            byte[] tmp = value.getBytes();
            this.data = new byte[(tmp.length + 1)];
            System.arraycopy(tmp, 0, this.data, 0, tmp.length);
            this.data[tmp.length] = (byte) 0;
        }
    }

    protected byte[] getData() {
        return this.data;
    }

    protected Byte getByteValue() {
        return this.byteValue;
    }

    protected Integer getTypeId() {
        return new Integer(2);
    }

    public String getTypeName() {
        return "NetworkName";
    }

    protected void setByteValue(Byte byteValue) {
        this.byteValue = byteValue;
    }
}
