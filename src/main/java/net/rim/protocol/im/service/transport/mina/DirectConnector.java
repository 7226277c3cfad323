/*
 * Connects a plain MINA IoConnector to the endpoint stored under the destination key, wrapping the
 * listener in a new ConnectionHandler on each call.
 */
package net.rim.protocol.im.service.transport.mina;

import java.net.SocketAddress;

import net.rim.protocol.im.service.binding.toplayer.TcpTransport;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.utility.keyed.Lookup;

import org.apache.mina.common.IoConnector;

class DirectConnector implements Connector2 {
	private final IoConnector connector;
	final DelegatingConnector owner;

	public DirectConnector(DelegatingConnector owner, IoConnector connector) {
		this.owner = owner;
		this.connector = connector;
	}

	public void close() {
		// N/A
	}

	public void connect(ConnectionListener listener, Lookup lookup) {
		// The lookup must hold a HostEndpoint here, because toSocketAddress casts to that type.
		EndpointRequestBase remote = (EndpointRequestBase) lookup.find(TcpTransport.destKey);
		final SocketAddress sa = TransportFactory.toSocketAddress(remote,
				owner.transportType);
		this.connector.connect(sa, new ConnectionHandler(listener));
	}

}
