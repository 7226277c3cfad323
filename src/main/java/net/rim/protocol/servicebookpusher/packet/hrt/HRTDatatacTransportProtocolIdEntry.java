/*
 * Carries one payload byte per comma-separated number, written by HRTEntry.writeToStream under
 * type 0x0a.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTDatatacTransportProtocolIdEntry extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTDatatacTransportProtocolIdEntry(byte[] data) {
        this.data = data;
    }

    /**
     * toByteArray keeps only the low eight bits of each value, so "1,0x11,300" gives 01 11 2C;
     * null or empty input leaves data null and the entry is skipped.
     */
    public HRTDatatacTransportProtocolIdEntry(String commaSeparatedList) {
        if (commaSeparatedList != null && !commaSeparatedList.equals("")) {
            data = toByteArray(commaSeparatedList);
        }
    }

    protected byte[] getDataAsBytes() {
        return data;
    }

    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }

    protected Integer getTypeByte() {
        return new Integer(0x0a);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "DatatacTransportProtocolId";
    }
}
