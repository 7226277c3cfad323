/*
 * Collects HRTEntry objects in insertion order under one network provider code and serializes them
 * after a fixed header. addEntry hands the table's code to each entry, which
 * HRTEntry.writeToStream needs; asByteArray runs writeToStream into memory.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.utility.formatting.MoreEncoding;

public class HostRoutingTable {
    
    protected Vector entries;
    
    protected Byte networkProviderCode;
    
    public HostRoutingTable(Byte networkProviderCode) {
        this.networkProviderCode = networkProviderCode;
        this.entries = new Vector();
    }
    
    /**
     * Null entries are ignored; duplicates are kept and written twice.
     */
    public void addEntry(HRTEntry entry) {
        if (entry != null) {
            this.entries.addElement(entry);
            entry.setNetworkProviderCode(networkProviderCode);
        }
    }
    
    public byte[] asByteArray() throws IOException {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.writeToStream(baos);
        try {
            return baos.toByteArray();
        } finally {
            baos.close();
        }
    }
    
    public void writeToStream(OutputStream s) throws IOException {
        try {
            Enumeration e = entries.elements();
            DataOutputStream dos = new DataOutputStream(s);
            // Header: a 0x20 byte, the value 1 through MoreEncoding, then the provider code as a
            // four-byte int, so a code of -1 is written as FF FF FF FF.
            dos.writeByte(0x20);
            MoreEncoding.writeMoreEncodedNumber(dos, 0x01);
            dos.writeInt(networkProviderCode.intValue());
            while (e.hasMoreElements()) {
                HRTEntry entry = (HRTEntry) e.nextElement();
                entry.writeToStream(s);
            }
            s.flush();
        } catch (Throwable t) {
            // Any failure, including a null provider code, becomes an IOException carrying only
            // the message.
            throw new IOException(t.getMessage());
        }
    }
}
