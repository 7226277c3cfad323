/*
 * Wraps key-negotiation traffic in GmePackets stamped with a fresh id from StampGenerator and this
 * service's source id. KeyNegotiationPacket and RekeyRequestPacket supply the device id and data;
 * any other input must be a GmePacket and yields an empty-data packet for the same device.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.keynego.packet.KeyNegotiationPacket;
import net.rim.protocol.keynego.packet.RekeyRequestPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.StampGenerator;

public class KeyNegoOutputFilter extends ServiceToServiceFilterOutputStream
{
    @Override
    public void writePacket(Object packet) throws IOException
    {
    	GmePacket aGmePacket = null;
		try
		{
			if (packet instanceof KeyNegotiationPacket){
				KeyNegotiationPacket aKeyNegoPacket = (KeyNegotiationPacket) packet;
				// This constructor takes no encrypted flag, unlike the eight-argument form the
				// other filters use, and the id is never copied from the input packet.
				aGmePacket =
	                new GmePacket(
	                    0,
	                    new byte[0], //Dst service id
	                    aKeyNegoPacket.getDeviceId(), //Device id
	                    false, //Push back
	                    StampGenerator.getStamp(), //ID
	                    getSourceServiceId().getBytes(),
	                    aKeyNegoPacket.getData()); //Data
	            getServiceToServicePipedOutputStream().writeObject(aGmePacket);
			}
            else if (packet instanceof RekeyRequestPacket){
            	RekeyRequestPacket aReKeyRequestPacket = (RekeyRequestPacket) packet;
				aGmePacket =
	                new GmePacket(
	                    0,
	                    new byte[0], //Dst service id
	                    aReKeyRequestPacket.getDeviceId(), //Device id
	                    false, //Push back
	                    StampGenerator.getStamp(), //ID
	                    getSourceServiceId().getBytes(),
	                    aReKeyRequestPacket.getData()); //Data
	            getServiceToServicePipedOutputStream().writeObject(aGmePacket);
        	}else{
				// Anything that is neither of the two key types nor a GmePacket fails this cast;
				// the catch below absorbs it, so nothing is written and the caller sees no error.
				GmePacket aTransmittedGmePacket = (GmePacket) packet;
				aGmePacket =
	                new GmePacket(
	                    0,
	                    new byte[0], //Dst service id
	                    aTransmittedGmePacket.getDeviceId(), //Device id
	                    false, //Push back
	                    StampGenerator.getStamp(), //ID
	                    getSourceServiceId().getBytes(),
	                    new byte[0]); //Data
	            //Push on to GME
	            getServiceToServicePipedOutputStream().writeObject(aGmePacket);
        	}
        }
        catch (Throwable t)
        {

        	// Only IOException reaches the caller; any other throwable from building or writing
        	// the packet ends the call without a trace.
        	if(t instanceof IOException) throw (IOException)t;
        }
    }
}
