/*
 * Builds and runs the TCP binding. create wires a socket-TCP transport with a session-header
 * message codec, reads the proxy host and port from service properties, and returns a transport
 * that holds the resulting connector. Each handle call starts a new TopLayerSession, which stacks
 * a channel, a window sender and a virtual connection over that connector and then connects to the
 * stored destination. Those sessions also read the shared session factory and the numeric setting
 * kept here.
 */
package net.rim.protocol.im.service.binding.toplayer;

import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.binding.BindingBase;
import net.rim.protocol.im.service.binding.BindingListener;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.header.SessionHeaderFactory;
import net.rim.protocol.im.service.vc.connection.VirtualConnectionFactory;
import net.rim.protocol.im.service.msp30.connection.ConnectionContext;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.protocol.im.service.msp30.connection.HostEndpoint;
import net.rim.protocol.im.service.transport.mina.TransportFactory;
import net.rim.protocol.im.service.transport.mina.TransportType;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.message.codec.MessageCodecFactory;
import net.rim.utility.keyed.KeyFactory2;
import net.rim.utility.keyed.Lookup;
import net.rim.utility.keyed.TypedKey;
import net.rim.shared.service.log.LogService;

public class TcpTransport extends BindingBase {
	/**
	 * Lookup key whose value is the remote endpoint; the connectors read it to choose the address
	 * to dial.
	 */
	public final static TypedKey destKey = KeyFactory2.of("tcp.dest",
			EndpointRequestBase.class);
	/**
	 * Lookup key for the device GUID string that the session passes to the virtual connection
	 * factory.
	 */
	public final static TypedKey deviceGuidKey = KeyFactory2.of(
			"tcp.device.guid", String.class);

	/**
	 * Set from the bufferSize constructor argument; sessions pass it to both the channel and the
	 * window sender.
	 */
	final int timeout;
	private final EndpointRequestBase destination;
	final VirtualConnectionFactory sessionFactory;

	public static TcpTransport create(Msp30Service context, SoapParser parser) {
		if (MspLogger.isEnabled(LogService.LEVEL_INFO)) {
			MspLogger.log(LogService.LEVEL_INFO, "Initializing TCP transport");
		}

		// Marks the contact list as synced on the service context before the transport is built.
		context.getContext().setContactListSynced(true);
		ConnectionContext connectionContext = new TransportFactory(
				TransportType.SOCKET_TCP, new MessageCodecFactory(
						new SessionHeaderFactory(),
						SessionConfig.byteOrder));

		// Host and port come from improxy.host and improxy.port; the port is 50001 when the
		// property is unset.
		HostEndpoint ep = new HostEndpoint(context.getProperty(
				"improxy.host", "HOST_PLACEHOLDER"), context
				.getIntProperty("improxy.port", 50001));

		return new TcpTransport(ep, connectionContext.getConnector(), parser,
				SessionConfig.getBufferSize());
	}

	TcpTransport(EndpointRequestBase destination, Connector2 connector,
			SoapParser parser, int bufferSize) {
		super(connector, parser);
		this.destination = destination;
		this.sessionFactory = new VirtualConnectionFactory();
		this.timeout = bufferSize;
	}

	/**
	 * Every call builds a separate session against the same destination and connector.
	 */
	public void handle(BindingListener listener, Lookup lookup) {
		new TopLayerSession(this).start(this.destination, listener, lookup);
	}
}
