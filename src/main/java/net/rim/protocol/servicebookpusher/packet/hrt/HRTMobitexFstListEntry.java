/*
 * Builds a payload of one count byte followed by each listed number as a four-byte big-endian int,
 * written by HRTEntry.writeToStream under type 0x05.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class HRTMobitexFstListEntry extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTMobitexFstListEntry(byte[] data) {
        this.data = data;
    }

    /**
     * Example: "7,0x20" gives 02 00000007 00000020, nine bytes; values come from toIntegerArray, a
     * null or empty string leaves data null, and more than 255 values keep only the count's low
     * eight bits.
     */
    public HRTMobitexFstListEntry(String commaSeparatedList) throws Throwable {
        if (commaSeparatedList != null && !commaSeparatedList.equals("")) {

            int[] values = toIntegerArray(commaSeparatedList);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(values.length);
                for (int i = 0; i < values.length; ++i) {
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
        return new Integer(0x05);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "MobitexFst";
    }
}
