/*
 * Holds a parameter of type id 7 as bytes, taken either from a given array or from an integer
 * string packed into four big-endian bytes. byteValue is kept apart from data.
 */
package torbeto.mirrim.database;

public class UserHeaderLengthParam extends ByteKeyDataBase {
    Byte byteValue;
    byte[] data;

    public UserHeaderLengthParam(byte[] data) {
        this.data = data;
    }

    public UserHeaderLengthParam(String value) {
        if (value != null && !value.equals("")) {
            this.data = new byte[4];
            // Integer.decode accepts decimal, 0x, # or octal forms, so "16" yields 00 00 00 10,
            // and text that does not parse throws NumberFormatException. Null or empty input
            // leaves data null.
            int val = Integer.decode(value);
            this.data[0] = (byte) ((val >>> 24) & 0xFF);
            this.data[1] = (byte) ((val >>> 16) & 0xFF);
            this.data[2] = (byte) ((val >>> 8) & 0xFF);
            this.data[3] = (byte) ((val >>> 0) & 0xFF);
        }
    }

    protected byte[] getData() {
        return this.data;
    }

    protected Byte getByteValue() {
        return this.byteValue;
    }

    protected Integer getTypeId() {
        return new Integer(7);
    }

    public String getTypeName() {
        return "DatatacUserHeaderLength";
    }

    protected void setByteValue(Byte byteValue) {
        this.byteValue = byteValue;
    }
}
