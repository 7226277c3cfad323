package net.rim.protocol.im.service.transport.mina;

import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.utility.keyed.Lookup;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.DatagramConnector;
import org.apache.mina.transport.vmpipe.VmPipeConnector;

/**
 * Chooses the concrete connector once, from the transport type. The delegates read transportType
 * back through this owner.
 */
class DelegatingConnector implements Connector2 {
	final TransportType transportType;
	private final Connector2 delegate;
	
	DelegatingConnector(TransportType transportType, ProtocolCodecFactory factory) {
		this.transportType = transportType;
		// VM pipe and UDP connect directly without the codec factory; only the TCP default branch
		// receives it.
		if (transportType == TransportType.VM_PIPE) {
			this.delegate = new DirectConnector(this, new VmPipeConnector());
		} else if (transportType == TransportType.SOCKET_UDP) {
			this.delegate = new DirectConnector(this, new DatagramConnector());
		} else {
			this.delegate = new SocketConnector2(this, factory);
		}
	}

	public void connect(ConnectionListener listener, Lookup lookup) {
		this.delegate.connect(listener, lookup);
	}

	public void close() {
		this.delegate.close();
	}
}
