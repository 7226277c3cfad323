/*
 * Builds and owns one layered session for a TcpTransport. It creates a value provider that answers
 * the destination key, a BindingChannel, a WindowSender and a virtual connection. These are linked
 * so the connection reports to the sender, the sender to the channel, and the channel to the
 * caller's listener. start must run before reconnectTo or onTimeToLiveNegotiated, because both use
 * the layers it stores.
 */
package net.rim.protocol.im.service.binding.toplayer;

import net.rim.protocol.im.service.binding.BindingListener;
import net.rim.protocol.im.service.frame.BindingChannel;
import net.rim.protocol.im.service.frame.Compression;
import net.rim.protocol.im.service.vc.connection.VirtualConnection;
import net.rim.protocol.im.service.vc.connection.VirtualConnectionListener;
import net.rim.protocol.im.service.a.b.a.window.WindowSender;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.protocol.im.service.msp30.connection.HostEndpoint;
import net.rim.utility.keyed.Lookup;

class TopLayerSession implements VirtualConnectionListener {
	final TcpTransport owner;
	EndpointRequestBase remoteAddress;
	private VirtualConnection connection;
	private BindingChannel handler;
	private WindowSender sender;
	private Lookup valueProvider;

	TopLayerSession(TcpTransport owner) {
		this.owner = owner;
	}

	public void start(EndpointRequestBase remote, BindingListener listener, Lookup lookup) {
    	this.remoteAddress = remote;
		this.valueProvider = new TopLayerValueProvider(this, lookup);

		this.handler = new BindingChannel(owner.getParser(), owner.timeout);
		this.sender = new WindowSender(this.handler, owner.timeout);
		// The device GUID comes from the lookup chain, and this session is passed in as the
		// connection's listener.
		this.connection = owner.sessionFactory.create((String) this.valueProvider.find(TcpTransport.deviceGuidKey), Compression.getDefaultCompressionType(), this);
		this.handler.setUpperListener(listener);
		this.sender.setUpperListener(this.handler);
		this.connection.setUpperListener(this.sender);
		
		// All upper listeners are linked before connecting, so callbacks that arrive during
		// connect reach the full chain.
		this.owner.getConnector().connect(this.connection, this.valueProvider);
	}

	/**
	 * Closes the sender and reconnects through it. A non-null host replaces the destination, using
	 * port 50001, and the value provider returns it on the next connect; null keeps the previous
	 * destination.
	 */
	public void reconnectTo(String hostname) {
		this.sender.close();
		if (hostname != null) {
			remoteAddress = new HostEndpoint(hostname, 50001);
		}
		this.owner.getConnector().connect(this.sender, this.valueProvider);		
	}

	/**
	 * The negotiated value becomes the channel id.
	 */
	public void onTimeToLiveNegotiated(short timeToLive) {
		this.handler.setChannelId(timeToLive);
	}
}
