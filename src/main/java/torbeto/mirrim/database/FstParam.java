/*
 * Holds a parameter of type id 5 as raw bytes, built either from a given array, which is kept as
 * passed, or from a string of integers. The string form is packed as a one-byte count followed by
 * each integer as four big-endian bytes. byteValue is stored apart from data through its getter
 * and setter.
 */
package torbeto.mirrim.database;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class FstParam extends ByteKeyDataBase {
    Byte byteValue;
    byte[] data;

    public FstParam(byte[] data) {
        this.data = data;
    }

    public FstParam(String value) throws Throwable {
        if (value != null && !value.equals("")) {
            // Null or empty input leaves data null. For example, if parseIntArray yields {1, 2},
            // data becomes the nine bytes 02 00000001 00000002; writeByte keeps only the low byte
            // of counts above 255.
            int[] session = parseIntArray(value);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(session.length);
                for (int i = 0; i < session.length; i++) {
                    dos.writeInt(session[i]);
                }
                dos.close();
                this.data = baos.toByteArray();
            } catch (Throwable th) {
                th.fillInStackTrace();
                throw th;
            }
        }
    }

    protected byte[] getData() {
        return this.data;
    }

    protected Byte getByteValue() {
        return this.byteValue;
    }

    protected Integer getTypeId() {
        return new Integer(5);
    }

    public String getTypeName() {
        return "MobitexFst";
    }

    protected void setByteValue(Byte byteValue) {
        this.byteValue = byteValue;
    }
}
