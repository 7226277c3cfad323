/*
 * Carries a single number as a four-byte big-endian payload, written by HRTEntry.writeToStream
 * under type 0x07.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

public class HRTDatatcUserHeaderLengthEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTDatatcUserHeaderLengthEntry(byte[] data) {
        this.data = data;
    }
    
    /**
     * The argument is parsed with Integer.decode, so "0x102" yields 00 00 01 02 and "-1" yields FF
     * FF FF FF; a null or empty string leaves data null and nothing is written.
     */
    public HRTDatatcUserHeaderLengthEntry(String networkName) {
        if (networkName != null && !(networkName.equals(""))) {
            data = new byte[4];
            int value = Integer.decode(networkName).intValue();
            // Unsigned shifts with masking take each byte from most to least significant.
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
        return new Integer(0x07);
    }
    
    protected void setNetworkProviderCode(Byte networkProviderCode){
            this.networkProviderCode = networkProviderCode;
    }
    
    public String getName() {
        return "DatatacUserHeaderLength";
    }
}
