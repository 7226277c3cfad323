/*
 * Connects over TCP through a ThreadedConnector. It passes the codec factory on each connect and
 * creates a new ConnectionHandler for each call.
 */
package net.rim.protocol.im.service.transport.mina;

import java.net.SocketAddress;

import net.rim.protocol.im.service.ThreadedConnector;
import net.rim.protocol.im.service.binding.toplayer.TcpTransport;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.utility.keyed.Lookup;

import org.apache.mina.filter.codec.ProtocolCodecFactory;

class SocketConnector2 implements Connector2 {
	final DelegatingConnector owner;
	private final ProtocolCodecFactory codecFactory;
	private final ThreadedConnector client;
	
	public SocketConnector2(DelegatingConnector owner, ProtocolCodecFactory codecFactory) {
		this.owner = owner;
		this.codecFactory = codecFactory;
		// One client is created per connector and shared by all of its connects; close shuts down
		// that client.
		this.client = ThreadedConnector.create("msp30");
	}

	public void close() {
		client.close();
	}

	public void connect(ConnectionListener listener, Lookup lookup) {
		// The destination must be a HostEndpoint; an empty host becomes localhost in
		// toSocketAddress.
		final EndpointRequestBase remote = (EndpointRequestBase)lookup.find(TcpTransport.destKey);
		final SocketAddress sa = TransportFactory.toSocketAddress(remote, owner.transportType);
		client.connect(sa, new ConnectionHandler(listener), codecFactory);
	}

}
