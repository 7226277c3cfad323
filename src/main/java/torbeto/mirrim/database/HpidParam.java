/*
 * Holds a parameter of type id 4 as bytes, taken either from a given array or as one byte parsed
 * from a string.
 */
package torbeto.mirrim.database;

public class HpidParam extends ByteKeyDataBase {
    byte[] data;
    Byte byteValue;

    public HpidParam(byte[] data) {
        this.data = data;
    }

    public HpidParam(String value) {
        if (value != null && !value.equals("")) {
            // Byte.decode accepts decimal, 0x, # or leading-0 octal forms within -128..127. "0x10"
            // gives the single byte 16, while "200" throws NumberFormatException.
            this.data = new byte[1];
            this.data[0] = Byte.decode(value).byteValue();
        }
    }

    protected byte[] getData() {
        return this.data;
    }

    protected Byte getByteValue() {
        return this.byteValue;
    }

    protected Integer getTypeId() {
        return new Integer(4);
    }

    public String getTypeName() {
        return "MobitexHPID";
    }

    protected void setByteValue(Byte byteValue) {
        this.byteValue = byteValue;
    }
}
