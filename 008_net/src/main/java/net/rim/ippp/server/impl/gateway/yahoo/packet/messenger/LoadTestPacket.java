package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.im.connection.BaseConnection;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.channel.Channel;
import net.rim.ippp.channel.ChannelFactory;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Class representing a packet received by the proxy for the Yahoo protocol
 */
public class LoadTestPacket extends DevicePacket {

	private String userName;

	private Channel session2;

	/** Default constructor */
	public LoadTestPacket() {
		setType('\u2005');
	}

	/**
	 * connect must have run first, because getSession2 is null until then.
	 */
	public void fillLogAttributes(String application, PaneLogAttribute logAttributes) {
		super.fillLogAttribute(application, logAttributes, 0);
		logAttributes.append(LogKeys.connectionHandler, getUserName());
		getSession2().logTo(logAttributes);
	}

	public String getOpcodeName() {
		return "OPCODE_LOAD_TEST";
	}

	/* (non-Javadoc)
	* @see net.rim.ippp.packet.DevicePacket#recordStatistics()
	*/
	public void recordStatistics() {

		super.recordStatistics();
		Hashtable connectionPool = YahooSharedData.getConnections();
		BaseConnection connection = null;
		try {
			// Runs before the pool check, so a channel is created even when the device already has
			// a connection.
			connect();// sets the user name and session
			//	 if there is no existing connection
			if (!connectionPool.containsKey(getDeviceId())) {
				connection = new YahooConnection(getDeviceId());
				connection.init(getDeviceId(), getUserName(), getSession2());
				connection.connect();
				connection.write2(toBytes());
				YahooSharedData.addConnection(deviceId, connection);
			} else {
				StringBuffer errorBuffer = new StringBuffer();
				errorBuffer.append(ProxyLog.localize("OPEN_EXISTING_CONNECTION") + " ");
				errorBuffer.append(getDeviceId());
			}
		} catch (Throwable e) {

			// Generate error on MDS
			try {
				// Any failure sends an error to the device. It also stops a connection built in
				// this call and marks the resolver unresolved so it resolves again.
				new MdsMessagePacket(deviceId, e, true).send();
				if (connection != null) {
					connection.stop();
				}
				// reset the resolver on error
				if (YahooSharedData.getResolver() != null) {
					YahooSharedData.getResolver().setResolved(false);
				}
			} catch (IOException e2) {
				ProxyLog.log(4, e2);
			}
		}
	}

	public String getUserName() {
		return this.userName;
	}

	public Channel getSession2() {
		return this.session2;
	}

	public void send() {

		Channel session = null;
		try {
			// The size is checked before validity, so an oversized packet is reported by its byte
			// count.
			if ((data != null) && (data.length > YahooSharedData.maxPacketBytes)) {
				String additionalErr = "; Oversized packet " + data.length;
				throw new IOException(ProxyLog.localize("NUM_OF_BYTES_EXCEEDED") + additionalErr);
			}

			if (!isValid()) {
				String additionalErr = "";
				if (data != null) {
					additionalErr = "; packet.header.length: " + (int) headerLength + "; data.length: " + data.length;
				} else {
					additionalErr = "; packet.header.length: " + (int) headerLength + "; data is null";
				}
				throw new IOException(ProxyLog.localize("INVALID_YAHOO_PACKET") + additionalErr);
			}
			if (YahooSharedData.isVerbose() && (data != null) && (data.length > 0)) {

				this.logAttribute.reset();
				logAttribute.append(LogKeys.logPacket, new String(data, 0, data.length));
				ProxyLog.log(4, logAttribute);
			}

			// This method only validates, logs and counts. It writes nothing to a channel.
			StatisticsLogger.increment("ImDeviceConnectionPacketCount");

		} catch (IOException e) {

			// Failures are logged as dropped and not rethrown. Clearing afterwards keeps these
			// entries out of later logs.
			this.logAttribute.reset();
			fillLogAttribute(LogKeys.dropped, logAttribute, 0);
			if (e.getMessage() != null) {
				logAttribute.append(LogKeys.errorMsg, e.getMessage());
			}
			ProxyLog.log(4, logAttribute);
			this.logAttribute.reset();
		}

	}

	public void connect() throws IOException {
		Channel session = null;
		/* Try to create a session with a server */
		try {
			session = ChannelFactory.create(YahooSharedData.tcpChannelName, YahooSharedData.simbaHost,
					YahooSharedData.simbaPort);

			// get username
			setUserName(session.getProtocol());
			setSession(session);

		} catch (Exception e) {
			ProxyLog.log(e.getMessage());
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
	public void setSession(Channel session2) {
		this.session2 = session2;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.write(magicBytes);
		out.write(versionBytes);
		out.writeChar(0);
		// The body length is cast to char, so bodies over 65535 bytes wrap.
		out.writeChar((char) getData().length);
		out.writeChar(8197);
		out.writeInt(0);
		// Default to an empty footer.
		if (footer == null) {
			footer = new byte[4];
			footer[0] = 0;
			footer[1] = 0;
			footer[2] = 0;
			footer[3] = 0;
		}
		out.write(footer);
		out.write(getData());
	}
}
