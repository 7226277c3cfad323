package net.rim.protocol.iplayer.packet.v10;

import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

/**
* An interface implemented by IPLayerPacket objects that initiate connections, i.e. IPLayerConnectionRequest and IPLayerNotify
*/
public interface IPLayerConnectable
{
	/** Get the connection handler name */
	public String getConnectionHandlerName();

	/** Get the protocol connection */
	public ProtocolConnection getProtocolConnection();

	/** Set the connection handler name */
	public void setConnectionHandlerName(String name);

	/** Set the protocol connection */
	public void setProtocolConnection(ProtocolConnection protocol);
}
