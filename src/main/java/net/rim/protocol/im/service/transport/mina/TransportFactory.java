/*
 * Builds the acceptor and the connector for one transport type and codec factory, and converts
 * endpoints to socket addresses. getEncoder returns a new acceptor and getConnector a new
 * connector on every call; getDecoder is not supported.
 */
package net.rim.protocol.im.service.transport.mina;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.rim.protocol.im.service.msp30.connection.Acceptor;
import net.rim.protocol.im.service.msp30.connection.Binder;
import net.rim.protocol.im.service.msp30.connection.ConnectionContext;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.protocol.im.service.msp30.connection.HostEndpoint;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.transport.vmpipe.VmPipeAddress;

public class TransportFactory implements ConnectionContext {
	/**
	 * Casts the endpoint to HostEndpoint, so any other endpoint type throws ClassCastException. A
	 * null or empty host becomes localhost. A VM pipe uses only the port, so port 7 gives
	 * VmPipeAddress(7); other types give an InetSocketAddress for the host and port.
	 */
	static SocketAddress toSocketAddress(EndpointRequestBase requestBase,
			TransportType type) {
		HostEndpoint ep = (HostEndpoint) requestBase;
		String hostname = ep.getHost();
		int port = ep.getPort();
		if (hostname == null || hostname.length() == 0) {
			hostname = "localhost";
		}

		SocketAddress sa;
		if (type == TransportType.VM_PIPE) {
			sa = new VmPipeAddress(port);
		} else {
			sa = new InetSocketAddress(hostname, port);
		}

		return sa;
	}

	final static String EXECUTOR_FILTER_NAME = "ExecutorFilter";
	final static String CODEC_FILTER_NAME = "CodecFilter";

	private final TransportType transportType; // Determines which transport to
	// use (VMPipe and Socket).
	private final ProtocolCodecFactory codecFactory; // Used as ProtocolCodecFilter
	// encoding/decoding
	// factory.

	public TransportFactory(TransportType transportType,
			ProtocolCodecFactory codecFactory) {
		// Rejects null arguments at construction, before any acceptor or connector is built from
		// them.
		if (transportType == null || codecFactory == null) {
			throw new NullPointerException();
		}

		this.transportType = transportType;
		this.codecFactory = codecFactory;
	}

	public Acceptor getEncoder() {
		return new TransportAcceptor(transportType, codecFactory);
	}

	public Binder getDecoder() {
		throw new UnsupportedOperationException();
	}

	public Connector2 getConnector() {
		return new DelegatingConnector(transportType, codecFactory);
	}


}
