package net.rim.ippp.protocol.packets;

import net.rim.ippp.server.core.proxy.service.protocol.context.ConnectionContext;

/**
 * A packet that carries a named payload.
 */
public interface PayloadCarrier {

	/**
	 * Name and payload travel together; each has a setter below.
	 */
	public String getName();
	
	public ConnectionContext getPayload();
	
	//Mutators for payload attributes
	
	public void setName(String name);
	
	public void setPayload(ConnectionContext payload);
	
}
