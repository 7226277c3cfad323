/*
 * Filter output stream that takes the data of an SRP packet's data element at index 2, places it
 * in a new packet object and writes that object to the piped output stream.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.vvx;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PendingPacketOutputStream extends ServiceToServiceFilterOutputStream {
    private vvx packet;

    public PendingPacketOutputStream() throws Throwable {
        super();
    }

    public void writePacket(Object object) throws IOException {
        try {
            try {
                SRPpacket srpPacket = (SRPpacket)object;
                this.packet = new vvx();
                this.packet.vZV(srpPacket.getDataElementAt(2).getData());
                this.getServiceToServicePipedOutputStream().writeObject(this.packet);
                this.packet = null;
            } catch (Throwable e) {
                throw new IOException(e.toString());
            }
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }
}
