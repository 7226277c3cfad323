/*
 * Holds a payload of one count byte followed by each listed number as a four-byte big-endian int,
 * built from a comma-separated string or taken as raw bytes, and framed by HRTEntry.writeToStream
 * under type 0x09.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class HRTDatatacNetworkIDList extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTDatatacNetworkIDList(byte[] data) {
        this.data = data;
    }

    /**
     * Example: "1,0x10" gives 02 00000001 00000010, nine bytes. A null or empty string leaves data
     * null, so the entry writes nothing; a count above 255 keeps only its low eight bits.
     */
    public HRTDatatacNetworkIDList(String commaSeparatedList) throws Throwable {
        if (commaSeparatedList != null && !commaSeparatedList.equals("")) {

            int[] values = toIntegerArray(commaSeparatedList);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(values.length);
                for (int i = 0;  i < values.length; ++i) {
                    dos.writeInt(values[i]);
                }
                dos.close();
                data = baos.toByteArray();
            } catch (Throwable t) {
                t.fillInStackTrace();
                throw t;
            }
        }
    }

    protected byte[] getDataAsBytes() {
        return data;
    }

    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }

    protected Integer getTypeByte() {
        return new Integer(0x09);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "DatatacNetworkIdList";
    }
}
