/*
 * Hands out SSL sockets from the platform's default SSL socket factory, which a static initializer
 * looks up once. If that lookup throws, the error is kept, and every createSocket call then fails
 * with an IOException that carries it as the cause. Otherwise each overload passes its arguments
 * straight to the shared factory.
 */
package net.rim.web.retrieval.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;


import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Protocol socket factory whose SSL sockets validate the certificate presented to them by
 * the server against the platform's default trust store.
 */
public class SSLTrustAllProtocolSocketFactory
	implements SecureProtocolSocketFactory {

	private static final SSLSocketFactory sslSocketFactory;
	private static final Throwable initError;

	static {
		SSLSocketFactory factory = null;
		Throwable error = new IOException("Failed to initialize X509 trust manager");
		try {
			factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			error = null;
		} catch (Throwable e) {
			error = e;
		} finally {
			// Assigning in finally gives both final fields exactly one value on either path; after
			// a failure the factory stays null.
			sslSocketFactory = factory;
			initError = error;
		}
	}

	public Socket createSocket(
		String host,
		int port,
		InetAddress clientHost,
		int clientPort)
		throws IOException {
		return this.getSSLSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return this.getSSLSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(
		Socket socket,
		String host,
		int port,
		boolean autoClose)
		throws IOException {
			return this.getSSLSocketFactory().createSocket(
			socket,
			host,
			port,
			autoClose);
	}

	public Socket createSocket(
		String host,
		int port,
		InetAddress localAddress,
		int localPort,
		HttpConnectionParams params) throws IOException {
		// Only the connection timeout in params is applied to the new socket.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		// A timeout of zero, which includes a null params, means no connect limit, so the
		// factory's own connecting overload is used.
		if (timeout == 0) {
			return this.getSSLSocketFactory().createSocket(host, port, localAddress, localPort);
		}
		// The socket is created unconnected, bound locally, then connected, so that connect can
		// give up after the timeout in milliseconds.
		Socket socket = this.getSSLSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	private SSLSocketFactory getSSLSocketFactory() throws IOException {
		SSLSocketFactory factory = SSLTrustAllProtocolSocketFactory.sslSocketFactory;
		if (factory == null) {
			throw new IOException("Failed to initialize SSL socket factory", SSLTrustAllProtocolSocketFactory.initError);
		}
		return factory;
	}
}
