/*
 * Carries exactly five QoS bytes parsed from a comma-separated string, written by
 * HRTEntry.writeToStream under type 0x13.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

public class HRTGprsQualityOfServiceEntry extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTGprsQualityOfServiceEntry(byte[] data) {
        this.data = data;
    }

    public HRTGprsQualityOfServiceEntry(String qos) {
        if (qos != null && !qos.equals("")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringTokenizer values = new StringTokenizer(qos, ",");
            // There are expected to be 5 values
            if (values.countTokens() == 5) {
                for (int i=0; i < 5; ++i) {
                    String byteString = values.nextToken();

                    // Byte.decode limits each value to -128..127, so "200" throws
                    // NumberFormatException while "0x7f" is accepted.
                    baos.write(Byte.decode(byteString).byteValue());
                }
            }
            data = baos.toByteArray();
        }
    }

    protected byte[] getDataAsBytes() {
        return data;
    }

    protected Integer getLengthByte() {
        return new Integer(data.length);
    }


    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }

    protected Integer getTypeByte() {
        return new Integer(0x13);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "GPRSQos";
    }
}
