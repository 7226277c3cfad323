/*
 * Holds a parameter of type id 6 as bytes, taken either from a given array or from an integer
 * string packed into four big-endian bytes.
 */
package torbeto.mirrim.database;

public class RadioNetworkIdParam extends ByteKeyDataBase {
    byte[] data;
    Byte byteValue;

    public RadioNetworkIdParam(byte[] data) {
        this.data = data;
    }

    public RadioNetworkIdParam(String value) {
        if (value != null && !value.equals("")) {
            data = new byte[4];
            // Integer.decode accepts decimal, 0x, # and octal forms, so "0x01020304" yields 01 02
            // 03 04 and "-1" yields FF FF FF FF. Null or empty input leaves data null.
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
        return new Integer(6);
    }

    public String getTypeName() {
        return "MobitexRadioNetworkId";
    }

    protected void setByteValue(Byte byteValue) {
        this.byteValue = byteValue;
    }
}
