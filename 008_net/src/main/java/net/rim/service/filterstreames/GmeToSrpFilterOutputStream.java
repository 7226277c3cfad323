/*
 * Converts each GME message written to it into an SrpHigherLayerPacket and writes that packet to
 * the piped output stream. It copies the transaction id as the stamp, the destination as the
 * device id string, the push-back flag and the lower-layer id. Only non-empty messages are
 * serialized into the packet's data.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.parsing.GmeEmptyMessage;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srp.SrpHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GmeToSrpFilterOutputStream
 */

public class  GmeToSrpFilterOutputStream extends ServiceToServiceFilterOutputStream {	
	
	/*
	 * Private Data
	 */
	
	
	SrpHigherLayerPacket srpHigherLayerPacket;
	
	public GmeToSrpFilterOutputStream()throws Throwable{
		
	}

	/**
	 * The argument must be a GmeMessage, or the cast throws ClassCastException before any packet
	 * is sent.
	 */
	public void writePacket(Object object) throws IOException {

		srpHigherLayerPacket = new SrpHigherLayerPacket();
		GmeMessage gmeMessage = (GmeMessage)object;
		
		srpHigherLayerPacket.setStamp(new Integer(gmeMessage.get_transactionIdentifier()));
		srpHigherLayerPacket.setDeviceIdentificationString(new String(gmeMessage.get_destination()));
		
		srpHigherLayerPacket.setUsePushBack(gmeMessage.getUsePushBack());
		srpHigherLayerPacket.setUID(gmeMessage.getLowerLayerId());
		
		// For a GmeEmptyMessage setData is never called. This matters because
		// GmeToSrpFilterInputStream builds a cancel command whenever a packet's data is null.
		if(!(gmeMessage instanceof GmeEmptyMessage))
			srpHigherLayerPacket.setData(gmeMessage.asByteArray( ));
		
		getServiceToServicePipedOutputStream().writeObject(srpHigherLayerPacket);

		// Clearing the field after the write means no sent packet stays referenced between calls.
		srpHigherLayerPacket = null;
		
	}
	
}
