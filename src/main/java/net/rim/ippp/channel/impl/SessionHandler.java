/*
 * Contract between ReadSelectorThread and one connection's session: the thread stores the
 * selection key and ready flag, delivers received bytes through forward, and calls close on end of
 * stream or error.
 */
package net.rim.ippp.channel.impl;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public interface SessionHandler {
	
	public void forward(byte data[]) throws  IOException;
	public void send(byte data[]) throws IOException;
	public String getHost();
	public int getPort();
	public void setKey(SelectionKey key);
	public SelectionKey getKey();
	public boolean isReady();
	public void setReady(boolean ready);
	public SocketChannel getChannel();
	public void close() throws IOException;
	public String getName();

}
