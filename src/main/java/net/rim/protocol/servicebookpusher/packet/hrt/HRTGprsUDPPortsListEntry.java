/*
 * Encodes a comma-separated list of numbers taken in pairs as a pair-count byte followed by every
 * number as a two-byte big-endian short, written by HRTEntry.writeToStream under type 0x14.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class HRTGprsUDPPortsListEntry extends HRTEntry {
    
    byte[] data;
    Byte networkProviderCode;
    
    public HRTGprsUDPPortsListEntry(byte[] data) {
        this.data = data;
    }
    
    public HRTGprsUDPPortsListEntry(String serverAndPortPairs) throws Throwable {
        if (serverAndPortPairs != null && !(serverAndPortPairs.equals(""))) {
            
            int[] values = toIntegerArray(serverAndPortPairs);
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // The count is the number of values halved, rounded down: "1,8080,2,9090" gives 02
                // then four shorts, nine bytes; with an odd count the last value is still written
                // but not counted.
                dos.writeByte(values.length / 2);
                for (int i = 0;  i < values.length; ++i) {
                    // writeShort keeps the low sixteen bits, so 70000 is written as 4464.
                    dos.writeShort(values[i]);
                }
                dos.close();
                data = baos.toByteArray();
            } catch (Throwable t) {
                t.fillInStackTrace();
                throw t;
            }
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
        return new Integer(0x14);
    }
    
    protected void setNetworkProviderCode(Byte networkProviderCode) {
            this.networkProviderCode = networkProviderCode;
    }
    
    public String getName() {
        return "GPRSUDPPorts";
    }
}
