/*
 * Builds a load-test packet that, when sent down, opens a transport session to the configured load
 * host and port, wraps it in a new pooled connection keyed by the device identification string,
 * and writes its own serialized bytes there. connect must run before the connection is
 * initialized, because it stores the user name and session that initialize reads. Any failure on
 * the way down sends an error packet up, disconnects a connection made in that call and stops the
 * shared load tester. sendUp only validates, logs and counts the packet.
 */
package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooError;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.TransportConnection;
import net.rim.utility.transport.tcp.TransportConnectionFactory;
import net.rim.shared.service.log.LogService;

/**
 * Class representing a packet received by the proxy for the Yahoo protocol
 */
public class LoadTestPacket extends YahooPacket {

	private String userName;

	private TransportConnection session2;

	/** Default constructor */
	public LoadTestPacket() {
		setOpcode('\u2005');
	}

	public void fillLogAttributes(String application, PaneLogAttribute logAttributes) {
		super.appendLogAttributes(application, logAttributes, 0);
		logAttributes.append(YahooLogConstants.Attribute_CONNECTIONHANDLER, getUserName());
		// getSession2 stays null until connect has run, so calling this earlier throws a
		// NullPointerException.
		getSession2().appendLogAttributes(logAttributes);
	}

	public String getName() {
		return "OPCODE_LOAD_TEST";
	}

	/* (non-Javadoc)
	* @see net.rim.protocol.yahoo.packet.YahooPacket#sendDown()
	*/
	public void sendDown() {

		super.sendDown();
		Hashtable connectionPool = YahooSharedData.getConnections();
		YahooConnection connection = null;
		try {
			connect();// sets the user name and session
			//	 if there is no existing connection
			if (!connectionPool.containsKey(getDeviceIdentificationString())) {
				connection = new YahooConnection(getDeviceIdentificationString());
				connection.initialize(getDeviceIdentificationString(), getUserName(), getSession2());
				connection.connect();
				connection.write(toByteArray());
				// The connection joins the shared pool only after connect and the first write
				// succeed, so a failure in either leaves the pool unchanged.
				YahooSharedData.addConnection(deviceIdentificationString, connection);
			} else {
				StringBuffer errorBuffer = new StringBuffer();
				errorBuffer.append(YahooLogger.getResource("OPEN_EXISTING_CONNECTION") + " ");
				errorBuffer.append(getDeviceIdentificationString());
			}
		} catch (Throwable e) {

			// Generate error on MDS
			try {
				// Any failure sends an error to the device. It also stops a connection built in
				// this call and stops the load tester.
				YahooError error = new YahooError(deviceIdentificationString, e, true);
				error.setLowerLayerId(getLowerLayerId());
				error.sendUp();
				if (connection != null) {
					connection.disconnect();
				}
				// stop the load tester on error
				if (YahooSharedData.getLoadTester() != null) {
					YahooSharedData.getLoadTester().setRunning(false);
				}
			} catch (IOException e2) {
				YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e2);
			}
		}
	}

	public String getUserName() {
		return this.userName;
	}

	public TransportConnection getSession2() {
		return this.session2;
	}

	public void sendUp() {

		TransportConnection session = null;
		try {
			// Both the size check and the validity check end in the catch below, which logs the
			// packet as dropped instead of rethrowing.
			if ((data != null) && (data.length > YahooSharedData.PACKET_SIZE)) {
				throw new IOException(YahooLogger.getResource("NUM_OF_BYTES_EXCEEDED") + "; Oversized packet " + data.length);
			}

			if (!isValid()) {
				String additionalErr = "";
				if (data != null) {
					// The header length is cast to int so it prints as a number rather than as a
					// char.
					additionalErr = "; packet.header.length: " + (int) length + "; data.length: " + data.length;
				} else {
					additionalErr = "; packet.header.length: " + (int) length + "; data is null";
				}
				throw new IOException(YahooLogger.getResource("INVALID_YAHOO_PACKET") + additionalErr);
			}
			if (YahooSharedData.isPacketLogging() && (data != null) && (data.length > 0)) {

				this.paneLogAttribute.reset();
				// The data bytes are decoded with the platform default charset for the log entry.
				paneLogAttribute.append(YahooLogConstants.Attribute_LOGPACKET, new String(data, 0, data.length));
				YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
			}

			// The counter only moves when the packet passed both checks.
			StatisticsLogger.increment("ImDeviceConnectionPacketCount");

		} catch (IOException e) {

			// The shared attribute is reset before and after use so no stale entries leak into
			// other log calls.
			this.paneLogAttribute.reset();
			appendLogAttributes(YahooLogConstants.Value_Dropped, paneLogAttribute, 0);
			if (e.getMessage() != null) {
				paneLogAttribute.append(YahooLogConstants.Attribute_ERRORMSG, e.getMessage());
			}
			YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
			this.paneLogAttribute.reset();
		}

	}

	public void connect() throws IOException {
		TransportConnection session = null;
		/* Try to create a session with a server */
		try {
			// Each call opens a fresh session, and the session's type string is what becomes the
			// user name.
			session = TransportConnectionFactory.create(YahooSharedData.YAHOO_CONNECTION_TYPE, YahooSharedData.loadHost,
					YahooSharedData.loadPort);

			// get username
			setUserName(session.getType());
			setSession(session);

		} catch (Exception e) {
			YahooLogger.log(e.getMessage());
			// Rethrowing as IOException lets the catch in sendDown send the error up and stop the
			// load tester.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param session2
	 */
	public void setSession(TransportConnection session2) {
		this.session2 = session2;
	}

	public void writeToStream(DataOutputStream out) throws IOException {
		out.write(YAHOO_HEADER);
		out.write(YAHOO_PROTOCOL_VERSION);
		// After the header and version bytes come two zero bytes, the two-byte data length, the
		// two-byte opcode and four zero bytes; 10 bytes of data give a length field of 0x000A.
		out.writeChar(0);
		out.writeChar((char) getData().length);
		out.writeChar(OPCODE_LOAD_TEST);
		out.writeInt(0);
		// Default to an empty footer.
		if (sessionID == null) {
			sessionID = new byte[4];
			sessionID[0] = 0;
			sessionID[1] = 0;
			sessionID[2] = 0;
			sessionID[3] = 0;
		}
		out.write(sessionID);
		out.write(getData());
	}
}
