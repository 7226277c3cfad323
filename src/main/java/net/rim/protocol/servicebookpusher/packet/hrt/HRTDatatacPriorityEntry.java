/*
 * Carries a one-byte payload parsed from a number string, framed by HRTEntry.writeToStream under
 * type 0x03.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTDatatacPriorityEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTDatatacPriorityEntry(byte[] data) {
        this.data = data;
    }
    
    /**
     * Byte.decode accepts decimal, 0x, # or leading-zero octal text within -128..127 and throws
     * NumberFormatException otherwise; null or empty input leaves data null, so nothing is
     * written.
     */
    public HRTDatatacPriorityEntry(String priority) {
        if (priority != null && !(priority.equals(""))) {
            data = new byte[1];
            data[0] = Byte.decode(priority).byteValue();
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
        return "DatatacPriorityEntry";
    }
}
