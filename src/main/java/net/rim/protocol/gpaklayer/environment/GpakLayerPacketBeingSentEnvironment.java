/*
 * Carries the two output streams available while a packet is being sent.
 * GpakLayerDataPacket.execute checks for this subtype and writes itself to the lower-layer stream.
 */
package net.rim.protocol.gpaklayer.environment;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class GpakLayerPacketBeingSentEnvironment extends GpakLayerEnvironment {

	private ServiceToServiceFilterOutputStream lowerLayerPacketOutputStream;

	private ServiceToServiceFilterOutputStream higherLayerPacketOutputStream;

	public ServiceToServiceFilterOutputStream getHigherLayerPacketOutputStream() {
		return this.higherLayerPacketOutputStream;
	}

	public ServiceToServiceFilterOutputStream getLowerLayerPacketOutputStream() {
		return this.lowerLayerPacketOutputStream;
	}

	public void setHigherLayerPacketOutputStream(
			ServiceToServiceFilterOutputStream higherLayerPacketOutputStream) {
		this.higherLayerPacketOutputStream = higherLayerPacketOutputStream;
	}

	public void setLowerLayerPacketOutputStream(
			ServiceToServiceFilterOutputStream lowerLayerPacketOutputStream) {
		// Must be set before a data packet executes with this environment; otherwise the write
		// throws and execute only logs it.
		this.lowerLayerPacketOutputStream = lowerLayerPacketOutputStream;
	}

}
