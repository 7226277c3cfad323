/*
 * Reads whole packets as objects from the stream's underlying piped service-to-service input.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class PacketInputStream extends ServiceToServiceFilterInputStream {

    public PacketInputStream() 
    {
    }

    public Object readPacket() throws IOException 
    {
        new GmeHigherLayerPacket();
        // A read object of another type fails the cast with ClassCastException.
        return((GmeHigherLayerPacket) getServiceToServicePipedInputStream().readObject());
    }
}
