/*
 * Implements Channel over a non-blocking NIO SocketChannel. connect opens the channel, starts a
 * non-blocking connect, then polls finishConnect up to loopAttempts more times with loopTimeout
 * milliseconds of sleep between polls, both read from properties in the constructor. Any failure
 * closes the channel and surfaces as an IOException. Reads and writes go through getChannel, as
 * ChannelSession does, so the stream getters return null.
 */
package net.rim.ippp.channel.impl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.channel.Channel;
import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * 
 * Binding to SocketChannel
 *
 */
public class SocketChannelBinding implements Channel {

	public SocketChannel channel;

	public String host;
	public int port;

	public long timeout = 0;
	
	/**
	 * Defaults for the retry loop; the constructor replaces both with the channel.loop.timeout and
	 * channel.loop.attempts properties, using the same values when those are absent.
	 */
	private long loopTimeout = 100L;
	private long loopAttempts = 30L;

	/**
	 * Constructor
	 */
	public SocketChannelBinding() {
		RimPublicProperties props = RimPublicProperties.getInstance();
		this.loopTimeout = props.getLongProperty("channel.loop.timeout", 100L);
		this.loopAttempts = props.getLongProperty("channel.loop.attempts", 30L);
	}
	
	/** Return protocol name */
	public String getProtocolName() {
		return "tcpchannel";
	}

	/** Returns blocking/non-blocking flag */
	public boolean isNonBlocking() {
		return true;
	}

	/** Describe channel properties */
	public void describe(PaneLogAttribute s) {
		s.append("PROTOCOL", getProtocolName());
		s.append("PARAMETERS", "["+getHost() + ':' + getPort()+ "]");
	}

	public void setSocket(Object s_) throws IOException {
		// doesnt need
	}

	// ### Connection management function ###
	/** Connect channel */
	public void connect() throws IOException {
		try {
			long startTime = Calendar.getInstance().getTimeInMillis();
			// An existing open channel makes connect do nothing; a closed one left by disconnect
			// is replaced by a new channel.
			if (channel == null || !channel.isOpen()) {
				channel = SocketChannel.open();
				channel.configureBlocking(false);
				
				InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
				channel.socket().setSoTimeout((int) getTimeout());
				// On a non-blocking channel connect usually returns at once; finishConnect reports
				// true once the connection is up and throws an IOException if it was refused,
				// which the outer catch handles.
				channel.connect(remoteAddr);
	
				boolean connected = channel.finishConnect();
				
				int loops = 0;
				// With the defaults of 30 attempts and 100 ms, finishConnect is called up to 31
				// times over about 3000 ms of sleeping; with 0 attempts only the first check is
				// made. An interrupted sleep just moves on to the next check.
				while(!connected && (loops < getLoopAttempts())) {
					loops++;
					SharedLogger.log(100, SharedLogger.getResource("CHANNEL_TRYING") + " address:" + getHost() + ":" + getPort() + "; attempt:" + loops);
					try {
						Thread.sleep(getLoopTimeout());
					} catch (InterruptedException e) {}
					connected = channel.finishConnect();
				} 
	
				// Still unconnected after the loop: the channel is closed so the next connect
				// opens a fresh one, and the elapsed time is logged before throwing.
				if (!channel.isConnected()) {
					// Unable to connect
					long endTime = Calendar.getInstance().getTimeInMillis();
					SharedLogger.log(4,
									  SharedLogger.getResource("CHANNEL_NOT_ABLE_TO_CONNECT") + "; address:"
														+ getHost() + ":" + getPort() + ":" + (endTime - startTime) + " ms");
					try { 
						disconnect(); 
					} catch (Throwable t) {
					}
					throw new IOException(SharedLogger.getResource("CHANNEL_NOT_ABLE_TO_CONNECT") + "; address:" + getHost() + ":" + getPort());
				}
				
				long endTime = Calendar.getInstance().getTimeInMillis();
				SharedLogger.log(4,
								  SharedLogger.getResource("CHANNEL_OPENED") + "; address:"
													+ getHost() + ":" + getPort() + "; time:" + (endTime - startTime) + " ms");
			}

		} catch (IOException e) {
			// Each failure closes the channel before rethrowing; throwables that are not
			// IOExceptions are wrapped in one carrying their text.
			disconnect();
			SharedLogger.log(1, e.getMessage());
			throw e;
		} catch (Throwable e) {
			disconnect();
			SharedLogger.log(1, 
							(e.getMessage() != null ? e.getMessage() : "."));
			throw new IOException(e.toString());
		}
	}

	/** Disconnect channel */
	public void disconnect() throws IOException {
		// The field keeps the closed channel rather than becoming null; isConnected then reports
		// false and connect sees it is not open and opens a new one.
		if (channel != null) {
			channel.close();
			SharedLogger.log(4, SharedLogger.getResource("CHANNEL_CLOSED"));
		}
	}

	// PUBLIC METHODS
	public SocketChannel getChannel() {
		return this.channel;
	}

	public DataInputStream getInput() {
		return null;
	}

	public DataOutputStream getOutput() {
		return null;
	}

	public boolean isConnected() {
		// False before the first connect, when no channel exists yet.
		if (channel == null) {
			return false;
		}
		return channel.isConnected();
	}

	/** Return channel host */
	public String getHost() {
		return this.host;
	}

	/** Return channel port */
	public int getPort() {
		return this.port;
	}

	/** Set channel host */
	public void setHost(String s) {
		this.host = s;
	}

	/** Set channel port */
	public void setPort(int i) {
		this.port = i;
	}

	/** Return channel timeout */
	public long getTimeout() {
		return timeout;
	}

	/** Set channel timeout */
	public void setTimeout(long l) {
		this.timeout = l;
	}

	/** Get loop attempts */
	public long getLoopAttempts() {
		return loopAttempts;
	}

	/** Get loop timeout */
	public long getLoopTimeout() {
		return loopTimeout;
	}

	/** Set loop attempts */
	public void setLoopAttempts(long l) {
		loopAttempts = l;
	}

	/** Set loop timeout */
	public void setLoopTimeout(long l) {
		loopTimeout = l;
	}
}
