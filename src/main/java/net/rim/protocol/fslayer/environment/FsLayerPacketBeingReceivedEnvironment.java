package net.rim.protocol.fslayer.environment;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Environment while data is being received by the File System from a
 * lower layer.
 */
public class FsLayerPacketBeingReceivedEnvironment extends FsLayerEnvironment{
	
	// Output stream to where all the FsHigherLayerPackets will be forwarded to, to be sent
	// to the request higher layers.
	private ServiceToServiceFilterOutputStream fsHigherLayerPacketsOutputStream = null;

	/**
	 * @return the fsHigherLayerPacketsOutputStream
	 */
	public ServiceToServiceFilterOutputStream getFsHigherLayerPacketsOutputStream() {
		return fsHigherLayerPacketsOutputStream;
	}

	/**
	 * @param fsHigherLayerPacketsOutputStream the fsHigherLayerPacketsOutputStream to set
	 */
	public void setFsHigherLayerPacketsOutputStream(
			ServiceToServiceFilterOutputStream fsHigherLayerPacketsOutputStream) {
		// The getter returns null until this is set.
		this.fsHigherLayerPacketsOutputStream = fsHigherLayerPacketsOutputStream;
	}
	

}
