/*
 * Serves one LDAP request on a proxied connection. setup stores the connection and sets its
 * timeout from timeoutMillis. run2 then reads a URI followed by tagged fields until a read fails,
 * and passes the URI, credentials and hash list to LdapQuery.processQuery, which writes the whole
 * response to the connection's output.
 */
package net.rim.ippp.ldap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.app.service.gateway.core.protocol2.context.ConnectionContext;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.ConnectionHandler;
import net.rim.ippp.stream.Connection2;

/**
 * Reads an LDAP query request from the connection and answers it.
 */
public class LdapHandler implements ConnectionHandler {

	private static long timeoutMillis = 50;
	private Connection2 connection;
	private Thread workerThread;

	/**
	 * Each known tag is followed by one modified UTF-8 string; any other tag is followed by an
	 * unsigned 16-bit length and that many bytes, which are skipped.
	 */
	private static final byte TAG_USERNAME = 1;
	private static final byte TAG_PASSWORD = 2;
	private static final byte TAG_ATTRIBUTE = 3;

	public void setup(Connection2 conn, ConnectionContext context, ServerContext server) {
		this.connection = conn;
		connection.setTimeout(timeoutMillis);
	} // setup()

	public void run2() throws IOException {
		workerThread = Thread.currentThread();

		DataInputStream input = this.connection.getDataInput();
		DataOutputStream output = this.connection.getDataOutput();

		String uri;

		try {
			// If the URI cannot be read, nothing is written back and the handler ends.
			uri = input.readUTF();
		} catch (IOException ex) {
			System.out.println("problems reading URI");
			return;
		} // try-catch

		// Empty defaults mean no device credentials, which LdapQuery treats as an anonymous bind.
		String username = "";
		String password = "";
		Vector hashedAttributes = new Vector();

		try {
			while (true) {
				byte tag = input.readByte();

				switch (tag) {
				case TAG_USERNAME:
					username = input.readUTF();
					break;
				case TAG_PASSWORD:
					password = input.readUTF();
					break;
				case TAG_ATTRIBUTE:
					// Lower-cased so that LdapQuery can match attribute ids without regard to
					// case.
					hashedAttributes.addElement(input.readUTF().toLowerCase());
					break;
				default:
					int length = input.readUnsignedShort();
					input.skip(length);
					break;
				} // switch
			} // while
		} catch (IOException ex) {
			// the tag list ends when reading fails
			LdapQuery.processQuery(uri, username, password, hashedAttributes, output);

			try {
				input.close();
			} catch (Throwable t) {
				ProxyLogger.logStackTraceOfThrowable(4, t);
			} // try-catch
		} // try-catch
	} // run2

	synchronized public void close() throws IOException {
	} // close

} // LdapHandler
