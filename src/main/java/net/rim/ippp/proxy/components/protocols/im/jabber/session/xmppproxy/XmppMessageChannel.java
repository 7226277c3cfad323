/*
 * Opens a socket to the XMPP server in the constructor, blocking until it connects, and sends raw
 * message bytes over it. Before sending, it builds a copy of the XML with any body replaced by a
 * DigestUtil.sha1Hex digest and logs a direction header. The socket callbacks only print their own
 * name to standard output.
 */
package net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.ippp.jabber.session.DigestUtil;
import net.rim.ippp.jabber.session.MessageChannel;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.transport.socket.SocketConnection2;
import net.rim.ippp.transport.socket.SocketListener;

/**
 * Sends raw messages to the XMPP server over a socket connection.
 */
public class XmppMessageChannel implements MessageChannel, SocketListener {

	private SocketConnection2 connection;
	/**
	 * Static, recompiled by every constructor, and compiled only after the connection wait
	 * succeeds; sendBytes reads them.
	 */
	private static Pattern bodyPattern = null;
	private static Pattern passwordPattern = null;
	
	public XmppMessageChannel(String host, int port) {
		try {
			connection = new SocketConnection2(new InetSocketAddress(host, port), new XmppDecoder(), this, false);
			waitForConnection();
			
			// Without DOTALL, .* stops at line ends, and because it is greedy it spans from the
			// first opening tag to the last closing tag on the same line.
			bodyPattern = Pattern.compile("<body>.*</body>");
			passwordPattern = Pattern.compile("<ns2:password>.*</ns2:password>");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void messageCallback(byte[] msg) {
		
	}

	public void sendBytes(byte[] msg) throws IOException {
		// Null or empty input is ignored; an unconnected socket raises IOException before anything
		// is logged.
		if (msg != null && msg.length > 0) {
			if (connection == null || !connection.isConnected())
				throw new IOException("Connection not open");
			String xml = new String(msg, "UTF-8");
			String quietedMessage = null;
			
			/*
			 * Replace the message body with its digest.
			 */
			Matcher matcher = bodyPattern.matcher(xml);
			if (matcher.find()) {
				String body = matcher.group();
				StringBuilder builder = new StringBuilder();
				builder.append(xml.substring(0, matcher.start()));
				builder.append("<body>...");
				// Strips the tags, so <body>hi</body> becomes hi, and the copy reads
				// <body>...digest of hi...</body> with the surrounding text kept.
				body = body.substring("<body>".length(), body.length() - "</body>".length());
				builder.append(DigestUtil.sha1Hex(body));
				builder.append("...</body>");
				builder.append(xml.substring(matcher.end()));
				quietedMessage = builder.toString();

			} else {
				quietedMessage = xml;
			}

			matcher = passwordPattern.matcher(quietedMessage);
			/*
			 * Log the outgoing message.
			 */
			StringBuilder builder = new StringBuilder();
			builder.append("IM Proxy -> XMPP server");
			builder.append("\n[");
			builder.append("]");
			LogUtil.logMessage(4, builder.toString());
			
			// The socket always receives the original bytes; the digest copy never leaves this
			// method.
			connection.send(ByteBuffer.wrap(msg));
		}

	}
	

	///////////////////////////////////////////////
	private void waitForConnection() throws IOException {
		// Checks up to 100 times, 200 ms apart, so it gives up after about 20 seconds; interrupts
		// are swallowed and the loop goes on. On failure it disconnects before throwing.
		for (int retries = 0; retries < 100; retries++) {
			if (connection.isConnected())
				break;

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}
		}
		if (!connection.isConnected()) {
			connection.disconnect();
			throw new IOException("Cannot connect to server");
		}
		
		System.out.println("connected to server");
	}
	///////////////////////////////////////////////
	
	///////////////////////////////////////////////
	public void packetArrived(SocketConnection2 connection, Object packet) {
		System.out.println("packetArrived");
	}

	public void packetSent(SocketConnection2 connection, ByteBuffer packet) {
		System.out.println("packetSent");
	}

	public void socketException(SocketConnection2 sessionIt, Exception e) {
		System.out.println("socketException");
	}

	public void socketDisconnected(SocketConnection2 connection) {
		System.out.println("socketDisconnected");		
	}

	public void socketConnected(SocketConnection2 connection) {
		System.out.println("socketConnected");		
	}
///////////////////////////////////////////////
}
