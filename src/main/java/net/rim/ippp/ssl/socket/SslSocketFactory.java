/*
 * Supplies Apache HttpClient with SSL sockets built from the SSLContext that SslContextManager
 * hands back, asking the manager again on every call. Each createSocket overload delegates to that
 * context's socket factory. The overload taking HttpConnectionParams then applies linger, buffer
 * sizes, read timeout and the TCP no-delay setting to the connected socket.
 */
package net.rim.ippp.ssl.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

import net.rim.ippp.security.SslContextException;
import net.rim.ippp.security.SslContextManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class SslSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * A context is fetched for every socket. SslContextException becomes an IOException that keeps
	 * only its message.
	 */
	private SSLContext createSslContext() throws IOException {
		try {
			return SslContextManager.getInstance().getSslContext();

		} catch (SslContextException ex) {
			IOException exc = new IOException(ex.getMessage());
			throw exc;
		}
	}
	
	/**
	 * clientHost and clientPort bind the local end of the new connection.
	 */
	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException, UnknownHostException {
		return createSslContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return createSslContext().getSocketFactory().createSocket(host, port);
	}

	/**
	 * Layers SSL over an already connected socket; autoClose decides whether closing the SSL
	 * socket also closes the one beneath it.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		return createSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
	
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {

		// This call connects the socket; the parameters below are applied afterwards.
		Socket s = createSslContext().getSocketFactory().createSocket(host, port, localAddress, localPort);

		// Linger is enabled only for positive values; zero or negative leaves the socket default.
		if (params.getLinger() > 0) {
			s.setSoLinger(true, params.getLinger());
		}
		// Buffer sizes follow the same rule: only positive values override the socket default.
		if (params.getReceiveBufferSize() > 0) {
			s.setReceiveBufferSize(params.getReceiveBufferSize());
		}
		if (params.getSendBufferSize() > 0) {
			s.setSendBufferSize(params.getSendBufferSize());
		}
		// Applied unconditionally, so a zero timeout from params makes reads block without limit.
		s.setSoTimeout(params.getSoTimeout());
		s.setTcpNoDelay(params.getTcpNoDelay());
		return s;
	}
	
}
