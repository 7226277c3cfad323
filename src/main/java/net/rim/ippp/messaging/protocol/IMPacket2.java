/*
 * Models an instant-messaging packet whose bytes live in a shared DataBuffer: the static factories
 * wrap data in an ImEventHandler or DataBufferCodec, and run() checks device access before handing
 * the buffer to the subclass's processBody. Each send* helper calls the matching abstract write*
 * encoder on that same buffer and then logs the buffer's length as an outgoing packet. Logging
 * builds a fresh PaneLogAttribute per call and resolves userName through MappingCache into device
 * PIN and user ID. When access is refused, run() swaps in an empty buffer, writes a status-101
 * logout or login response and queues the packet on the local queue.
 */
package net.rim.ippp.messaging.protocol;

import java.io.EOFException;
import java.io.IOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.logging.at.ConversationLogger;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.a.b.g.m.errors.ServiceUnavailableException2;
import net.rim.ippp.app.server.im.proxy.logging.LogAttributeName;
import net.rim.ippp.app.server.im.session.ConnectionManager;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.ippp.app.server.util.IdGenerator;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class IMPacket2 implements Runnable {
	public int transactionId;
	public String userName;
	public int packetId;
	public int bodyLength;
	public AbstractImService service;
	/**
	 * Holds the attribute set being built by the current log call; logPacket and logException
	 * replace it each time, and logPacket leaves it null afterwards.
	 */
	public PaneLogAttribute logAttribute;
	public String sessionId;
	public DataBuffer buffer;
	public PacketDispatchThread session;
	public boolean ready;
	/**
	 * Shared by every packet; stays null when the broker lookup fails, and run() then lets every
	 * user through.
	 */
	private static AuthorizationService authorizationService;
	public int retryCount;

	static {
		// Runs once at class load, so a broker that is not available at that moment is never
		// retried.
		try {
			// acquire the Authorization Service
			authorizationService = (AuthorizationService) IPProxyServiceApplication
					.getServiceBroker().acquireService("AUTHORIZATION");
		} catch (ServiceException e) {
			authorizationService = null;
		}
	}

	/**
	 * Wraps the whole array starting at offset 0; a null array gives a length of 0, and userName
	 * and packetId keep their defaults.
	 */
	public static IMPacket2 fromBytes(byte[] data) {
		DataBuffer buf = new DataBuffer(data, 0, (data == null) ? 0 : data.length, true);
		ImEventHandler packet = new ImEventHandler();
		packet.setBuffer(buf);

		return packet;
	}

	/**
	 * Starts with an empty buffer for outgoing content, treats the text as the user name, and
	 * assigns a fresh id from IdGenerator.
	 */
	public static IMPacket2 fromText(String data) {
		DataBuffer buf = new DataBuffer();

		ImEventHandler packet = new ImEventHandler();
		packet.setBuffer(buf);
		packet.setUserName(data);
		packet.setPacketId(IdGenerator.nextId());
		return packet;
	}

	/**
	 * Same as fromText but builds a DataBufferCodec; relayPacket uses it for retry packets.
	 */
	public static IMPacket2 fromTextAlt(String data) {
		DataBuffer buf = new DataBuffer();

		DataBufferCodec packet = new DataBufferCodec();
		packet.setBuffer(buf);
		packet.setUserName(data);
		packet.setPacketId(IdGenerator.nextId());

		return packet;
	}

	public IMPacket2() {
		logAttribute = null;
		service = null;
	}

	public PacketDispatchThread getSession() {
		return session;
	}

	/**
	 * Also gives the packet a fresh log attribute set; synchronized so the session and attribute
	 * set are assigned under the packet's lock.
	 */
	public synchronized void setSession(PacketDispatchThread session) {
		logAttribute = new PaneLogAttribute();
		this.session = session;
	}

	/**
	 * Fills a caller-owned attribute set without logging it, unlike logPacket, which builds and
	 * logs its own.
	 */
	public void fillLogAttributes(PaneLogAttribute logAttrs) {
		if (sessionId != null) {
			logAttrs.add(LogAttributeName.SESSION_ID, sessionId);
		}

		addSessionAttributes(logAttrs);

		// Masking with 0xFFFFFFFF treats the id as unsigned before hex formatting: id -1 becomes
		// "FFFFFFFF" and id 255 becomes "FF".
		logAttrs.add(LogAttributeKeys.PACKET_ID,
				Long.toHexString((long) getPacketId() & 4294967295l).toUpperCase());
		logAttrs.add(LogAttributeKeys.CONTENT_LENGTH, buffer == null ? 0 : buffer.getLength());
	}

	public int getDataLength() {
		if (buffer != null) {
			return buffer.getLength();
		}
		return 0;
	}

	/**
	 * The shorter logPacket overloads feed the full form below, using -1 for "no status code" and
	 * null for "no target" or "no detail" so those attributes are omitted.
	 */
	public void logPacket(String threadName, String packetType, String method, int serviceId,
			int statusCode, int size, String direction, String detail) {
		logPacket(threadName, packetType, method, serviceId, statusCode, size, direction, null,
				detail);
	}

	public void logPacket(String threadName, String packetType, String method, int serviceId,
			int size, String direction) {
		logPacket(threadName, packetType, method, serviceId, -1, size, direction, null, null);
	}

	public void logPacket(String threadName, String packetType, String method, int serviceId,
			int statusCode, int size, String direction) {
		logPacket(threadName, packetType, method, serviceId, statusCode, size, direction, null,
				null);
	}

	public void logPacket(String threadName, String packetType, String method, int serviceId,
			int size, String direction, String target) {
		logPacket(threadName, packetType, method, serviceId, -1, size, direction, target, null);
	}

	/**
	 * Builds, logs and discards a fresh attribute set; a serviceId or statusCode of -1 and any
	 * null string are skipped, while the content length is always recorded.
	 */
	public void logPacket(String threadName, String packetType, String method, int serviceId,
			int statusCode, int size, String direction, String target, String detail) {
		logAttribute = new PaneLogAttribute();

		if (AbstractImService.simulatedMode) {
			// Integer division happens before boxing, so a size of 1500 bytes is recorded as 1.0
			// and anything under 1024 as 0.0.
			StatisticsLogger.logValue("ImDeviceConnectionContentSize", new Double(size / 1024));
			StatisticsLogger.increment("ImDeviceConnectionPacketCount");
		}
		addSessionAttributes(logAttribute);
		if (threadName != null) {
			logAttribute.add(LogAttributeKeys.THREAD_NAME, threadName);
		}
		logAttribute.add(LogAttributeKeys.PACKET_ID, getPacketId());
		if (direction != null) {
			logAttribute.add(LogAttributeKeys.DIRECTION, direction);
		}
		if (packetType != null) {
			logAttribute.add(LogAttributeKeys.PACKET_TYPE, packetType);
		}
		if (method != null) {
			logAttribute.append(LogAttributeKeys.METHOD_KEY, method);
		}
		if (serviceId != -1) {
			logAttribute.append(LogAttributeKeys.SERVICE_ID, serviceId);
		}
		if (statusCode != -1) {
			logAttribute.add(LogAttributeKeys.STATUS_CODE, statusCode);
		}
		if (target != null) {
			logAttribute.add(LogAttributeKeys.TARGET, target);
		}
		if (detail != null) {
			logAttribute.append(LogAttributeKeys.DETAIL, detail);
		}
		logAttribute.add(LogAttributeKeys.CONTENT_LENGTH, size);

		ProxyLog.logAttributes(4, logAttribute);
		// Resetting and nulling afterwards means no attributes carry over into the next log call
		// on this packet.
		logAttribute.reset();
		logAttribute = null;
	}

	/**
	 * Adds nothing when userName is null or empty; otherwise it prefers the mapped PIN and user ID
	 * over the raw name.
	 */
	private void addSessionAttributes(PaneLogAttribute logAttrs) {

		if (userName != null && userName.length() > 0) {
			// This marker name is logged directly as the PIN without a cache lookup.
			if ("ETAG-DUMMY".equals(userName)) {
				logAttrs.append(LogAttributeKeys.DEVICE_PIN, userName);
			} else {
				MappingCache mappingCache = MappingCache.getInstance();
				// The false argument is passed to both cache lookups; a null or empty result just
				// leaves that attribute out.
				String devicePin = mappingCache.getPinOrNull(userName, false);
				if (devicePin != null && devicePin.length() > 0) {
					logAttrs.append(LogAttributeKeys.DEVICE_PIN, devicePin);
				}

				String imUserId = mappingCache.getUserIdOrNull(userName, false);
				if (imUserId != null && imUserId.length() > 0) {
					logAttrs.append(LogAttributeKeys.USER_ID, imUserId);
				}

				// If we have no mapped data to base on, just insert the
				// non-pin.
				if (devicePin == null && imUserId == null && userName != null) {
					// The fallback fires only when both lookups return null; if either returns an
					// empty string, no PIN or user ID is logged at all.
					logAttrs.append(LogAttributeKeys.DEVICE_PIN, userName);
				}
			}
		}
	}

	/**
	 * Logs under the exception direction key and falls back to the exception's class name when it
	 * has no message; the attribute set is reset but stays assigned.
	 */
	public void logException(Throwable e, String method) {
		logAttribute = new PaneLogAttribute();
		addSessionAttributes(logAttribute);
		logAttribute.add(LogAttributeKeys.DIRECTION, LogAttributeKeys.EXCEPTION_KEY);
		if (method != null) {
			logAttribute.append(LogAttributeKeys.METHOD_KEY, method);
		}
		if (e.getMessage() != null) {
			logAttribute.add(LogAttributeKeys.ERROR_MESSAGE, e.getMessage());
		} else {
			logAttribute.add(LogAttributeKeys.ERROR_MESSAGE, e.getClass().getName());
		}

		ProxyLog.logAttributes(4, logAttribute);
		logAttribute.reset();
	}

	/**
	 * Checks that the user is authorized and processes the incoming buffer.
	 */
	public void run() {
		// processBody may also throw ServiceUnavailableException2, and that takes the same logout
		// path as a refused device.
		try {

			// Check if the user is authorized.
			if (authorizationService == null
					|| authorizationService.checkDeviceAccess(userName, "bbim")) {
				// Process the incoming message
				if (buffer != null){
					// A packet without a buffer passes the access check but has nothing to
					// process.
					processBody(buffer);
				}
			} else {
				throw new ServiceUnavailableException2(userName);
			}
		} catch (ServiceUnavailableException2 e) {
			// These defaults remain when there is no buffer or a read hits the end of data, so the
			// service lookup then runs with -1.
			String source = "";
			int serviceId = -1;
			if (buffer != null) {
				try {
					source = readSender(buffer);
					// Rewinds after readSender so that readServiceId parses from the start of the
					// buffer, not from where the sender ended.
					buffer.setPosition(0);
					serviceId = readServiceId(buffer);
				} catch (EOFException e2) {
					// do nothing
				}
			}
			// route to service ID
			buffer = null;
			// The response is written into a new empty buffer so it does not get appended after
			// the incoming bytes.
			buffer = new DataBuffer();
			SessionCallback callbackSession = null;
			try {
				// Resolves the service that owns the session; when none is found the failure is
				// only logged and the login-response branch below is taken.
				service = ImServiceRegistry.getServiceById(serviceId);
				if (service != null) {
					callbackSession = service.getSessionCallback(getSessionId(),
							userName, session, false);
				} else {
					logPacket(Thread.currentThread().getName(),
							String.valueOf(3), "onLogout", serviceId, buffer.getLength(),
							"ServiceID not found: INCOMING");
				}
			} catch (ServerException e2) {
				logException(e2, "onLogout");
			}
			// An online session gets an auth result of null and a status-101 logout, while
			// anything else gets a status-101 login response with the sender in all three string
			// fields; either way the packet itself is queued on the local queue to carry the
			// response.
			if (callbackSession != null && callbackSession.isOnline()) {
				try {
					callbackSession.onAuthResult(null);
				} catch (ServerException e2) {
					// ignored
				}
				ConversationLogger.getInstance().logEvent(callbackSession.getUserId(), userName, "LOGOUT");
				sendLogoutWithCode(source, 101, null);
				ConnectionManager.getLocalQueue().add(this);
			} else {
				handleLoginResponse(101, null, source,
						source, source);
				ConnectionManager.getLocalQueue().add(this);
			}
		} catch (Throwable t) {

			/* Catch anything that threw above and log a generic message */
			ProxyLog.logException(4, t);
			// Any other failure, including one raised in the logout path above, is logged twice:
			// as a raw exception and as a packet-level attribute entry.
			logException(t, "IMPacket:run");
		}
	}

	/**
	 * Processes the incoming buffer.
	 */
	public abstract void processBody(DataBuffer buf);

	/**
	 * Reads the sender from the incoming buffer.
	 */
	public abstract String readSender(DataBuffer buf) throws EOFException;

	/**
	 * Reads the service ID from the incoming buffer.
	 */
	public abstract int readServiceId(DataBuffer buf) throws EOFException;

	/**
	 * Subclasses encode each response into the given buffer; the send* methods below always pass
	 * this packet's own buffer, so the write methods must append to it rather than replace it.
	 */
	public abstract void writeLoginResponse(DataBuffer buf, int status, String name,
			String icon, String icon2);

	public abstract void writeLogoutResponse(DataBuffer buf, int status, String name);

	public abstract void writeContactListUpdate(DataBuffer buf, String name, ContactList.Group[] groups,
			int unknown);

	public abstract void writeClientCapabilities(DataBuffer buf, int status, int unknown);

	public abstract void writeAddGroup(DataBuffer buf, int status, String unknown, String name,
			String mask, String unknown2);

	public abstract void writeRemoveGroup(DataBuffer buf, int status, String unknown,
			String name, String unknown2, String unknown3);

	public abstract void writeRenameGroup(DataBuffer buf, int status, String unknown,
			String oldName, String name, String mask, String unknown2);

	public abstract void writeAddContact(DataBuffer buf, int status, String unknown,
			String name, String groupName, String label, String mask, String unknown2,
			String unknown3, int offset);

	public abstract void writeAcceptContactRequest(DataBuffer buf, String unknown, String name);

	public abstract void writeRemoveContact(DataBuffer buf, int status, String unknown,
			String name, String groupName, String unknown2, String unknown3);

	public abstract void writeRenameContact(DataBuffer buf, int status, String unknown,
			String name, String label, String groupName);

	public abstract void writeMoveContact(DataBuffer buf, int status, String unknowns,
			String name, String groupName, String groupName2, String label, String unknown2,
			String groupName3);

	public abstract void writeBlockContact(DataBuffer buf, int status, String unknown,
			String name, String groupName, boolean value);

	public abstract void writeCancelInvite(DataBuffer buf, int status, String unknown,
			String name, String groupName);

	public abstract void writePresence(DataBuffer buf, String name, boolean value,
			boolean value2, int status, String mask);

	public abstract void writeContentMessage(DataBuffer buf, String sessionId, String name,
			String groupName, String label, String unknown, int unknown2, int unknown3,
			byte[] data, boolean isEncoded, String mask, byte[] data2);

	public abstract void writeContentRequest(DataBuffer buf, int unknown, int unknown2);

	public abstract void writeOffTheRecord(DataBuffer buf, String unknowns, String name,
			boolean isEnabled);

	public abstract void writeTyping(DataBuffer buf, String name, boolean isIncoming,
			String unknown);

	public abstract void writeMessage(DataBuffer buf, String name, String name2,
			String groupName, String label, String unknown);

	public abstract void writeMultiMessage(DataBuffer buf, String name, String groupName,
			String[] names, String label, String unknown);

	public abstract void writeInviteParticipantBroadcast(DataBuffer buf, String unknown,
			String name, String groupName, String value, String unknown2);

	public abstract void writeInviteParticipant(DataBuffer buf, int status, String unknown,
			String name, String groupName, String unknown2);

	public abstract void writeAcceptInvitation(DataBuffer buf, String[] names,
			String[] groupNames, String name, String unknown, String unknown2, String unknown3);

	public abstract void writeLeaveConversation(DataBuffer buf, String name, String groupName);

	public abstract void writeKeepAlive(DataBuffer buf);

	public abstract void writeOriginIcon(DataBuffer buf, int status, String name,
			String groupName, int unknown, byte[] data);

	public abstract void writeMessageFailed(DataBuffer buf, int status, String unknown);

	public abstract void writeInvalidateConversation(DataBuffer buf, String name);

	/**
	 * Copies the other packet's whole data length into this buffer; this packet must already have
	 * a buffer.
	 */
	public void appendPacket(IMPacket2 packet) {
		buffer.write(packet.getBuffer(), packet.getDataLength());
	}

	/**
	 * loginId is the status code: 0 logs a LOGIN event and the active-session count, and any other
	 * value logs FAILED. In simulated mode, values of 300 and up also count as a dropped
	 * connection, so the 101 written by run() is logged as FAILED but not as dropped.
	 */
	public void handleLoginResponse(int loginId, String loging, String nonce, String loginAuth,
			String logKey) {
		writeLoginResponse(buffer, loginId, loging, nonce, loginAuth);
		if (AbstractImService.simulatedMode) {
			if (loginId == 0) {
				ConversationLogger.getInstance().logEvent(logKey, userName, "LOGIN");
				StatisticsLogger.logValue("ImDeviceConnections", new Integer(ImServiceRegistry
						.totalActiveSessions()));
			} else {
				ConversationLogger.getInstance().logEvent(logKey, userName, "FAILED");
				if (loginId >= 300) {
					StatisticsLogger.increment("ImConnectionDropped");
				}
			}
		}
		logPacket(null, String.valueOf(2), "onLoginResponse", -1, loginId, buffer
				.getLength(), "OUTGOING");
	}

	/**
	 * Plain logout uses status 100, unlike the 101 that run() sends for refused access.
	 */
	public void sendLogout(String name, String unknown) {
		sendLogoutWithCode(name, 100, unknown);
	}

	/**
	 * name is used only as the conversation-log key, with "UNKNOWN" when it is null; the encoder
	 * receives the status and the third argument.
	 */
	public void sendLogoutWithCode(String name, int status, String unknown) {
		writeLogoutResponse(buffer, status, unknown);
		if (AbstractImService.simulatedMode) {
			ConversationLogger.getInstance().logEvent(name == null ? "UNKNOWN" : name,
					userName, "LOGOUT");
			StatisticsLogger.logValue("ImDeviceConnections", new Integer(ImServiceRegistry
					.totalActiveSessions()));
		}
		logPacket(null, String.valueOf(3), "onLogout", -1, status, buffer.getLength(),
				"OUTGOING");
	}

	/**
	 * Every send method follows this pattern: encode first, then log the buffer's total length,
	 * which includes anything already appended. The first string argument is logged as the target.
	 */
	public void sendContactListUpdate(String name, ContactList.Group[] groups, int unknown) {
		writeContactListUpdate(buffer, name, groups, unknown);
		logPacket(null, String.valueOf(6), "onContactListUpdate", -1, -1, buffer.getLength(),
				"OUTGOING", name);
	}

	/**
	 * Same as the three-argument form with 0 for the final value.
	 */
	public void sendContactListUpdate(String name, ContactList.Group[] groups) {
		writeContactListUpdate(buffer, name, groups, 0);
		logPacket(null, String.valueOf(6), "onContactListUpdate", -1, -1, buffer.getLength(),
				"OUTGOING", name);
	}

	/**
	 * Logs no status code even though the first argument is passed to the encoder in the status
	 * position.
	 */
	public void sendClientCapabilities(int unknown, int unknown2) {
		writeClientCapabilities(buffer, unknown, unknown2);
		logPacket(null, String.valueOf(37), "onClientCapabilitiesResponse", -1, buffer
				.getLength(), "OUTGOING", null);
	}

	public void sendAddGroupResponse(int status, String name, String groupName, String label,
			String unknown) {
		writeAddGroup(buffer, status, name, groupName, label, unknown);
		// Response senders that take a status pass it to the log as the status code; the target
		// logged differs per method and is taken from one of the name arguments.
		logPacket(null, String.valueOf(8), "onAddGroupResponse", -1, status, buffer.getLength(),
				"OUTGOING", groupName);
	}

	public void sendRemoveGroupResponse(int status, String name, String groupName, String label,
			String unknown) {
		writeRemoveGroup(buffer, status, name, groupName, label, unknown);
		logPacket(null, String.valueOf(10), "onRemoveGroupResponse", -1, status, buffer
				.getLength(), "OUTGOING", groupName);
	}

	public void sendRenameGroupResponse(int status, String name, String oldGroupName,
			String newGroupName, String label, String unknown) {
		writeRenameGroup(buffer, status, name, oldGroupName, newGroupName, label, unknown);
		logPacket(null, String.valueOf(12), "onRenameGroupResponse", -1, status, buffer
				.getLength(), "OUTGOING", oldGroupName);
	}

	public void sendAddContactResponse(int status, String name, String groupName, String label,
			String mask, String unknown, String unknown2, String unknown3, int offset) {
		writeAddContact(buffer, status, name, groupName, label, mask, unknown, unknown2, unknown3,
				offset);
		logPacket(null, String.valueOf(14), "onAddContactResponse", -1, status, buffer.getLength(),
				"OUTGOING", groupName);
	}

	public void sendAcceptContactRequest(String unknown, String name) {
		writeAcceptContactRequest(buffer, unknown, name);
		logPacket(null, String.valueOf(15), "onAcceptContactRequest", -1,
				buffer.getLength(), "OUTGOING");
	}

	public void sendRemoveContactResponse(int status, String name, String unknown,
			String contactsName, String groupName, String label) {
		writeRemoveContact(buffer, status, name, unknown, contactsName, groupName, label);
		// The target here is the third parameter, not the group name used by most other responses.
		logPacket(null, String.valueOf(18), "onRemoveContactResponse", -1, status,
				buffer.getLength(), "OUTGOING", unknown);
	}

	public void sendRenameContactResponse(int status, String name, String unknown,
			String contactsName, String groupName) {
		writeRenameContact(buffer, status, name, unknown, contactsName, groupName);
		logPacket(null, String.valueOf(20), "onRenameContactResponse", -1, status, buffer
				.getLength(), "OUTGOING", groupName);
	}

	public void sendBlockContactResponse(int status, String name, String groupName, String label,
			boolean isBlocked) {
		writeBlockContact(buffer, status, name, groupName, label, isBlocked);
		logPacket(null, String.valueOf(22), "onBlockContactResponse", -1, status, buffer
				.getLength(), "OUTGOING", groupName);
	}

	public void sendCancelInviteResponse(int status, String name, String unknown, String unknown2) {
		writeCancelInvite(buffer, status, name, unknown, unknown2);
		logPacket(null, String.valueOf(40), "onCancelInviteResponse", -1, status, buffer
				.getLength(), "OUTGOING", unknown);
	}

	/**
	 * The userName parameter shadows the field, so the encoder receives the caller's value and the
	 * logged session attributes still come from the field.
	 */
	public void sendPresenceUpdate(String userName, boolean isAway, boolean isDoNotDisturb,
			int status, String unknown) {
		writePresence(buffer, userName, isAway, isDoNotDisturb, status, unknown);
		logPacket(null, String.valueOf(24), "onUpdatePresence", -1, buffer.getLength(),
				"OUTGOING");
	}

	public void sendContentMessage(String sessionId, String userName, String name,
			String unknown, String unknown2, int unknown3, int status, byte[] data,
			boolean isEncryped, String mask, byte[] signature) {
		// Arguments are passed through by position to writeContentMessage; the parameter names
		// differ between the two signatures.
		writeContentMessage(buffer, sessionId, userName, name, unknown, unknown2, unknown3, status,
				data, isEncryped, mask, signature);
		logPacket(null, String.valueOf(46), "onWriteContentMessage", -1, buffer.getLength(),
				"OUTGOING");
	}

	public void sendContentRequest(int status, int unknown) {
		writeContentRequest(buffer, status, unknown);
		logPacket(null, String.valueOf(47), "onWriteContentRequest", -1, buffer.getLength(),
				"OUTGOING");
	}

	public void sendKeepAlive() {
		writeKeepAlive(buffer);
		logPacket(null, String.valueOf(4), "onKeepAlive", -1, buffer.getLength(),
				"OUTGOING");
	}

	/**
	 * The last argument is used both as encoder input and as the logged target.
	 */
	public void sendTyping(String name, boolean isTyping, String unknown) {
		writeTyping(buffer, name, isTyping, unknown);
		logPacket(null, String.valueOf(25), "onTyping", -1, buffer.getLength(),
				"OUTGOING", unknown);

	}

	public void sendMessage(String name, String unknown, String unknown2, String unknown3,
			String unknown4) {
		writeMessage(buffer, name, unknown, unknown2, unknown3, unknown4);
		logPacket(null, String.valueOf(26), "onMessage", -1, buffer.getLength(),
				"OUTGOING", unknown3);
	}

	/**
	 * The fourth argument becomes the logged target.
	 */
	public void sendMultiMessage(String unknown1, String name, String[] unknowns, String unknown2,
			String unknown3) {
		writeMultiMessage(buffer, unknown1, name, unknowns, unknown2, unknown3);
		logPacket(null, String.valueOf(36), "onMultiMessage", -1, buffer.getLength(),
				"OUTGOING", unknown2);
	}

	public void sendInviteParticipantBroadcast(String unknown, String name, String unknown2,
			String unknown3, String unknown4) {
		writeInviteParticipantBroadcast(buffer, unknown, name, unknown2, unknown3, unknown4);
		logPacket(null, String.valueOf(34), "onInviteParticipantRequestBroadcast", -1, buffer
				.getLength(), "OUTGOING");
	}

	public void sendInviteParticipantResponse(int status, String name, String mask,
			String unknown, String unknown2) {
		writeInviteParticipant(buffer, status, name, mask, unknown, unknown2);
		logPacket(null, String.valueOf(28), "onInviteParticipantResponse", -1, status,
				buffer.getLength(), "OUTGOING");
	}

	public void sendAcceptInvitation(String[] unknown1, String[] unknown2, String unknown3,
			String unknown4, String unknown5, String unknown6) {
		writeAcceptInvitation(buffer, unknown1, unknown2, unknown3, unknown4, unknown5, unknown6);
		logPacket(null, String.valueOf(29), "onAcceptInvitationRequest", -1, buffer.getLength(),
				"OUTGOING");
	}

	public void sendMoveContactResponse(int status, String unknown1, String unknown2,
			String name1, String name2, String unknown3, String unknown4, String unknown5) {
		writeMoveContact(buffer, status, unknown1, unknown2, name1, name2, unknown3, unknown4,
				unknown5);
		logPacket(null, String.valueOf(33), "onMoveContactResponse", -1, status, buffer
				.getLength(), "OUTGOING", unknown2);
	}

	public void sendLeaveConversationBroadcast(String unknown, String name) {
		writeLeaveConversation(buffer, unknown, name);
		logPacket(null, String.valueOf(35), "onLeaveConversationBroadcast", -1, buffer
				.getLength(), "OUTGOING", unknown);
	}

	public void sendOriginIconResponse(int status, String name, String unknown, int unknown2,
			byte[] data) {
		writeOriginIcon(buffer, status, name, unknown, unknown2, data);
		logPacket(null, String.valueOf(38), "onOriginIconResponse", -1, buffer
				.getLength(), "OUTGOING");
	}

	public void sendOffTheRecord(String unknown, String name, boolean isEnabled) {
		writeOffTheRecord(buffer, unknown, name, isEnabled);
		logPacket(null, String.valueOf(44), "onOffTheRecord", -1, buffer
				.getLength(), "OUTGOING");
	}

	public void sendMessageFailedResponse(int unknown, String unknown2) {
		writeMessageFailed(buffer, unknown, unknown2);
		logPacket(null, String.valueOf(41), "onMessageFailedResponse", -1, buffer
				.getLength(), "OUTGOING");
	}

	public void sendInvalidateConversation(String unknown) {
		writeInvalidateConversation(buffer, unknown);
		logPacket(null, String.valueOf(42), "onInvalidateConversation", -1, buffer
				.getLength(), "OUTGOING");
	}

	/**
	 * Copies getLength() bytes from the array start, whatever the buffer's current position; the
	 * buffer must be non-null.
	 */
	public byte[] toByteArray() throws IOException {
		byte[] bytes = new byte[buffer.getLength()];
		System.arraycopy(buffer.getArray(), buffer.getArrayStart(), bytes, 0, bytes.length);
		return bytes;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public DataBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(DataBuffer buffer) {
		this.buffer = buffer;
	}

	public int getPacketId() {
		return packetId;
	}

	public void setPacketId(int packetId) {
		this.packetId = packetId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retry) {
		retryCount = retry;
	}

	/**
	 * Acts only when relaying is enabled and the value is 32 or 36. It builds a new
	 * DataBufferCodec packet for the same user with a fresh id, stores the value in its
	 * retryCount, and drops the packet silently if adding it to the relay queue throws
	 * IOException.
	 */
	public void relayPacket(int value) {
		if (ConnectionManager.isRelayEnabled()) {
			if (value == 32 || value == 36) {
				IMPacket2 packetRetry = IMPacket2.fromTextAlt(getUserName());
				packetRetry.setRetryCount(value);

				try {
					ConnectionManager.getRelayQueue().add(packetRetry);
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Packets of this base class never ask for an acknowledgement; a subclass must override this
	 * to change that.
	 */
	public boolean requiresAck() {
		return false;
	}
}
