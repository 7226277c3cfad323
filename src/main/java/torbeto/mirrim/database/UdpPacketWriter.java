/*
 * Prepares CMIME service packets for the service-to-service pipe. It copies each packet's text and
 * bytes into a new PayloadHolder and writes that holder as an object.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.udplayer.PayloadHolder;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Copies CMIME service packets into UDP layer packets and writes them to
 * the service-to-service pipe.
 */
public class UdpPacketWriter extends ServiceToServiceFilterOutputStream
{
    private PayloadHolder udpPacket;
    
    public UdpPacketWriter() throws Throwable
    {
    }

    public void writePacket( Object packet ) throws IOException
    {
        // A packet of any other type fails here with a ClassCastException.
        CmimeServicePacket cmimePacket = ( CmimeServicePacket ) packet;

        udpPacket = new PayloadHolder();
        udpPacket.setText( cmimePacket.getText() );
        udpPacket.setBytes( cmimePacket.getBytes() );
        
        getServiceToServicePipedOutputStream().writeObject( udpPacket );
        
        udpPacket = null;
    }
}
