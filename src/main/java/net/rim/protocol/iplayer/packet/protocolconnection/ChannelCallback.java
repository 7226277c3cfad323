/*
 * Contract for an endpoint driven through a java.nio SocketChannel. Implementers move byte arrays
 * to and from the channel, report the peer's host and port and a device identification string,
 * hold their SelectionKey and a registered flag, and close themselves through closeCallback.
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public interface ChannelCallback
{

	public void writeToChannel(byte[] data) throws IOException;

	public void readFromChannel(byte[] data) throws IOException;

	public int getPort();

	public String getHostAddress();

	public void setKey(SelectionKey key);

	public SelectionKey getKey();

	/**
	 * Reports only what was last passed to setRegistered.
	 */
	public boolean isRegistered();

	public void setRegistered(boolean registered);

	public SocketChannel getChannel();

	public void closeCallback() throws IOException;
	
	public String getDeviceIdentificationString();

}
