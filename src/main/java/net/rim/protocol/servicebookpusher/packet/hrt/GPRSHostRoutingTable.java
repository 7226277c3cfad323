/*
 * Serializes a routing table with the same layout as HostRoutingTable: a 0x20 byte, the value 1
 * through MoreEncoding, the provider code as a four-byte int, then each entry in insertion order.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import net.rim.utility.formatting.MoreEncoding;

public class GPRSHostRoutingTable extends HostRoutingTable {

    public GPRSHostRoutingTable(Byte networkProviderCode) {
        super(networkProviderCode);
    }

    /**
     * Entries write straight to s while the header goes through dos; DataOutputStream does not
     * buffer, so the bytes stay in order.
     */
    public void writeToStream(OutputStream s) throws IOException {
        try {
            Enumeration e = entries.elements();
            DataOutputStream dos = new DataOutputStream(s);
            dos.writeByte(0x20);
            MoreEncoding.writeMoreEncodedNumber(dos, 0x01);
            dos.writeInt(networkProviderCode.intValue());
            while (e.hasMoreElements()) {
                HRTEntry entry = (HRTEntry) e.nextElement();
                entry.writeToStream(s);
            }
            s.flush();
        } catch (Throwable t) {
            throw new IOException(t.getMessage());
        }
    }
}
