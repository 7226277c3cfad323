/*
 * Carries a text value as its bytes in the platform default charset plus a terminating zero,
 * written by HRTEntry.writeToStream under type 0x12.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTGprsAPNEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTGprsAPNEntry(byte[] data) {
        this.data = data;
    }
    
    /**
     * Example: "internet" gives eight character bytes then 00, nine bytes in all; null or empty
     * input leaves data null and the entry is skipped.
     */
    public HRTGprsAPNEntry(String apn) throws Throwable {
        if (apn != null && !(apn.equals(""))) {
            byte[] values = apn.getBytes();
            data = new byte[values.length + 1];
            System.arraycopy(values, 0, data, 0, values.length);
            data[values.length] = 0x00;

        }
    }
    
    protected byte[] getDataAsBytes() {
        return data;
    }
    
    /**
     * Throws NullPointerException when data was never set.
     */
    protected Integer getLengthByte() {
        return new Integer(data.length);
    }
    
    
    protected Byte getNetworkProviderCode() {
        return networkProviderCode;
    }
    
    protected Integer getTypeByte() {
        return new Integer(0x12);
    }
    
    protected void setNetworkProviderCode(Byte networkProviderCode) {
            this.networkProviderCode = networkProviderCode;
    }
    
    public String getName() {
        return "GPRSAPN";
    }
}
