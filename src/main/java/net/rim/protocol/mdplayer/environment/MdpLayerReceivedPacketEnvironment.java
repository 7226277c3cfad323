/*
 * Environment given to a packet's execute on receipt; it carries the output stream that execute
 * uses to send replies such as control acknowledgements.
 */
package net.rim.protocol.mdplayer.environment;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class MdpLayerReceivedPacketEnvironment extends MdpLayerEnvironment
{
	private ServiceToServiceFilterOutputStream mdpLayerPacketsOutputStream;

	public ServiceToServiceFilterOutputStream getMdpLayerPacketsOutputStream() {
		return mdpLayerPacketsOutputStream;
	}

	public void setMdpLayerPacketsOutputStream(
			ServiceToServiceFilterOutputStream mdpLayerPacketsOutputStream) {
		this.mdpLayerPacketsOutputStream = mdpLayerPacketsOutputStream;
	}

	
}
