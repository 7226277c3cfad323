/*
 * Wraps a blocking java.net.Socket as a Channel. Host and port are set first; connect then opens
 * the socket, unless setSocket already supplied one, configures it and builds buffered data
 * streams. disconnect closes the streams and the socket and clears the connected flag, so connect
 * can run again. The loop attempt and loop timeout settings are not used by this class.
 */
package net.rim.ippp.channel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Implements simple TCP connection
 */
public class TcpConnection implements Channel {

	public Socket socket;
	public DataInputStream input;
	public DataOutputStream output;
	public boolean connected;
	public String host;
	public int port;
	/**
	 * Read timeout in milliseconds, handed to setSoTimeout in connect; the default 0 means reads
	 * block with no time limit, and the cast to int there truncates values beyond the int range.
	 */
	private long timeout = 0L;

	public TcpConnection() {
		this.input = null;
		this.output = null;
	}

	public String getProtocolName() {
		return "tcp";
	}

	public boolean isNonBlocking() {
		return false;
	}
	public void describe(PaneLogAttribute s) {
		
		s.append("PROTOCOL:", getProtocolName());
		s.append("PARAMETERS", "["+getHost() + ':' + getPort()+ "]");
		
	}

	/** Set channel socket */
	public void setSocket(Object s) throws IOException {
		try {
			// An argument that is not a Socket makes the cast throw ClassCastException, which is
			// rethrown as an IOException carrying its text; null is accepted and simply makes
			// connect open its own socket.
			this.socket = (Socket) s;
		} catch (Throwable e) {
			IOException e2 = new IOException(e.toString());
			throw e2;
		}
	}

	// ### Connection management function ###
	public void connect() throws IOException {
		// The connected flag is only set by connect and cleared by disconnect, so a second connect
		// without a disconnect in between fails here.
		if (isConnected()) {
			throw new IOException(SharedLogger.getResource("ALREADY_CONNECTED_2"));
		}
		try {
			// A socket supplied through setSocket is reused as is; otherwise the Socket
			// constructor resolves the host and connects, blocking until it succeeds or fails.
			if (socket == null)
				socket = new Socket(host, port);

			socket.setTcpNoDelay(false);
			socket.setSoTimeout((int)getTimeout());
			socket.setKeepAlive(true);

			// Both streams are buffered, so callers must flush the output stream before written
			// bytes reach the socket.
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

			setConnected(true);
		} catch (IOException e) {
			e.fillInStackTrace();
			throw e;
		} catch (Throwable e) {
			IOException e2 = new IOException(e.toString());
			throw e2;
		}
	}

	/**
	 * Each resource is nulled after closing, so a repeated call only clears the flag again.
	 */
	public synchronized void disconnect() throws IOException {
		if (input != null) {
			input.close();
			input = null;
		}
		if (output != null) {
			output.close();
			output =null;
		}
		if (socket != null) {
			socket.close();
			socket =null;
		}
		setConnected(false);
	}

	public DataInputStream getInput() {
		return this.input;
	}

	public DataOutputStream getOutput() {
		return this.output;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;

	}

	public String toString() {
		PaneLogAttribute s = new PaneLogAttribute();
		describe(s);
		return s.toString();

	}

	/** Returns channel host */
	public String getHost() {
		return host;
	}

	/** Return channel port */
	public int getPort() {
		return port;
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
		// Always 0, and the matching setters ignore their values, because a blocking socket
		// connect has no retry loop.
		return 0;
	}

	/** Get loop timeout */
	public long getLoopTimeout() {
		return 0;
	}

	/** Set loop attempts */
	public void setLoopAttempts(long l) {
	}

	/** Set loop timeout */
	public void setLoopTimeout(long l) {
	}
};
