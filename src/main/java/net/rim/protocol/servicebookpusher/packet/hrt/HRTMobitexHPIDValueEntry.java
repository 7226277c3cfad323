/*
 * Carries a one-byte payload parsed from a number string, written by HRTEntry.writeToStream under
 * type 0x04.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTMobitexHPIDValueEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTMobitexHPIDValueEntry(byte[] data) {
        this.data = data;
    }
    
    /**
     * Byte.decode rejects anything outside -128..127 with NumberFormatException, so "0x80" fails
     * while "0x7f" gives 7F; null or empty input leaves data null.
     */
    public HRTMobitexHPIDValueEntry(String hpid) {
        if (hpid != null && !(hpid.equals(""))) {
            data = new byte[1];
            data[0] = Byte.decode(hpid).byteValue();
        }
    }
    
    protected byte[] getDataAsBytes() {
        return data;
    }
    
    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }
    
    protected Integer getTypeByte() {
        return new Integer(0x04);
    }
    
    protected void setNetworkProviderCode(Byte networkProviderCode){
            this.networkProviderCode = networkProviderCode;
    }
    
    public String getName() {
        return "MobitexHPID";
    }
}
