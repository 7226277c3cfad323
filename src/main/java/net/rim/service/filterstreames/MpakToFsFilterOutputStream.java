/*
 * Wraps each MpakLayerPacket as an FsHigherLayerPacket and writes it to the piped output stream.
 * The destination address, as bytes, fills the destination field. The whole packet, serialized by
 * asByteArray, becomes the payload.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.fslayer.FsHigherLayerPacket;
import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * MpakToFsFilterOutputStream
*/

public class  MpakToFsFilterOutputStream extends ServiceToServiceFilterOutputStream {
	
	/**
	 * Private Data
	 */	
	
	private FsHigherLayerPacket fsHigherLayerPacket;
	
	public MpakToFsFilterOutputStream()throws Throwable{
	}
	
	public void writePacket(Object object) throws IOException {		
		
		MpakLayerPacket mpakLayerPacket = (MpakLayerPacket)object;
		
		fsHigherLayerPacket = new FsHigherLayerPacket();
		
		// A null destination address throws NullPointerException here, before anything is written.
		fsHigherLayerPacket.setDestMan(mpakLayerPacket.getDestinationAddress().asByteArray());		
		fsHigherLayerPacket.setPayLoad(mpakLayerPacket.asByteArray());
		
		getServiceToServicePipedOutputStream().writeObject(fsHigherLayerPacket);
		fsHigherLayerPacket = null;
	}
}
