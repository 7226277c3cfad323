package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.fslayer.FsHigherLayerPacket;
import net.rim.protocol.fslayer.packet.FsLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * MpakToFsFilterInputStream
 */

public class  MpakToFsFilterInputStream extends ServiceToServiceFilterInputStream {
	
	/**
	 * Private Data
	 */	

	private FsHigherLayerPacket fsHigherLayerPacket;

	public MpakToFsFilterInputStream()throws Throwable{
		
	}
	
	 /** 
	  * ritorna l'oggetto ottenuto in decoding
	  */
	public Object readPacket() throws IOException {
		
		//prendo l'oggetto
		fsHigherLayerPacket = (FsHigherLayerPacket)getServiceToServicePipedInputStream().readObject();
		
		//ho un byte array lo devo trasformare in un FsLayerPacket
		FsLayerPacket fsLayerPacket = new FsLayerPacket(fsHigherLayerPacket.getPayLoad());
		
		// The destination comes from the destination bytes set by MpakToFsFilterOutputStream. The
		// payload is both passed to the constructor and set again.
		fsLayerPacket.setDestinationAddress(fsHigherLayerPacket.getDestMan());
		fsLayerPacket.setPayLoad(fsHigherLayerPacket.getPayLoad());	
	
		// Reset only after the destination and payload have been copied.
		fsHigherLayerPacket.reset();
		fsHigherLayerPacket = null;
		return fsLayerPacket;
	}

}
