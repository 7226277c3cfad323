/*
 * Chooses a concrete connector from the transport type and forwards connect and close to it. The
 * DirectConnector or SocketConnector2 delegate reads transportType back from this owner when it
 * builds addresses.
 */
package net.rim.protocol.im.service.transport.mina;

import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.utility.keyed.Lookup;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.DatagramConnector;
import org.apache.mina.transport.vmpipe.VmPipeConnector;

class DelegatingConnector implements Connector2 {
	final TransportType transportType;
	private final Connector2 delegate;
	
	DelegatingConnector(TransportType transportType, ProtocolCodecFactory factory) {
		this.transportType = transportType;
		// VM pipe connects directly without the codec factory; UDP gets a codec filter on its
		// connector, and the TCP default branch receives the factory.
		if (transportType == TransportType.VM_PIPE) {
			this.delegate = new DirectConnector(this, new VmPipeConnector());
		} else if (transportType == TransportType.SOCKET_UDP) {
			DatagramConnector datagramConnector = new DatagramConnector();
			// The filter is added to this connector's own chain, so every UDP connection made
			// through it is decoded.
			datagramConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(factory));
			this.delegate = new DirectConnector(this, datagramConnector);
		} else {
			this.delegate = new SocketConnector2(this, factory);
		}
	}

	public void connect(ConnectionListener listener, Lookup lookup) {
		this.delegate.connect(listener, lookup);
	}

	/**
	 * The direct branches do nothing on close; SocketConnector2 closes its threaded client.
	 */
	public void close() {
		this.delegate.close();
	}
}
