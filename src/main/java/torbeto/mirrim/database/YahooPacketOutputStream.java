/*
 * Wraps a YahooPacket in a type-0 GmeHigherLayerPacket and writes it to the piped stream. The
 * wrapper carries the packet's device identification, its ID, this stream's source service ID and
 * the packet's toByteArray output.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class YahooPacketOutputStream extends ServiceToServiceFilterOutputStream
{
    public YahooPacketOutputStream() throws Throwable {
    }
    
    /**
     * An argument that is not a YahooPacket fails the cast with ClassCastException before anything
     * is written.
     */
    public void writePacket(final Object emptyPacket) throws IOException {
        final YahooPacket yahooPacket = (YahooPacket)emptyPacket;
        final GmeHigherLayerPacket gmeHigherLayerPacket = new GmeHigherLayerPacket(0, new byte[0], yahooPacket.getDeviceIdentificationString().getBytes(), false, yahooPacket.getId(), this.getSourceServiceId().getBytes(), yahooPacket.toByteArray());
        this.getServiceToServicePipedOutputStream().writeObject(gmeHigherLayerPacket);
    }
}
