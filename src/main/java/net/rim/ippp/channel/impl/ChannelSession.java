/*
 * Adapts a SocketChannelBinding to SessionHandler so a ReadSelectorThread can move bytes for one
 * connection. Bytes read from the socket arrive in forward, which writes them into a pipe whose
 * reading end is the PipedInputStream given to the constructor, so a consumer thread reads them
 * from that stream. send writes outbound bytes straight to the non-blocking channel. The selector
 * thread stores the selection key and the ready flag when it registers the session.
 */
package net.rim.ippp.channel.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class ChannelSession implements SessionHandler {
	
	public OutputStream output;
	public PipedInputStream input;
	public SocketChannelBinding tcpChannel;
	public boolean ready;
	public String name;
	public SelectionKey key = null;
	
	// #############################
	// ### Constructors
	// #############################
	/**
	 * Basic Constructor
	 */
	public ChannelSession() {
		this.output = null;
		this.name = 	null;
		this.tcpChannel = null;
	}

	public ChannelSession(SocketChannelBinding tcpchl, PipedInputStream pipeis, String host) {
		tcpChannel = tcpchl;
		name = host;
		this.input = pipeis;

		try {
			// If connecting the pipe fails, the exception is swallowed and output stays null, so
			// forward then does nothing.
			this.output = new PipedOutputStream(pipeis);
		} catch (IOException ioe) {
		}
	}

	/**
	 * Writes data into the pipe connected to the input stream.
	 * 
	 * @param data
	 */
	public void forward(byte[] data) throws IOException {
		// A PipedOutputStream write waits while the pipe buffer is full, so a slow reader stalls
		// whichever thread calls forward.
		if (output != null) {
			output.write(data);
			output.flush();
		}
	}
	
	/**
	 * Writes all data to the channel, sleeping between partial writes.
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void send(byte[] data) throws IOException {
		// A non-blocking write may accept only part of the buffer, so the loop subtracts each
		// write's count and sleeps 100 ms before retrying; for 10000 bytes with a first write of
		// 8192, length drops to 1808 and the rest goes after one sleep.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		int length = data.length;
		while (length > 0) {
			length -= getChannel().write(buffer);
			if (length != 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	public void setKey(SelectionKey key) {
		this.key = key;
	}

	public SelectionKey getKey() {
		return key;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Closing the writing end lets the reader see end of stream once it has drained the buffered
	 * bytes.
	 */
	public void close() {

		try {
			if (output != null)
				output.close();
			if (input != null)
				input.close();
		} catch (IOException ioe) {
			// Ignore
		}
	}
	
	public String getHost() {
		return tcpChannel.getHost();
	}
	
	public int getPort() {
		return tcpChannel.getPort();
	}

	public SocketChannel getChannel() {
		return tcpChannel.getChannel();
	}
	
	public String getName() {
		// Falls back to "unknown" so log messages built from the name never show null.
		return name == null ? "unknown" : name;
	}

}
