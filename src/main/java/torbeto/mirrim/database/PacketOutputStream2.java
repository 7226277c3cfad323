/*
 * Converts a DatagramMessage into an xzy packet by copying its payload bytes and header, then
 * writes that packet to the service-to-service piped output.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.fslayer.xzy;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PacketOutputStream2 extends ServiceToServiceFilterOutputStream {
    private xzy packet;

    public PacketOutputStream2() throws Throwable {
    }

    public void writePacket(Object obj) throws IOException {
        // Any other object type fails here with ClassCastException before anything is written.
        DatagramMessage datagramMessage = (DatagramMessage) obj;
        this.packet = new xzy();
        this.packet.xZw(datagramMessage.getPayload().toBytes());
        this.packet.ZWw(datagramMessage.getHeader());
        super.getServiceToServicePipedOutputStream().writeObject(this.packet);
        // The field holds a packet only while a write is in progress.
        this.packet = null;
    }
}
