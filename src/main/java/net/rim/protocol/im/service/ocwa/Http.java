/*
 * Sends HTTP/1.1 request heads over an SSLClientSocket and hands each decoded response to a
 * callback. The constructor opens the socket with an OCWAProtocolDecoder and blocks in connect
 * until the socket is established. doMethod writes a request, and packetArrived or socketException
 * later passes the callback a response or null. secureConnection upgrades the channel in place and
 * records this in useSSL.
 */
package net.rim.protocol.im.service.ocwa;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.utility.transport.ssl.SSLClientSocket;
import net.rim.utility.transport.ssl.SSLClientSocketListener;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public final class Http implements SSLClientSocketListener {

	private SSLClientSocket sslClient;

	private HttpResponseCallback callback;

	private boolean useSSL = false;

	public Http(String host, int port, boolean useSSL,
			HttpResponseCallback callback) throws IOException {
		this.callback = callback;
		this.useSSL = useSSL;
		sslClient = new SSLClientSocket(new InetSocketAddress(host, port),
				new OCWAProtocolDecoder(), this, useSSL);
		connect();
	}

	/**
	 * Polls up to 100 times, 200 ms apart (about 20 seconds), then closes the socket and throws,
	 * which makes the constructor fail. An interrupted sleep is swallowed and still counts as one
	 * try.
	 */
	private void connect() throws IOException {
		int connectTry = 0;
		while (connectTry < 100 && !sslClient.getEstablished()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {

			}
			connectTry++;
		}
		if (!sslClient.getEstablished()) {
			sslClient.close();
			throw new IOException("Cannot connect to server");
		}
	}

	private void write(byte[] bytes) throws IOException {
		if (null != sslClient && sslClient.getEstablished()) {
			sslClient.sendPacket(ByteBuffer.wrap(bytes));
		} else {
			throw new IOException("Connection not open");
		}
	}

	/**
	 * Writes only the request line, the headers and a blank line; no body is sent. For example,
	 * doMethod("get","srv","/x",null) writes "GET /x HTTP/1.1\r\nHost: srv\r\nConnection:
	 * keep-alive\r\n\r\n". Synchronized, so concurrent requests are written one after another.
	 */
	public final synchronized void doMethod(String method, String server,
			String uri, Map<String, String> headers) throws IOException {
		final CharSequence CRLF = "\r\n";
		StringBuilder sb = new StringBuilder(method.toUpperCase())
				.append(' ');
		sb.append(uri).append(" HTTP/1.1").append(CRLF);
		sb.append("Host: ").append(server);
		sb.append(CRLF).append("Connection: keep-alive").append(CRLF);

		if (headers != null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> entries = null;
			Map.Entry<String, String> entry = null;
			entries = headers.entrySet().iterator();
			while (entries.hasNext()) {
				entry = entries.next();
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append(key).append(": ").append(value).append(CRLF);
			}
		}
		sb.append(CRLF);
		write(sb.toString().getBytes("UTF-8"));
	}

	public void packetArrived(SSLClientSocket sp, Object packet) {
		callback.httpResponse((HttpResponse) packet);
	}

	public void secureConnection() throws Exception {
		sslClient.secureChannel();
		useSSL = true;
	}

	public boolean isSecure() {
		return useSSL;
	}

	public void close() {
		sslClient.close();
	}

	public void packetSent(SSLClientSocket sp, ByteBuffer packet) {

	}

	public void socketConnected(SSLClientSocket sp) {

	}

	public void socketDisconnected(SSLClientSocket sp) {

	}

	/**
	 * Logs the exception and passes null to the callback, so callbacks must treat a null response
	 * as a failure.
	 */
	public void socketException(SSLClientSocket sp, Exception e) {
		IMLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
		callback.httpResponse(null);
	}

}
