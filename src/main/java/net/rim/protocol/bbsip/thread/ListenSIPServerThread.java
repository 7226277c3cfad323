/*
 * Runs a background thread that checks that a primary SIP server is alive with periodic UDP
 * OPTIONS requests, and passes the server's other datagrams on to an output stream. Each loop of
 * run first pings through findAndPingSIPServer if the ping interval has passed. It then waits up
 * to one interval on the shared datagram socket in ReadSocket, and finally writes the queued
 * parsed packets out in WriteToGMELayer. Server identity, ping times, active flags, health
 * counters and the socket itself come from BBSIPLayerSharedData. healthScores counts pings that
 * were sent and have not been answered yet. Initialize must run before the loop, because it
 * supplies the socket, buffer, queue and stream.
 */
package net.rim.protocol.bbsip.thread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import net.rim.protocol.bbsip.BBSIPLayerSharedData;
import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.protocol.bbsip.parsing.BBSIPPacketsQueue;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.SharedLogger;
import net.rim.utility.transport.tcp.TCPConnection;
import net.rim.shared.service.log.LogService;

/**
 * Each instance is meant to be started once as a thread; all of its fields are used only from that
 * thread after Initialize.
 */
public class ListenSIPServerThread extends Thread {
	/**
	 * Comes from BBSIPLayerSharedData, so the same socket may also be used outside this class;
	 * sends are serialized through socketLock.
	 */
	protected DatagramSocket socket = null;
	protected Object socketLock = null;
	protected int listenPort;

	protected BBSIPPacketsQueue packetsQueue = null;

	/**
	 * One receive buffer reused for every datagram, so each packet overwrites the previous one.
	 */
	protected byte buffer[] = null;

	protected ServiceToServiceFilterOutputStream gmeOutputStream = null;
	protected String primarySIPServerName = null;
	protected InetAddress sipServerAddress = null;
	protected int sipServerPort = 0;
	protected int gmePort = 0;

	/**
	 * Decides whether tcpSIPServer records its result in the primary or the secondary server
	 * state.
	 */
	protected boolean isPrimary = true;
	/**
	 * Milliseconds since the epoch of the last ping attempt; 0 makes the first isTimeToPing check
	 * true at once.
	 */
	protected long lastPingTime = 0;

	protected String gmePingMessage = null;
	protected String registerMessage = null;

	/**
	 * Incremented after each OPTIONS send that succeeds and reset to 0 when a matching 200 OK
	 * arrives, so it counts unanswered pings.
	 */
	protected int healthScores = 0;
	protected String CRLF;

	// SIP fields
	protected int cSeq;

	/**
	 * Cached dotted local IP used in the From, Via and Contact headers; null until it is resolved.
	 */
	protected String localAddress = null;

	/**
	 * Does no I/O; Initialize, called from run, overwrites these defaults on the new thread.
	 */
	public ListenSIPServerThread(String name) {
		super(name);
		socketLock = null;
		gmePort = 0;

		sipServerAddress = null;
		localAddress = null;
	}

	/**
	 * Pulls the shared socket, lock, stream and settings, and resets the ping state, so it must
	 * run before any ping or read.
	 */
	protected void Initialize() {
		socket = BBSIPLayerSharedData.getDGramSocket();
		socketLock = BBSIPLayerSharedData.getDGramSocketLock();
		
		packetsQueue = new BBSIPPacketsQueue();

		// Clamps the configured size to 5120..10240 bytes; for example, 4096 becomes 5120, 20000
		// becomes 10240 and 8000 stays 8000.
		int maxit = BBSIPLayerSharedData.getDataGramBufferSize();
		// buffer size min 5K max 10K
		if (maxit < 5120) {
			maxit = 5120;
		} else if (maxit > 10240) {
			maxit = 10240;
		}

		buffer = new byte[maxit];
		gmeOutputStream = BBSIPLayerSharedData.getGMEOutputStream();

		primarySIPServerName = null;
		sipServerPort = 0;
		isPrimary = true;
		lastPingTime = 0;

		gmePingMessage = null;
		CRLF = "\r\n";

		gmePingMessage = "BBSIP GMEPING" + CRLF + "FromAddress: from_Addr"
				+ CRLF + "ToAddress: to_Addr" + CRLF + "x-rim-bbsip-callid: "
				+ "U8" + CRLF + "x-rim-bbsip-uid: "
				+ "SIPCONNECTOR" + CRLF;

		registerMessage = "REGISTER sip:sip.example SIP/2.0" + CRLF
				+ "Call-Id: df5558603c46fef3c879606880cc3da0@10.251.73.109"
				+ CRLF + "CSeq: 3875 REGISTER" + CRLF
				+ "From: <sip:1000@sip.example>;tag=1151208588936712367" + CRLF
				+ "To: <sip:1000@sip.example" + CRLF
				+ "Via: SIP/2.0/UDP 10.251.73.109:506U;branch="
				+ "z9hG4bK8a6b9c5d1cc9e5f88b0cb7ac9daee0f4" + CRLF
				+ "Max-Forwards: 70" + CRLF
				+ "Route: <sip:10.251.75.206:506U;transport=udp>" + CRLF
				+ "Expires: 1200" + CRLF + "User-Agent: RIM BlackBerry" + CRLF
				+ "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, SUBSCRIBE, NOTIFY, REFER, UPDATE"
				+ CRLF + "Contact: <sip:1000@10.251.73.109:506U;transport=udp>"
				+ CRLF + "x-rim-bbsip-uid: U2" + CRLF + "Content-Length: 0"
				+ CRLF;

		listenPort = BBSIPLayerSharedData.getListenPort();

		// The first OPTIONS request carries CSeq 1; composeOptionsMsg advances it.
		cSeq = 1;

		// Resolves the local address early. A failure leaves it null, and composeOptionsMsg
		// retries.
		getLocalAddress();
	}

	protected void myLog(int level, String txt) {
		SharedLogger.log(level, txt);
	}

	/**
	 * Returns 8 when the configured name is null or the port is 0, 263 when name resolution fails,
	 * and 0 after caching the resolved address in sipServerAddress.
	 */
	protected int getPrimarySIPServer() {
		int error = 0;

		primarySIPServerName = BBSIPLayerSharedData.getPrimarySIPServerName();
		sipServerPort = BBSIPLayerSharedData.getPrimSIPSServerPort();

		if ((primarySIPServerName != null) && (sipServerPort != 0)) {
			myLog(LogService.LEVEL_DEBUG, "SIP Server name:"
					+ primarySIPServerName + " port:" + sipServerPort);
		} else {
			return 8;
		}

		try {
			sipServerAddress = InetAddress.getByName(primarySIPServerName);
		} catch (UnknownHostException ouh) {
			myLog(LogService.LEVEL_ERROR, "PingSIPServer - UnknownHostException:"
					+ ouh.getMessage());
			return 263;

		} catch (SecurityException os) {
			myLog(LogService.LEVEL_ERROR, "PingSIPServer - SecurityException:"
					+ os.getMessage());
			return 263;
		}

		return error;
	}

	/**
	 * Resolves the local host only while the cached value is null. On failure it logs, returns
	 * null and leaves the cache empty, so the next call tries again.
	 */
	protected String getLocalAddress() {
		if (localAddress == null) {
			try {
				localAddress = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException ouh) {
				myLog(
						4,
						"composeOptionsMsg-get local host name exception:"
								+ ouh.getMessage());
				return null;
			}
		}
		
		return localAddress;
	}

	/**
	 * Checks the server by opening and then closing a TCP connection within the ping timeout.
	 * Success marks the selected server active and resets its shared health counter; a connect
	 * failure marks it inactive and increments the counter. Returns 0 or 257, and a failed
	 * disconnect also yields 257 even though the state was already recorded as active.
	 */
	public int tcpSIPServer() {
		int error = 0;
		TCPConnection tcpClient = new TCPConnection();

		int pingTimeout = BBSIPLayerSharedData.getPingTimeout();

		// Connect
		tcpClient.setHostAddress(primarySIPServerName);
		tcpClient.setPortNumber(sipServerPort);
		tcpClient.setTimeOut(pingTimeout);

		// Stamped before connecting, so the next interval is measured from the start of this
		// attempt.
		lastPingTime = Calendar.getInstance().getTimeInMillis();

		try {
			tcpClient.connect();
		} catch (IOException oio) {
			myLog(LogService.LEVEL_ERROR, "tcpSIPServer Exception: "
					+ oio.getMessage());
			error = 257;
		}

		if (isPrimary) {
			BBSIPLayerSharedData.setPrimSIPSrvActiveState(error == 0);
			BBSIPLayerSharedData.setLastPingtimePrim(lastPingTime);
		} else {
			BBSIPLayerSharedData.setSecondSIPSrvActiveState(error == 0);
			BBSIPLayerSharedData.setLastPingtimeSecond(lastPingTime);
		}

		if (error == 0) {
			if (isPrimary) {
				BBSIPLayerSharedData.resetPrimHealthScores();
				myLog(LogService.LEVEL_INFO, "Primary SIP Server is active");
			} else {
				BBSIPLayerSharedData.resetSecondHealthScores();
				myLog(LogService.LEVEL_INFO, "Secondary SIP Server is active");
			}
		} else {
			if (isPrimary) {
				BBSIPLayerSharedData.IncrementPrimHealthScores();
				myLog(LogService.LEVEL_INFO, "Primary sip server is inactive");
			} else {
				BBSIPLayerSharedData.IncrementSecondHealthScores();
				myLog(LogService.LEVEL_INFO,
						"Secondary sip server is inactive");
			}
		}

		try {
			tcpClient.disconnect();
		} catch (IOException oio) {
			myLog(LogService.LEVEL_ERROR, "tcpSIPServer Exception: "
					+ oio.getMessage());
			error = 257;
		}

		tcpClient = null;

		return error;
	}

	/**
	 * Returns null without touching cSeq when the server name, port, resolved address or local
	 * address is missing. Otherwise it builds a complete request that ends with an empty line.
	 */
	protected String composeOptionsMsg() {
		String optMsg = null;

		if (primarySIPServerName == null) {
			myLog(LogService.LEVEL_DEBUG,
					"composeOptionsMsg- SIP Server host name is null");
			return optMsg;
		}

		if (sipServerPort == 0) {
			myLog(LogService.LEVEL_DEBUG, "composeOptionsMsg- SIP Server port:"
					+ sipServerPort + " is invalid");
			return optMsg;
		}

		if (sipServerAddress == null) {
			myLog(LogService.LEVEL_DEBUG,
					"composeOptionsMsg- SIP Server IP Address is null");
			return optMsg;
		}

		if (localAddress == null) {
			getLocalAddress();

			if (localAddress == null) {
				myLog(LogService.LEVEL_DEBUG,
						"composeOptionsMsg- Can not retrieve loal host IP Address");
				return optMsg;
			}
		}

		// The fixed Call-Id and the OPTIONS method in CSeq are exactly what CheckPingPacket looks
		// for to recognise the reply.
		optMsg = new String();
		// Request line
		optMsg += "OPTIONS sip:"
				+ sipServerAddress.getHostAddress()
				+ ";transport=udp SIP/2.0" + "\r\n";

		// Call ID Hdr
		optMsg += "Call-Id: 90s44i83p59c63o27n99n17e53c03t36o47r99\r\n";

		// CSeq Header
		optMsg += "CSeq: " + cSeq + " "
				+ "OPTIONS" + "\r\n";

		// from header
		optMsg += "From: <sip:" + localAddress
				+ ";transport=udp>;tag=99888111937568165" + "\r\n";

		// To header
		optMsg += "To: <sip:"
				+ sipServerAddress.getHostAddress()
				+ ";transport=udp>" + "\r\n";

		// Via header
		optMsg += "Via: SIP/2.0/UDP " + localAddress
				+ ":" + listenPort
				+ ";branch=z9hG4bK7f2fea6748287340236d6"
				+ "\r\n";

		// Accept Header
		optMsg += "Accept: application/sdp\r\n";

		// Contact header
		optMsg += "Contact: <sip:" + localAddress
				+ ":" + listenPort
				+ ";transport=udp>" + "\r\n";

		// Content Length Hdr
		optMsg += "Content-Length: 0\r\n";

		// End of message
		optMsg += "\r\n";

		// If cSeq was 7, this request says "CSeq: 7 OPTIONS" and the next one uses 8. The value
		// wraps to 1 on reaching Integer.MAX_VALUE, so the counter never overflows.
		cSeq++;
		if (cSeq == Integer.MAX_VALUE) { // reset
			cSeq = 1;
		}

		return optMsg;
	}

	/**
	 * Returns 8 when the socket, server name or port is missing, 9 when no request can be built,
	 * 257 when the send throws, and 0 after a send.
	 */
	public int PingSIPServer() {
		int error = 0;
		DatagramPacket SIPServerPacket = null;

		String live = null;
		int maxHealthPackets = 0;

		if (socket == null) {
			myLog(LogService.LEVEL_DEBUG, "PingSIPServer- socket is null");
			return 8;
		}

		if (primarySIPServerName == null) {
			myLog(LogService.LEVEL_DEBUG,
					"PingSIPServer- SIP Server name is null");
			return 8;
		}

		if (sipServerPort == 0) {
			myLog(LogService.LEVEL_DEBUG,
					"PingSIPServer- SIP Server port is zero");
			return 8;
		}

		// Check health
		if (healthScores > 0) {
			// The check runs before this send. With a maximum of 3, healthScores is 4 only after
			// four unanswered sends, so the fifth call marks the primary inactive. It stays
			// inactive until CheckPingPacket sees a reply.
			maxHealthPackets = BBSIPLayerSharedData.getMaxHealthScores();

			myLog(LogService.LEVEL_DEBUG, "PingSIPServer-Health Scores-Max:"
					+ maxHealthPackets + " current:" + healthScores);
			if (healthScores > maxHealthPackets) {
				myLog(LogService.LEVEL_DEBUG,
						"PingSIPServer- Missing GME Ping packets:"
								+ healthScores + " Max Allowable:"
								+ maxHealthPackets);
				BBSIPLayerSharedData.setPrimSIPSrvActiveState(false);

				myLog(LogService.LEVEL_DEBUG, "PingSIPServer- SIP Server:"
						+ primarySIPServerName + " is NOT active");
			}
		}

		myLog(LogService.LEVEL_INFO, "PingSIPServer- Send Ping packet to:"
				+ primarySIPServerName + " Port:" + sipServerPort);

		// Set before composing and sending, so a failed attempt still waits a full interval before
		// the next one.
		lastPingTime = Calendar.getInstance().getTimeInMillis();

		live = composeOptionsMsg();
		if (live == null) {
			myLog(LogService.LEVEL_ERROR,
					"PingSIPServer - Can not compose an OPTIONS msg");
			return 9;
		}

		SIPServerPacket = null;
		try {
			SIPServerPacket = new DatagramPacket(live.getBytes(), live.length(),
					sipServerAddress, sipServerPort);
			// The socket is shared, so a send holds socketLock.
			synchronized (socketLock) {
				socket.send(SIPServerPacket);
			}
			healthScores++;
		} catch (SocketException ose) {
			myLog(LogService.LEVEL_ERROR, "PingSIPServer - Socket Exception:"
					+ ose.getMessage());
			return 257;
		} catch (Exception o) {
			myLog(LogService.LEVEL_ERROR, "PingSIPServer - Exception:"
					+ o.getMessage());
			return 257;
		}

		if (live != null) {
			live = null;
		}

		if (SIPServerPacket != null) {
			SIPServerPacket = null;
		}

		return error;
	}

	/**
	 * Logs each text line of the first len bytes at debug level. Returns 1 on a read error and 0
	 * otherwise.
	 */
	private int printBody(byte[] inputBuffer, int len) {
		ByteArrayInputStream input = new ByteArrayInputStream(inputBuffer, 0,
				len);
		DataInputStream data = new DataInputStream(input);
		BufferedReader B = new BufferedReader(new InputStreamReader(data));
		String line = null;

		do {
			try {
				line = B.readLine();
				if (line != null) {
					myLog(LogService.LEVEL_DEBUG, line);
				}
			} catch (IOException oio) {
				myLog(LogService.LEVEL_ERROR, "Exception-printBody");
				return 1;
			}
		} while (line != null);

		return 0;
	}

	/**
	 * Checks the port first: the SIP server port is accepted, and gmePort is also accepted when it
	 * is positive; any other port gives 266. The source IP must then equal the resolved server
	 * address as text, or the result is 267.
	 */
	protected int checkPacketSourceAddress(DatagramPacket receivedPacket) {
		int error = 0;

		int port = receivedPacket.getPort();

		if (gmePort > 0) {
			if ((port != sipServerPort) && (port != gmePort)) {
				myLog(LogService.LEVEL_WARN,
						"checkPacketSourceAddress - Reject packet port:" + port
								+ " expected SIP server port:" + sipServerPort
								+ " GME Port:" + gmePort);
				return 266;
			}
		} else if (port != sipServerPort) {
			myLog(LogService.LEVEL_WARN,
					"checkPacketSourceAddress - Reject packet port:" + port
							+ " expected SIP server port:" + sipServerPort);
			return 266;
		}

		String serverHost = sipServerAddress.getHostAddress();
		String sourceAddress = receivedPacket.getAddress().getHostAddress();

		if ((sourceAddress == null) || (serverHost == null)) {
			myLog(LogService.LEVEL_ERROR,
					"checkPacketSourceAddress- Incoming or source address is NULL");
			error = 267;
		}

		if (serverHost.compareToIgnoreCase(sourceAddress) != 0) {
			myLog(LogService.LEVEL_ERROR,
					"checkPacketSourceAddress- Reject packet address:"
							+ sourceAddress + " Expected SIP Server address:"
							+ serverHost);
			error = 267;
		}

		myLog(LogService.LEVEL_DEBUG, "Received packet from:" + sourceAddress
				+ " Port:" + port);

		return error;
	}

	/**
	 * Returns the index of the first zero byte within maxsize bytes, or maxsize if there is none.
	 * For example, bytes 'O','K',0 with maxsize 10 give 2.
	 */
	protected int getLen(byte[] thebuffer, int maxsize) {
		int i = 0;
		boolean endofTheBuffer = false;

		for (; i < maxsize && !endofTheBuffer;) {
			if (thebuffer[i] == 0) {
				endofTheBuffer = true;
			} else {
				i++;
			}
		}

		return i;
	}

	// Returns 513 when the packet is the 200 OK answer to our own OPTIONS ping
	protected int CheckPingPacket(DatagramPacket SIPServerPacket) {
		int error = 0;
		String suid = null;
		String line = null;

		Date nDate = new Date(lastPingTime);
		boolean scanning = true;

		boolean statusLine = false;
		boolean cSeqHeader = false;
		boolean callidHdr = false;

		ByteArrayInputStream input = new ByteArrayInputStream(SIPServerPacket
				.getData());
		BufferedReader bReader = new BufferedReader(new InputStreamReader(input));

		try {
			if ((line = bReader.readLine()) != null) {
				line = line.toLowerCase();
				if ((line != null) && (line.length() > 0)
						&& line.contentEquals("SIP/2.0 200 OK"
								.toLowerCase())) {
					statusLine = true;
				} else {
					return error;
				}
			}

			// Stops at the first empty line, which ends the headers, at the end of the data, once
			// all three checks pass, or at a CSeq line for another method.
			while ((scanning)
					&& (!statusLine || !cSeqHeader || !callidHdr)
					&& ((line = bReader.readLine()) != null)
					&& (line.length() > 0)) {
				line = line.toLowerCase();

				// The check uses "> 0" because the "cseq:" prefix means OPTIONS can never sit at
				// index 0.
				if (line.startsWith("CSeq:".toLowerCase())) {
					if (line.indexOf("OPTIONS"
							.toLowerCase()) > 0) {
						cSeqHeader = true;
					} else {
						scanning = false;
					}
				} else if (line.startsWith("Call-Id:"
						.toLowerCase())) {
					// Takes the text after the last space. For example, "call-id: abc" gives
					// "abc", which is compared with the lowercased constant.
					suid = line.substring(line.lastIndexOf(" "), line.length())
							.trim();

					if (suid.contentEquals("90s44i83p59c63o27n99n17e53c03t36o47r99"
							.toLowerCase())) {
						callidHdr = true;
					}
				}
			}
		} catch (IOException oio) {
			myLog(LogService.LEVEL_DEBUG, "CheckPingPacket- exception:"
					+ oio.getMessage());
			return 6;
		}

		if (statusLine && cSeqHeader && callidHdr) {
			myLog(LogService.LEVEL_DEBUG,
					"CheckPingPacket - Received Ping packet dated:"
							+ nDate.toString());

			if (healthScores > 1) {
				myLog(LogService.LEVEL_DEBUG,
						"CheckPingPacket - Reset health scores:" + healthScores
								+ " to zero");
			}

			healthScores = 0;

			suid = null;

			// Only the primary server's state is restored, whatever isPrimary says.
			if (BBSIPLayerSharedData.getPrimSIPSrvActiveState() == false) {
				BBSIPLayerSharedData.setPrimSIPSrvActiveState(true);
				myLog(LogService.LEVEL_DEBUG, getName()
						+ "-Reset SIP Server status to active");
			}
			error = 513;
		}

		return error;
	}

	/**
	 * Blocks for at most one ping interval, which keeps pings on schedule when the server is
	 * silent. Returns 265 when there is no socket, 258 on timeout, 262 on socket errors or an
	 * empty packet, 3 when the packet is oversized, 266/267 from the source check, 1 on a
	 * processing error, and 0 otherwise.
	 */
	private int ReadSocket() {
		int error = 0;
		DatagramPacket receivedPacket = null;
		int maxWaitInSeconds = BBSIPLayerSharedData.getPingInterval();
		// For example, a 30 second interval gives a 30000 ms receive timeout.
		int maxWaitInMill = maxWaitInSeconds * 1000;

		try {
			if (socket == null) {
				myLog(LogService.LEVEL_ERROR, "ReadSocket - Socket is NULL");
				return 265;
			}

			receivedPacket = new DatagramPacket(buffer, buffer.length);
			// The timeout is set on every call, so a changed ping interval takes effect on the
			// next read.
			socket.setSoTimeout(maxWaitInMill);
			socket.receive(receivedPacket);
		} catch (SocketTimeoutException ose) {
			myLog(LogService.LEVEL_DEBUG, "ReadSocket - Socket receive timeout:"
					+ ose.getMessage());
			return 258;
		} catch (SocketException ose) {
			myLog(LogService.LEVEL_ERROR,
					"ReadSocket - Socket receive exception:" + ose.getMessage());
			return 262;
		} catch (Exception o) {
			myLog(LogService.LEVEL_ERROR,
					"ReadSocket - Socket receive Exception:" + o.getMessage());
			return 262;
		}

		if (receivedPacket.getLength() > buffer.length) {
			myLog(LogService.LEVEL_ERROR, "Incoming SIP msg size:"
					+ receivedPacket.getLength()
					+ "was larger than the receiving buffer size:"
					+ buffer.length);
			return 3;
		}

		if (receivedPacket.getLength() == 0) {
			myLog(LogService.LEVEL_INFO,
					"ReadSocket-received a packet with zero length");
			return 262;
		}

		int len = 0;
		try {

			// Trims the text at the first zero byte inside the received length; that trimmed
			// length is what gets logged and parsed.
			len = getLen(buffer, receivedPacket.getLength());
			myLog(LogService.LEVEL_INFO, "SIP Connector-ReadSocket-Total bytes received:"+len);

			printBody(buffer, len);

			// The source is checked after logging, so a rejected packet still appears in the debug
			// log but is never queued.
			if ((error = checkPacketSourceAddress(receivedPacket)) != 0) {
				return error;
			}

			// answers to our own OPTIONS ping are not forwarded
			if (CheckPingPacket(receivedPacket) != 513) {
				// Everything from the server except our own ping reply is parsed into
				// packetsQueue, for WriteToGMELayer to send.
				packetsQueue.parseDatagramFromSIPServer(buffer,len);
			}
			
		} catch (Exception o) {
			myLog(LogService.LEVEL_ERROR, "ReadSocket - exception " + o.getMessage());
			return 1;
		}

		if (receivedPacket != null) {
			receivedPacket = null;
		}
		return error;
	}

	/**
	 * Sends queued packets in index order from the count down to 1; for example, three packets go
	 * out as 3, 2, 1. The queue is then emptied.
	 */
	protected void WriteToGMELayer() {// writing to GME layer
		int i = 0;
		BBSIP2Packet bbPacket = null;
		try {
			int window = packetsQueue.GetTotalPacketsInQueue();
			if (window > 0) {
				myLog(LogService.LEVEL_INFO, "Write total of " + window
						+ " packet(s) to GME Layer");

				for (i = window; i > 0; i--) {
					bbPacket = packetsQueue.getPacketAt(i);
					myLog(LogService.LEVEL_DEBUG, "send the " + i
							+ "packet to HH with UId:" + bbPacket.getPIN()
							+ "(hex)");

					gmeOutputStream.writePacket(bbPacket);
					bbPacket = null;
				}
				// An IOException also clears the queue, so packets already written are not sent
				// again; the ones not yet written are dropped.
				packetsQueue.removeAll();
			}
		} catch (IOException oio) {
			myLog(LogService.LEVEL_ERROR, "Exception-writePacket in WriteToGMELayer");
			packetsQueue.removeAll();
		}
	}

	/**
	 * True only when strictly more than one ping interval has passed since lastPingTime2. With
	 * lastPingTime 0 the first check always pings.
	 */
	protected boolean isTimeToPing(long lastPingTime2) {
		boolean needPing = false;
		long waitMilliseconds = BBSIPLayerSharedData.getPingInterval() * 1000;

		long checkPingTime = lastPingTime2 + waitMilliseconds;
		long now = 0;
		now = Calendar.getInstance().getTimeInMillis();

		needPing = checkPingTime < now;

		return needPing;
	}

	// Pings the primary SIP server once the ping interval has elapsed
	protected int findAndPingSIPServer() {
		int error = 0;

		if (!isTimeToPing(lastPingTime)) {
			return 262;
		}

		// The server is resolved only while no address is cached, so a successful lookup is reused
		// on every later ping.
		if (sipServerAddress == null) {
			error = getPrimarySIPServer();
		}

		if (error == 0) {
			error = PingSIPServer();
		} else {
			myLog(LogService.LEVEL_DEBUG,
					"findAndPingSIPServer- getPrimarySIPServer() failed");
		}

		return error;
	}

	/**
	 * Loops until the shared layer reports it is stopping. The receive timeout lets each iteration
	 * come back around to check that flag.
	 */
	@Override
	public void run() {
		int returnCode = 0;
		boolean rimStopped = false;

		myLog(LogService.LEVEL_INFO, getName() + " is running....");
		Initialize();

		while (!BBSIPLayerSharedData.isLayerStopping() && !rimStopped) {
			returnCode = findAndPingSIPServer();
			// Code 262 only means no ping was due, so it is not logged as a failure.
			if ((returnCode != 0)
					&& (returnCode != 262)) {
				myLog(
						4,
						getName() + "-findAndPingSIPServer() failed. error code:" + returnCode);
			}

			returnCode = ReadSocket();

			// With no socket, ReadSocket returns at once, so a 10 second sleep stops the loop from
			// spinning.
			if (returnCode == 265) {
				try {
					sleep(10000L);
				} catch (InterruptedException ointer) {
					myLog(LogService.LEVEL_DEBUG, getName()
							+ "waked up by an interruptedException");
				}
			}

			// Runs every iteration, even after a timeout; with an empty queue it does nothing.
			WriteToGMELayer();
		}

		myLog(LogService.LEVEL_INFO, getName() + " exited");
	}
}
