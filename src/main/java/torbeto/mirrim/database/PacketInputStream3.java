/*
 * Reads the next object from the service-to-service piped input and returns it as a
 * GmeHigherLayerPacket. Any other object type fails with ClassCastException.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class PacketInputStream3 extends ServiceToServiceFilterInputStream {
    public Object readPacket() throws IOException {
        new GmeHigherLayerPacket();
        return (GmeHigherLayerPacket) super.getServiceToServicePipedInputStream().readObject();
    }
}
