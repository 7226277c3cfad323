/*
 * Carries a one-byte payload parsed from a number string, written by HRTEntry.writeToStream under
 * type 0x03.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTLoadSharingEntry extends HRTEntry {

    byte[] data;
    Byte networkProviderCode;

    public HRTLoadSharingEntry(byte[] data) {
        this.data = data;
    }

    /**
     * Byte.decode takes forms like "5", "0x05" or "#5" within -128..127 and throws otherwise; null
     * or empty input leaves data null, so nothing is written.
     */
    public HRTLoadSharingEntry(String loadSharing) {
        if (loadSharing != null && !(loadSharing.equals(""))) {
            data = new byte[1];
            data[0] = Byte.decode(loadSharing).byteValue();
        }
    }

    protected byte[] getDataAsBytes() {
        return data;
    }

    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }

    protected Integer getTypeByte() {
        return new Integer(0x03);
    }

    protected void setNetworkProviderCode(Byte networkProviderCode) {
            this.networkProviderCode = networkProviderCode;
    }

    public String getName() {
        return "LoadSharing";
    }
}
