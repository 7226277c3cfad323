/*
 * Abstract base for a binding that holds a connector and a SOAP parser for its subclasses.
 * Subclasses implement handle to start work for a listener, and close shuts down the connector
 * they share.
 */
package net.rim.protocol.im.service.binding;

import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.utility.keyed.Lookup;

public abstract class BindingBase {
	private final Connector2 connector;
	private final SoapParser parser;

	public BindingBase(Connector2 connector, SoapParser parser) {
		this.connector = connector;
		this.parser = parser;
	}
	
	public abstract void handle(BindingListener listener, Lookup lookup);
	
	public void close() {
		this.connector.close();
	}

	public Connector2 getConnector() {
		return this.connector;
	}

	public SoapParser getParser() {
		return this.parser;
	}
}
