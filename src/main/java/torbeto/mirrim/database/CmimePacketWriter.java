/*
 * Prepares CMIME layer packets for the service-to-service pipe. Each packet is serialized, then
 * wrapped with its device identification string, its ID and this stream's source service ID into a
 * GME higher layer packet, which is written as an object.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.cmimelayer.CmimeLayerPacket;
import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Wraps CMIME layer packets into GME higher layer packets and writes them
 * to the service-to-service pipe.
 */
public class CmimePacketWriter extends ServiceToServiceFilterOutputStream
{ 
    public CmimePacketWriter() throws Throwable
    {
    }

    public void writePacket( Object packet ) throws IOException
    {
        // A packet of any other type fails here with a ClassCastException.
        CmimeLayerPacket cmimePacket = ( CmimeLayerPacket ) packet;
        byte[] data = cmimePacket.toByteArray();

        GmeHigherLayerPacket servicePacket = new GmeHigherLayerPacket(0, 
            new byte[0],
            cmimePacket.getDeviceIdentificationString().getBytes(), 
            false, 
            cmimePacket.getID(),
            getSourceServiceId().getBytes(), 
            data);  
        getServiceToServicePipedOutputStream().writeObject(servicePacket);
        servicePacket = null;
    }
}
