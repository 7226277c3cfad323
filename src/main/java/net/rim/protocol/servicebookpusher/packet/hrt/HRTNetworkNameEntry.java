/*
 * Carries a text value as its bytes in the platform default charset followed by a zero byte,
 * written by HRTEntry.writeToStream under type 0x02.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTNetworkNameEntry extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTNetworkNameEntry(byte[] data) {
        this.data = data;
    }

    /**
     * Example: "abc" gives 61 62 63 00; a null or empty string leaves data null and the entry
     * writes nothing.
     */
    public HRTNetworkNameEntry(String networkNameEntry) {
        if (networkNameEntry != null && !(networkNameEntry.equals(""))) {
            byte[] bytes = networkNameEntry.getBytes();
            data = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, data, 0, bytes.length);
            data[bytes.length] = 0x00;
        }
    }

    protected byte[] getDataAsBytes() {
        return data;
    }

    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }

    protected Integer getTypeByte() {
        return new Integer(0x02);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "NetworkName";
    }
}
