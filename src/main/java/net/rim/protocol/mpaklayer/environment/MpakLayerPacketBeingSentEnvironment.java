package net.rim.protocol.mpaklayer.environment;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * This is the context execute gets for an outgoing packet. The packet classes here pass themselves
 * down through getLowerLayerPacketOutputStream. Both streams are null until their setters run.
 */
public class MpakLayerPacketBeingSentEnvironment extends MpakLayerEnvironment {

	private ServiceToServiceFilterOutputStream lowerLayerPacketOutputStream;

	private ServiceToServiceFilterOutputStream higherLayerPacketOutputStream;

	/*
	 * An output stream to pass a packet to the layer in the hierarchy above the
	 * executing packet
	 */
	public ServiceToServiceFilterOutputStream getHigherLayerPacketOutputStream() {
		return higherLayerPacketOutputStream;
	}

	/*
	 * An output stream to pass a packet to the layer in the hierarchy below the
	 * executing packet
	 */
	public ServiceToServiceFilterOutputStream getLowerLayerPacketOutputStream() {
		return lowerLayerPacketOutputStream;
	}

	public void setHigherLayerPacketOutputStream(ServiceToServiceFilterOutputStream higherLayerPacketOutputStream) {
		this.higherLayerPacketOutputStream = higherLayerPacketOutputStream;
	}

	public void setLowerLayerPacketOutputStream(ServiceToServiceFilterOutputStream lowerLayerPacketOutputStream) {
		this.lowerLayerPacketOutputStream = lowerLayerPacketOutputStream;
	}

}
