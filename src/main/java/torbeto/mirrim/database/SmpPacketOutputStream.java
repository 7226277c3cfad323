/*
 * Wraps an SmpPacket in a type-32 GmeHigherLayerPacket and writes it to the piped stream. The
 * wrapper carries the packet's device identification, its packet ID, this stream's source service
 * ID and the packet's bytes.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.protocol.smp.packet.yxxw;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SmpPacketOutputStream extends ServiceToServiceFilterOutputStream
{
    public SmpPacketOutputStream() throws Throwable {
    }
    
    /**
     * Any object that is not an SmpPacket is dropped without error. A yxxw packet is sent with a
     * null body in place of its asByteArray output.
     */
    public void writePacket(final Object o) throws IOException {
        if (o instanceof SmpPacket) {
            final SmpPacket smpPacket = (SmpPacket)o;
            this.getServiceToServicePipedOutputStream().writeObject(new GmeHigherLayerPacket(32, new byte[0], smpPacket.getDeviceIdentificationString().getBytes(), false, smpPacket.getPacketID(), this.getSourceServiceId().getBytes(), (byte[])((smpPacket instanceof yxxw) ? null : smpPacket.asByteArray())));
        }
    }
}
