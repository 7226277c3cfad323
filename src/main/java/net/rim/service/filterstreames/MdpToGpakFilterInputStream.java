/*
 * Rebuilds a GpakLayerDataPacket from each GpakHigherLayerPacket read from the piped stream, using
 * the payload bytes to create it. The first four bytes of the source and destination addresses are
 * read as big-endian ints and wrapped as GpakLayerPinNummber values. The version is set to 16. The
 * higher packet is reset once everything has been read from it.
 */
package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakHigherLayerPacket;
import net.rim.protocol.gpaklayer.packet.GpakLayerDataPacket;
import net.rim.protocol.gpaklayer.packet.element.address.GpakLayerPinNummber;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * MdpToGpakFilterInputStream
 */

public class  MdpToGpakFilterInputStream extends ServiceToServiceFilterInputStream {
	
	/**
	 * Private Data
	 */	
	
	private GpakHigherLayerPacket gpakHigherLayerPacket;

	public MdpToGpakFilterInputStream()throws Throwable{
		
	}
	
	 /** 
	  * ritorna l'oggetto ottenuto in decoding
	  */
	public Object readPacket() throws IOException {

		gpakHigherLayerPacket = (GpakHigherLayerPacket)getServiceToServicePipedInputStream().readObject();		
		
		//ho ricevuto un byte array lo devo trasformare in un GpakLayerDataPacket
		GpakLayerDataPacket gpakLayerDataPacket = new GpakLayerDataPacket(gpakHigherLayerPacket.getPayLoad());
		
		// Only the first four bytes of each address are used. For example, bytes 00 01 E2 40 give
		// 123456. A shorter array makes readInt throw EOFException, which leaves readPacket before
		// either address is set.
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(gpakHigherLayerPacket.getSourceAddress()));
        Integer source = new Integer(is.readInt());
           
       	is = new DataInputStream(new ByteArrayInputStream(gpakHigherLayerPacket.getDestinationAddress()));
        Integer dest = new Integer(is.readInt()); 	
        
		GpakLayerPinNummber pinSource = new GpakLayerPinNummber(source);
		GpakLayerPinNummber pinDestination= new GpakLayerPinNummber(dest);
	
		//setto versione
		gpakLayerDataPacket.setVersion(16);
		
		//setto source
		gpakLayerDataPacket.setSourceAddress(pinSource);
	    
		//setto destinaion
		gpakLayerDataPacket.setDestinationAddress(pinDestination);
		
		// Reset comes only after the payload and both addresses have been read.
		gpakHigherLayerPacket.reset();
		gpakHigherLayerPacket = null;
		return gpakLayerDataPacket;
	}

}
