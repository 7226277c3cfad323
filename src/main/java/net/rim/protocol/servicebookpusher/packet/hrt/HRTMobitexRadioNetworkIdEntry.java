/*
 * Carries a single number as a four-byte payload, written by HRTEntry.writeToStream under type
 * 0x06.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTMobitexRadioNetworkIdEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTMobitexRadioNetworkIdEntry(byte[] data) {
        this.data = data;
    }
    
    /**
     * Integer.decode accepts decimal, hex or octal text, so "0x1A2B" gives 00 00 1A 2B; values
     * beyond the int range throw NumberFormatException, and null or empty input leaves data null
     * so the entry is skipped.
     */
    public HRTMobitexRadioNetworkIdEntry(String networkId) {
        if (networkId != null && !(networkId.equals(""))) {
            data = new byte[4];
            // The network id is stored as a big-endian 32-bit value.
            int value = Integer.decode(networkId).intValue();
            data[0] = (byte)((value >>> 24) & 0xff);
            data[1] = (byte)((value >>> 16) & 0xff);
            data[2] = (byte)((value >>> 8) & 0xff);
            data[3] = (byte)((value >>> 0) & 0xff);
        }
    }
    
    protected byte[] getDataAsBytes() {
        return data;
    }
    
    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }
    
    protected Integer getTypeByte() {
        return new Integer(0x06);
    }
    
    protected void setNetworkProviderCode(Byte networkProviderCode) {
            this.networkProviderCode = networkProviderCode;
    }
    
    public String getName() {
        return "MobitexRadioNetworkId";
    }
}
