/*
 * Carries a one-byte payload parsed from a number string, written by HRTEntry.writeToStream under
 * type 0x01.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTWirelessNetworkEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTWirelessNetworkEntry(byte[] data) {
        this.data = data;
    }
    
    /**
     * Byte.decode accepts decimal, 0x, # or leading-zero octal text within -128..127, so "2" gives
     * 02; other input throws NumberFormatException, and null or empty input leaves data null.
     */
    public HRTWirelessNetworkEntry(String wirelessNetType) {
        if (wirelessNetType != null && !(wirelessNetType.equals(""))) {
            data = new byte[1];
            data[0] = Byte.decode(wirelessNetType).byteValue();
        }
    }
    
    protected byte[] getDataAsBytes() {
        return data;
    }
    
    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }
    
    protected Integer getTypeByte() {
        return new Integer(0x01);
    }
    
    protected void setNetworkProviderCode(Byte networkProviderCode) {
            this.networkProviderCode = networkProviderCode;
    }
    
    public String getName() {
        return "WirelessNetwork";
    }
}
