/*
 * Server side of the transport. It picks a MINA acceptor for the transport type, installs a codec
 * filter on that acceptor's default config, and binds endpoints with an AcceptorHandler that gives
 * each session its own listener.
 */
package net.rim.protocol.im.service.transport.mina;

import java.io.IOException;
import java.net.SocketAddress;

import net.rim.protocol.im.service.msp30.connection.Acceptor;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.protocol.im.service.msp30.connection.HandlerProvider;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.DatagramAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.vmpipe.VmPipeAcceptor;

class TransportAcceptor implements Acceptor {
	private final IoAcceptor acceptor;
	private final TransportType transportType;

	TransportAcceptor(TransportType transportType,
			ProtocolCodecFactory codecFactory) {
		this.transportType = transportType;

		if (this.transportType == TransportType.VM_PIPE) {
			this.acceptor = new VmPipeAcceptor();
		} else if (this.transportType == TransportType.SOCKET_UDP) {
			this.acceptor = new DatagramAcceptor();
		} else {
			this.acceptor = new SocketAcceptor();
		}
		
		// Unlike the connector side, every acceptor type, VM pipe included, gets this codec filter
		// under a fixed name.
		final ProtocolCodecFilter filter = new ProtocolCodecFilter(codecFactory);
		this.acceptor.getDefaultConfig().getFilterChain().addLast(TransportFactory.CODEC_FILTER_NAME, filter);
	}

	/**
	 * Uses the same address conversion as unbind, so binding and unbinding one endpoint resolve to
	 * the same address.
	 */
	public void bind(EndpointRequestBase requestBase, HandlerProvider hp) throws IOException {
		SocketAddress sa = TransportFactory.toSocketAddress(requestBase,
				this.transportType);

		this.acceptor.bind(sa, new AcceptorHandler(this, hp));
	}

	public void unbind(EndpointRequestBase requestBase) {
		SocketAddress sa = TransportFactory.toSocketAddress(requestBase,
				this.transportType);

		this.acceptor.unbind(sa);
	}

	/**
	 * Releases every address this acceptor has bound.
	 */
	public void unbindAll() {
		this.acceptor.unbindAll();
	}

}
