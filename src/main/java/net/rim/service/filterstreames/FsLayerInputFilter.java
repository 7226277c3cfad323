/*
 * Builds an FsMessage from each FsPacket read, then sets the header and the payload from the
 * packet; the payload is passed to the constructor and set again afterwards.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.fslayer.FsPacket;
import net.rim.protocol.fslayer.packet.FsMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

public class FsLayerInputFilter extends ServiceToServiceFilterInputStream
{
    @Override
    public Object readPacket()
    {
    	FsPacket aPacket  = (FsPacket)getServiceToServicePipedInputStream().readObject();
		
    	FsMessage fsiPacket = new FsMessage(aPacket.getPayload());
		fsiPacket.setHeader(aPacket.getHeader());
        fsiPacket.setPayload(aPacket.getPayload());
    	return fsiPacket;
    }
}
