/*
 * Handles one instant-messaging packet between a device and the server-side IM services, both as
 * the target of incoming-request callbacks and as the builder of outgoing replies. When run, it
 * checks that the device holds the "bbim" role, then strips and checks an optional integrity
 * header before passing the rest of the buffer to ProtocolCodec.verifyIntegrity. The on* overrides
 * each look up the ImService by service id and the device's session, then forward the request to
 * it or tear the session down. Replies are written into a DataBuffer through the inherited
 * writeRecordN methods, can be wrapped with a MAC header by appendIntegrityCheck, and go onto the
 * device queue; each step is logged with device, tag and length attributes.
 */
package net.rim.device.im.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.pinfilter.Blacklist;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.keynego.MessageIntegrity;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.shared.service.log.AccessLogger;
import net.rim.shared.service.log.AccessLoggerFactory;
import net.rim.shared.service.log.AccessEvent;
import net.rim.utility.ByteUtils;
import net.rim.utility.StampGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * An instance is often reused as its own reply: several paths replace dataBuffer with a fresh
 * buffer, write a response record into it and enqueue this same object, so the request bytes are
 * gone once that happens. The fields sessionId, sendSequence, imService and closed change as
 * handlers run, so one instance should be driven by one thread at a time.
 */
public class ImPacket extends ProtocolCodec implements Runnable {

	/**
	 * Wraps received bytes without setting an id or device id. A null array gives a zero-length
	 * buffer instead of failing. The caller must set the device id before run, because run
	 * lowercases it and uses it as a storage key.
	 */
	public static ImPacket fromBytes(byte[] bytes) {
		DataBuffer buffer = new DataBuffer(bytes, 0,
				bytes == null ? 0 : bytes.length, true);
		ImPacket packet = new ImPacket();
		packet.setDataBuffer(buffer);
		return packet;
	}

	/**
	 * Builds an empty outgoing packet with a fresh stamp as its id. The session id and send
	 * sequence stay 0 until set, so every reply built in this class sets the lower layer id, the
	 * session id and the sequence before any record is written.
	 */
	public static ImPacket createForDevice(String deviceId) {
		DataBuffer buffer = new DataBuffer();
		ImPacket packet = new ImPacket();
		packet.setDataBuffer(buffer);
		packet.setDeviceIdentificationString(deviceId);
		packet.setId(StampGenerator.getStamp());
		return packet;
	}

	/**
	 * Same setup as createForDevice but yields a DeviceRequest. sendStatusNotify uses it to carry
	 * a status code to the status listener, not to the device queue.
	 */
	public static ImPacket createDeviceRequest(String deviceId) {
		DataBuffer buffer = new DataBuffer();
		DeviceRequest request = new DeviceRequest();
		request.setDataBuffer(buffer);
		request.setDeviceIdentificationString(deviceId);
		request.setId(StampGenerator.getStamp());
		return request;
	}

	/**
	 * Resolved once in the static initializer. A null value, left there when the lookup throws,
	 * turns off the role check in run entirely.
	 */
	private static final AuthorizationService authorizationService;

	/**
	 * Holds the received bytes while a request is decoded and the reply bytes once a response is
	 * written. logoutOnError, the blacklist path, the failed-session path and appendIntegrityCheck
	 * all swap in a new buffer, so callers must not keep a reference to the old one.
	 */
	protected DataBuffer dataBuffer;
	/**
	 * Key for session lookups, device queues, pin filters and log mappings; DeviceStorage is keyed
	 * on its lowercase form. Most paths call methods on it without a null check, so it must be set
	 * before run or any handler.
	 */
	protected String deviceIdentificationString;
	protected String pendingString;
	protected int tag;
	protected int length;
	/**
	 * A stamp for packets from the factories. Session log entries record it in decimal and
	 * appendLogAttributes records it as unsigned hex.
	 */
	protected int id;
	protected PaneLogAttribute logAttributes;
	/**
	 * Set by attachConnection and passed to ImService.newSession at login, so it must be attached
	 * before a login request is handled.
	 */
	protected PacketProcessorThread connection;
	/**
	 * Overwritten by nearly every handler from the request's service id. sendLogoutSession calls
	 * removeSession on it, so it must already hold the service that owns the session.
	 */
	protected ImService imService;
	protected String lowerLayerId;
	protected boolean persistent;
	/**
	 * sendStatusNotify stores the status code here on the DeviceRequest it sends to the status
	 * listener.
	 */
	protected int status;

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Public and defaults to HIGH for every new packet; nothing in this class lowers it.
	 */
	public Priority priority = Priority.HIGH;

	public void setPriority(Priority value) {
		this.priority = value;
	}

	/**
	 * Set together with contentValue by setContent and returned unchanged by the getters.
	 */
	private ContentType contentType;
	private Object contentValue;
	/**
	 * Becomes true when a logout arrives, when a logout is written, and when a login response with
	 * a nonzero result is written; nothing in this class sets it back to false.
	 */
	private boolean closed;
	private boolean encrypted;
	/**
	 * Filled by verifyIntegrity, run's role-failure path and sendErrorResponse from header field
	 * 1, or by setSessionId. Otherwise it stays 0, so onLoginRequest hands 0 to the session unless
	 * the integrity header was parsed first. getSessionType reads its top byte.
	 */
	private int sessionId;
	/**
	 * Read from header field 2 for incoming packets. For replies it is set by the caller and mixed
	 * into the MAC by appendIntegrityCheck together with the session id.
	 */
	private int sendSequence;
	/**
	 * Set at login from the version text as major*10000 + minor*100 + patch. It is copied back
	 * from the session on logout so that logStatistic reports it, and it is passed to newSession
	 * and to the session's login handler.
	 */
	private int clientVersion;
	private String userId;

	public void setContent(ContentType type, Object value) {
		this.contentType = type;
		this.contentValue = value;
	}

	public ContentType getContentType() {
		return this.contentType;
	}

	public Object getContentValue() {
		return this.contentValue;
	}

	/**
	 * Logs a session entry with an optional target and count but no reference.
	 */
	private void logSessionEntryShort(String threadName, String type, String method, int serviceId, int resultCode, int length, String direction, String target, Integer count) {
		logSessionEntry(threadName, type, method, serviceId, resultCode, length, direction, null, target, count);
	}

	/**
	 * Logs an entry with no result code: the -1 sentinel keeps RESULT_CODE out of the record.
	 */
	private void logEntryBasic(String threadName, String type, String method, int serviceId, int length, String direction) {
		logSessionEntry(threadName, type, method, serviceId, -1, length, direction, null, null, null);
	}

	/**
	 * Logs an entry that includes the result code; no count, reference or target is added.
	 */
	private void logEntryWithCount(String threadName, String type, String method, int serviceId, int resultCode, int length, String direction) {
		logSessionEntry(threadName, type, method, serviceId, resultCode, length, direction, null, null, null);
	}

	/**
	 * Logs an entry that carries a reference such as a message or conversation id; the result code
	 * is left out.
	 */
	private void logEntryWithText(String threadName, String type, String method, int serviceId, int length, String direction, String reference) {
		logSessionEntry(threadName, type, method, serviceId, -1, length, direction, reference, null, null);
	}

	/**
	 * Every logging helper ends here. A serviceId or resultCode of -1, and a null string or count,
	 * are left out of the record. Each call also counts one ImSessionPacketCount and logs the
	 * length in kilobytes; for example, 3072 bytes is logged as 3.0.
	 */
	private void logSessionEntry(String threadName, String type, String method, int serviceId, int resultCode, int length, String direction, String reference, String target, Integer count) {
		// Each entry builds fresh attributes so no pair from an earlier entry leaks in. The field
		// is reset and nulled at the end, so nothing is held between entries.
		this.logAttributes = new PaneLogAttribute();
		StatisticsLogger.logValue("ImSessionContentSize", Double.valueOf(length / 1024.0D));
		StatisticsLogger.increment("ImSessionPacketCount");
		addDeviceAttributes(this.logAttributes);
		if (threadName != null)
			this.logAttributes.appendPair(LogTags.THREAD, threadName);
		// The tag is the decimal packet id. appendLogAttributes prints the same id as unsigned hex
		// instead.
		this.logAttributes.appendInt(LogTags.TAG, getId());

		if (direction != null)
			this.logAttributes.appendPair(LogTags.DIRECTION, direction);
		if (type != null)
			this.logAttributes.appendPair(LogTags.TYPE, type);
		if (method != null)
			this.logAttributes.appendPair(LogTags.METHOD, method);
		if (serviceId != -1)
			this.logAttributes.appendInt(LogTags.SERVICE_ID, serviceId);
		if (resultCode != -1)
			this.logAttributes.appendInt(LogTags.RESULT_CODE, resultCode);
		if (reference != null)
			this.logAttributes.appendPair(LogTags.REFERENCE, reference);

		if (target != null)
			this.logAttributes.appendPair(LogTags.TARGET, target);
		if (count != null)
			this.logAttributes.appendObject(LogTags.COUNT, count);
		// The length is the buffer's length at the moment of logging. For outgoing records this
		// includes everything written into the buffer so far, not just the latest record.
		this.logAttributes.appendInt(LogTags.LENGTH, length);
		Logger2.log(LogService.LEVEL_DEBUG, this.logAttributes);
		this.logAttributes.reset();
		this.logAttributes = null;
	}

	/**
	 * Adds the device's PIN and user id from DeviceMappings when known. Ids containing "dummy", in
	 * any case, are logged as they are without a lookup. Null or empty ids add nothing.
	 */
	private void addDeviceAttributes(PaneLogAttribute attributes) {
		if ((this.deviceIdentificationString == null) || (this.deviceIdentificationString.length() <= 0))
			return;
		if (this.deviceIdentificationString.toLowerCase().indexOf("dummy") != -1) {
			attributes.appendPair(LogTags.DEVICE_PIN, this.deviceIdentificationString);
			return;
		}
		DeviceMappings mappings = DeviceMappings.getInstance();
		// The false argument is passed through unchanged to both mapping lookups.
		String pin = mappings.lookupPin(this.deviceIdentificationString, false);
		if ((pin != null) && (pin.length() > 0))
			attributes.appendPair(LogTags.DEVICE_PIN, pin);
		String mappedUserId = mappings.lookupUserId(this.deviceIdentificationString, false);
		if ((mappedUserId != null) && (mappedUserId.length() > 0))
			attributes.appendPair(LogTags.USER_ID, mappedUserId);
		// The raw id is used only when both lookups returned null. An empty string from either
		// lookup also suppresses this fallback, so such a device may be logged with no PIN at all.
		if ((pin == null) && (mappedUserId == null) && (this.deviceIdentificationString != null)) {
			attributes.appendPair(LogTags.DEVICE_PIN, this.deviceIdentificationString);
		}
	}

	/**
	 * Logs a failure with direction ERROR, using the throwable's message or, when that is null,
	 * its class name. Unlike logSessionEntry it resets but does not null logAttributes, and it
	 * does not count packet statistics.
	 */
	public void logThrowable(Throwable throwable, String context) {
		this.logAttributes = new PaneLogAttribute();
		addDeviceAttributes(this.logAttributes);
		this.logAttributes.appendPair(LogTags.DIRECTION, LogTags.ERROR);
		if (context != null)
			this.logAttributes.appendPair(LogTags.METHOD, context);
		if (throwable.getMessage() != null)
			this.logAttributes.appendPair(LogTags.EXCEPTION, throwable.getMessage());
		else
			this.logAttributes.appendPair(LogTags.EXCEPTION, throwable.getClass().getName());
		Logger2.log(LogService.LEVEL_DEBUG, this.logAttributes);
		this.logAttributes.reset();
	}

	/**
	 * Returns the top 8 bits of the session id. The unsigned shift keeps the result in 0..255 even
	 * for negative ids; for example, 0x03000010 gives 3.
	 */
	public int getSessionType() {
		return this.sessionId >>> 24;
	}

	/**
	 * Reads an optional integrity header, checks its MAC against the payload when a Mac is given,
	 * and always ends by calling the base version with the buffer placed at the payload. A missing
	 * header leaves the buffer as it was found.
	 */
	@Override
	void verifyIntegrity(DataBuffer buffer, Object macObject) throws IOException {
		try {
			// A leading zero byte marks the header record. Any other first byte belongs to the
			// payload and is pushed back below.
			if (buffer.readByte() == '\0') {
				// The compressed header length fixes end, the bound passed to every field read, so
				// a field cannot be read past the header.
				int headerLength = buffer.readCompressedInt();
				int end = buffer.getPosition() + headerLength;
				// Fields 0 and 3 are read only to step past them in order. Fields 1 and 2 are kept
				// because the MAC covers them and replies need them.
				readInt(buffer, end, 0);
				this.sessionId = readInt(buffer, end, 1);
				this.sendSequence = readInt(buffer, end, 2);
				readInt(buffer, end, 3);
				// Field 4 is the MAC the sender computed. appendIntegrityCheck writes it through
				// writeRecord0, or writes an empty array when no Mac is available.
				byte[] expectedMac = readBytes(buffer, end, 4);
				// Jumping to end skips any header fields not read above, so the MAC below always
				// starts at the first payload byte.
				buffer.setPosition(end);
				// With no Mac the header is still consumed and the session id and sequence are
				// still taken, but the payload is not checked.
				if (macObject != null) {
					Mac mac = (Mac) macObject;
					mac.reset();
					// The input order is payload, then session id bytes, then sequence bytes; it
					// must match appendIntegrityCheck exactly or every check fails. reset clears
					// any partial state left on the shared Mac.
					mac.update(buffer.getArray(), buffer.getArrayPosition(), buffer.available());
					mac.update(ByteUtils.toBytes(this.sessionId));
					mac.update(ByteUtils.toBytes(this.sendSequence));
					// A mismatch, including a header MAC of different length, throws. The catch
					// below rewraps it, and run turns it into logoutOnError.
					if (!Arrays.equals(mac.doFinal(), expectedMac))
						throw new IOException("Integrity Check Failure");
				}
			} else {
				// Steps back over the non-zero byte so the base class reads the packet from its
				// first byte.
				buffer.setPosition(buffer.getPosition() - 1);
			}
		} catch (EOFException eof) {
			// Fall through to ProtocolCodec.verifyIntegrity
		} catch (Throwable throwable) {
			// Every other failure, including the integrity failure above and a bad cast of
			// macObject, surfaces as an IOException with the same message. An EOFException instead
			// lets a truncated header fall through to the base class.
			throw new IOException(throwable.getMessage());
		}
		// The base class is always given null, so no second MAC check happens there whatever was
		// found here.
		super.verifyIntegrity(buffer, null);
	}

	/**
	 * Handles a login: it parses the client version, resolves the service, applies the pin filter,
	 * creates a session and may decrypt credentials, then forwards the request to the session. A
	 * rejection by the blacklist or by newSession is answered at once by reusing this packet as a
	 * login response.
	 */
	@Override
	void onLoginRequest(int serviceId, String versionInfo, String clientId, String userName, String password, String clientInfo, int loginFlags, String deviceName, String deviceModel, int capabilities, String osVersion, String platform,
			String[] optionKeys, String[] optionValues, String carrier, String network, String language, String timeZone, String credentials, String pushAddress, Hashtable properties) {
		try {
			String buildText = null;
			String versionText = null;
			// The version text must hold exactly one colon; for example "5.0.1:123" gives the
			// version "5.0.1" and the build "123". Any other shape leaves the build, the version
			// text and clientVersion unset.
			if (versionInfo != null) {
				String[] versionParts = versionInfo.split(":");
				if (versionParts.length == 2) {
					versionText = versionParts[0];
					buildText = versionParts[1];

					// The part before the colon is split on literal dots. Non-numeric pieces throw
					// NumberFormatException, which is ignored, so clientVersion keeps its previous
					// value.
					String[] numbers = versionText.split("\\.");
					if (numbers.length > 2)
						try {
							// With three or more parts, only the first three count: "5.0.1" gives
							// 5*10000 + 0*100 + 1 = 50001. A minor or patch above 99 would overlap
							// the next digit group.
							this.clientVersion = (Integer.parseInt(numbers[0]) * 10000 + Integer.parseInt(numbers[1]) * 100 + Integer.parseInt(numbers[2]));
						} catch (NumberFormatException ignored) {
						}
					else if (numbers.length == 2) {
						try {
							// With two parts the patch counts as 0, so "4.7" gives 40700. A single
							// part leaves clientVersion unchanged.
							this.clientVersion = (Integer.parseInt(numbers[0]) * 10000 + Integer.parseInt(numbers[1]) * 100);
						} catch (NumberFormatException ignored) {
						}
					}
				}
			}

			this.imService = ServiceRegistry.getService(serviceId);
			if (this.imService == null) {
				// An unknown service id is only logged, and no reply is sent to the device.
				logEntryBasic(Thread.currentThread().getName(), String.valueOf(1), "onLoginRequest", serviceId, this.dataBuffer.getLength(), "ServiceID not found: INCOMING");
				return;
			}

			// The client info string is logged as the target of the login entry.
			logSessionEntryShort(Thread.currentThread().getName(), String.valueOf(1), "onLoginRequest", serviceId, -1, this.dataBuffer.getLength(), "INCOMING",
					clientInfo, null);

			Blacklist blacklist = this.imService.getPinFilter();
			// Devices refused by the service's pin filter get the filter's own result code and
			// message back instead of a session.
			if (!blacklist.isAllowed(this.deviceIdentificationString)) {
				// A fresh buffer is needed because the request bytes would otherwise precede the
				// response record. This packet itself is then queued as the reply.
				this.dataBuffer = new DataBuffer();
				sendLoginResponse(blacklist.getResultCode(), blacklist.getResultMsg(), userName, null, userName);
				IMLayerSettings.getDeviceQueue().enqueue(this);
				return;
			}
			// The session is bound to the lower layer id, the device id, the attached connection
			// and the parsed client version.
			ImServiceSession session = this.imService.newSession(getLowerLayerId(), this.deviceIdentificationString, this.connection, this.clientVersion);
			if (session != null) {
				// Hands over the session id taken from the integrity header, which is 0 if that
				// header was not parsed.
				session.onSetSessionID(this.sessionId);
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.setClientCapabilities(capabilities);

				// Without a user name the credentials arrive encrypted with the exchanged key.
				if ((userName == null) || (userName.length() == 0)) {
					// An empty user name means the credentials arrive encrypted with a key stored
					// earlier for this device under its lowercased id. With no storage or no
					// "exchangedKey" record, the values go to the session unchanged.
					DeviceStorage storage = DeviceStorage.getDeviceStorageFor(getDeviceIdentificationString().toLowerCase());
					if (storage != null) {
						DeviceStorageRecord keyRecord = storage.get("exchangedKey");
						if (keyRecord != null)
							try {
								// The stored key must be a SecretKeySpec. An AES key selects
								// AES/CBC; any other algorithm is treated as DESede.
								SecretKeySpec key = (SecretKeySpec) keyRecord.getData();
								Cipher cipher;
								if (key.getAlgorithm().equals("AES")) {
									cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
									// Mode 2 is Cipher.DECRYPT_MODE. The IV is 16 bytes for AES
									// and 8 for DESede, matching each cipher's block size.
									cipher.init(2, key, new IvParameterSpec(new byte[16]));
								} else {
									cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
									cipher.init(2, key, new IvParameterSpec(new byte[8]));
								}
								String encrypted = password;
								// When a credentials value is present it is what gets decrypted,
								// and the password field is ignored.
								if (credentials != null)
									encrypted = credentials;
								// The decrypted text is read as two modified-UTF-8 strings in a
								// row: the user name first, then either the credentials or the
								// password.
								byte[] decrypted = cipher.doFinal(Base64.decode(encrypted.toCharArray()));
								DataInputStream input = new DataInputStream(new ByteArrayInputStream(decrypted));
								userName = input.readUTF();
								if (credentials != null) {
									credentials = input.readUTF();
									// Clearing the password keeps the session from receiving both
									// a password and a credential token.
									password = null;
								} else {
									password = input.readUTF();
								}
								// The key record is removed only after a successful decode, so the
								// exchanged key serves one login. A failed decode leaves it in
								// storage.
								storage.remove(keyRecord);
							} catch (Throwable throwable) {
								// Any decode or decrypt failure is only logged, and the login then
								// goes on with the values as received.
								logThrowable(throwable, "onLoginRequest");
							}
					}
				}

				session.onLoginRequest(serviceId, this.sessionId, this.clientVersion, buildText, versionText, clientId, userName, password, clientInfo, loginFlags, deviceName, deviceModel, capabilities, osVersion, platform,
						optionKeys, optionValues, carrier, network, language, timeZone, credentials, pushAddress, properties);
			} else {
				// When no session can be created, the reply carries the service's own login
				// response code and reuses this packet, in the same way as the blacklist path.
				this.dataBuffer = new DataBuffer();
				sendLoginResponse(this.imService.getLoginResponse(), null, userName, null, userName);
				IMLayerSettings.getDeviceQueue().enqueue(this);

				if (MDSMode.isBES()) {
					// In BES mode a health event is recorded even on this failure path, with the
					// same arguments used for a success.
					HealthMonitor.getInstance().connect("BBIM_CON_TO_IM_SERVER_SUCCESFUL", 0, 0);
				}
			}
		} catch (CwaException e) {
			logThrowable(e, "onLoginRequest");
		}
	}

	/**
	 * Handles a device logout. It marks this packet closed, lets the session log out, records an
	 * access-log LOGOUT and drops the device's queue. A status notification follows whether or not
	 * the service was found.
	 */
	@Override
	void onLogout(int serviceId, String reason) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			// Set before the service lookup, so the packet counts as closed even when the service
			// id is unknown.
			this.closed = true;
			if (this.imService != null) {
				logSessionEntryShort(Thread.currentThread().getName(), String.valueOf(3), "onLogout", serviceId, -1, this.dataBuffer.getLength(), "INCOMING", null, null);
				ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
				if (session != null) {
					// Copied from the session so the LOGOUT access event below carries the version
					// given at login.
					this.clientVersion = session.getClientVersion();
					session.setLastDeviceAccess(System.currentTimeMillis());
					session.onLogout(reason);
					logStatistic(session.getUserId(), "LOGOUT");
					// Removing the device queue discards any replies still waiting for this
					// device.
					IMLayerSettings.getDeviceQueue().removeQueue(this.deviceIdentificationString);
				}
			} else {
				logEntryBasic(Thread.currentThread().getName(), String.valueOf(3), "onLogout", serviceId, this.dataBuffer.getLength(), "ServiceID not found: INCOMING");
			}
			// Code 36 is sent only when SRP control is on; sendStatusNotify filters everything
			// else out.
			sendStatusNotify(36);
		} catch (CwaException e) {
			logThrowable(e, "onLogout");
		}
	}

	/**
	 * Like most handlers below, it resolves the service, logs the packet, finds the device's
	 * session, and forwards only when the session exists and is logged in. Otherwise
	 * sendLogoutSession tells the device and removes the session. Unlike the others, a keep-alive
	 * does not end dormant mode.
	 */
	@Override
	void onKeepAlive(int serviceId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(4), "onKeepAlive", serviceId, this.dataBuffer.getLength(), "INCOMING");

			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.onKeepAlive();
			} else {
				sendLogoutSession(session);
				// Only the keep-alive path counts a missed session as a session timeout.
				StatisticsLogger.increment("ImSessionTimeout");
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards a new group to the session after refreshing its access time and leaving dormant
	 * mode, and counts buddy-list activity.
	 */
	@Override
	void onAddGroupRequest(int serviceId, String groupName, Boolean flag) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(7), "onAddGroupRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onAddGroupRequest(groupName, flag);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Follows the same pattern as adding a group, for removing one by id and name.
	 */
	@Override
	void onRemoveGroupRequest(int serviceId, String groupId, String groupName) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(9), "onRemoveGroupRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");

			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onRemoveGroupRequest(groupId, groupName);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Follows the same pattern, passing the group id together with the old and new names.
	 */
	@Override
	void onRenameGroupRequest(int serviceId, String groupId, String oldName, String newName) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(11), "onRenameGroupRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onRenameGroupRequest(groupId, oldName, newName);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Chooses between the single-group and multi-group session calls based on how many group ids
	 * and group names arrived.
	 */
	@Override
	void onAddContactRequest(int serviceId, String contactId, String[] groupIds, String[] groupNames, String nickname, int flags, String message, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(13), "onAddContactRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				// A single group uses the plain request, several groups the multi-group one.
				String groupId = null;
				String[] groupIdList = null;
				// Null or empty arrays give no group. One element becomes the single value. Two or
				// more are passed as a list; for example, ids ["a"] with no names give groupId
				// "a".
				if ((groupIds == null) || (groupIds.length == 0)) {
					groupId = null;
				} else {
					if (groupIds.length == 1)
						groupId = groupIds[0];
					else
						groupIdList = groupIds;
				}
				String groupName = null;
				String[] groupNameList = null;
				if ((groupNames == null) || (groupNames.length == 0)) {
					groupName = null;
				} else {
					if (groupNames.length == 1)
						groupName = groupNames[0];
					else
						groupNameList = groupNames;
				}
				StatisticsLogger.increment("ImBuddyListActivity");
				// The multi-group call is used when either array had two or more entries. For
				// example, ids ["a"] with names ["x","y"] take that path with a null id list and
				// the names list, so the single id "a" is not passed.
				if ((groupIdList == null) && (groupNameList == null))
					session.onAddContactRequest(contactId, groupId, groupName, nickname, flags, message, requestId);
				else
					session.onAddContactToGroupsRequest(contactId, groupIdList, groupNameList, nickname, flags, message, requestId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards a move between groups, giving both the ids and the names of the source and target
	 * groups.
	 */
	@Override
	void onMoveContactRequest(int serviceId, String contactId, String fromGroupId, String fromGroupName, String toGroupId, String toGroupName) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(32), "onMoveContactRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onMoveContactRequest(contactId, fromGroupId, fromGroupName, toGroupId, toGroupName);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards a device's contact-list update, with parallel arrays of contact ids, group ids and
	 * names, to the logged-in session.
	 */
	@Override
	void onContactListUpdateRequest(int serviceId, String listVersion, String[] contactIds, String[] groupIds, String[] names, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(6), "onContactListUpdateRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onContactListUpdateRequest(listVersion, contactIds, groupIds, names, requestId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards one chunk of a content transfer, with its offset and total length. No statistics
	 * counter is bumped for content.
	 */
	@Override
	void onContentMessage(int serviceId, String conversationId, String from, String to, int contentType, int contentLength, int offset, byte[] content, String mimeType, byte[] thumbnail, int thumbnailType, String description, Integer requestId, Hashtable properties) {

		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(46), "onContentMessage", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onContentMessage(conversationId, from, to, contentType, contentLength, offset, content, mimeType, thumbnail, thumbnailType, description, requestId, properties);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onContentMessage");
		}
	}

	/**
	 * Forwards a request for transfer data starting at a given offset, together with the transfer
	 * status.
	 */
	@Override
	void onContentRequest(int serviceId, int transferId, int offset, String conversationId, String contactId, Integer requestId, Hashtable properties, Integer status) {

		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(47), "onContentRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");

			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onContentRequest(transferId, offset, conversationId, contactId, requestId, properties, status);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onContentRequest");
		}
	}

	/**
	 * Forwards the device's answer to a contact authorization request, including whether the
	 * contact is blocked.
	 */
	@Override
	void onAcceptContactResponse(int serviceId, String contactId, boolean accepted, String groupId, boolean blocked, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(16), "onAcceptContactResponse", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onAcceptContactResponse(contactId, accepted, groupId, blocked, requestId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Uses the same single-versus-multi group choice as onAddContactRequest, here choosing between
	 * the plain remove call and the remove-from-groups call.
	 */
	@Override
	void onRemoveContactRequest(int serviceId, String contactId, String[] groupIds, String[] groupNames, boolean block) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(17), "onRemoveContactRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				String groupId = null;
				String[] groupIdList = null;
				if ((groupIds == null) || (groupIds.length == 0)) {
					groupId = null;
				} else {
					if (groupIds.length == 1)
						groupId = groupIds[0];
					else
						groupIdList = groupIds;
				}
				String groupName = null;
				String[] groupNameList = null;
				if ((groupNames == null) || (groupNames.length == 0)) {
					groupName = null;
				} else {
					if (groupNames.length == 1)
						groupName = groupNames[0];
					else
						groupNameList = groupNames;
				}

				StatisticsLogger.increment("ImBuddyListActivity");
				if ((groupIdList == null) && (groupNameList == null))
					session.onRemoveContactRequest(contactId, groupId, groupName, block);
				else
					session.onRemoveContactFromGroupsRequest(contactId, groupIdList, groupNameList, block);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards nickname, flags and extra properties for an existing contact.
	 */
	@Override
	void onUpdateContactRequest(int serviceId, String contactId, String nickname, int flags, Integer requestId, Hashtable properties) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(19), "onUpdateContactRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onUpdateContactRequest(contactId, nickname, flags, requestId, properties);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards a block or unblock for one contact along with its flags.
	 */
	@Override
	void onBlockContactRequest(int serviceId, String contactId, boolean blocked, int flags) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(21), "onBlockContactRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImBuddyListActivity");
				session.onBlockContactRequest(contactId, blocked, flags);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "");
		}
	}

	/**
	 * Forwards the device's own presence change and counts it under ImPresences rather than
	 * buddy-list activity.
	 */
	@Override
	void onSetPresence(int serviceId, boolean available, int presenceStatus, String statusMessage, String customStatus, Hashtable properties, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(23), "onSetPresence", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImPresences");
				session.onSetPresence(available, presenceStatus, statusMessage, customStatus, properties, requestId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onSetPresence");
		}
	}

	/**
	 * Forwards a directory lookup with its search fields, values, options and result window.
	 */
	@Override
	void onLookupRequest(int serviceId, int[] fields, int maxResults, String[] values, int[] options, int offset, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(67), "onLookupRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onLookupRequest(fields, maxResults, values, options, offset, requestId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onLookupRequest");
		}
	}

	/**
	 * Forwards a typing indicator for a conversation; it is logged but not counted in any
	 * statistic.
	 */
	@Override
	void onTyping(int serviceId, String conversationId, boolean typing, String contactId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(25), "onTyping", serviceId, this.dataBuffer.getLength(), "INCOMING");

			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onTyping(conversationId, typing, contactId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onTyping");
		}
	}

	/**
	 * Forwards a chat message. The message id becomes the log reference, which lets one message be
	 * followed in the logs.
	 */
	@Override
	void onMessage(int serviceId, String conversationId, String from, String to, String messageId, String body, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryWithText(Thread.currentThread().getName(), String.valueOf(26), "onMessage", serviceId, this.dataBuffer.getLength(), "INCOMING", messageId);

			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImMessages");
				session.onMessage(conversationId, from, to, messageId, body, requestId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onMessage");
		}
	}

	/**
	 * Logged under the same type and method as onMessage, so offline and live messages look the
	 * same in the logs; only the session call and the timestamp differ.
	 */
	@Override
	void onOfflineMessage(int serviceId, String conversationId, String from, String to, String messageId, String body, long timestamp, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryWithText(Thread.currentThread().getName(), String.valueOf(26), "onMessage", serviceId, this.dataBuffer.getLength(), "INCOMING", messageId);

			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImMessages");
				session.onOfflineMessage(conversationId, from, to, messageId, body, timestamp, requestId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onMessage");
		}
	}

	/**
	 * Forwards a message sent to several recipients, with the broadcast flag passed as it arrived,
	 * possibly null.
	 */
	@Override
	void onMultiMessage(int serviceId, String conversationId, String from, String[] recipients, String messageId, String body, Boolean broadcast, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryWithText(Thread.currentThread().getName(), String.valueOf(36), "onMultiMessage", serviceId, this.dataBuffer.getLength(), "INCOMING", messageId);
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImMessages");
				session.onMultiMessage(conversationId, from, recipients, messageId, body, broadcast, requestId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onMessage");
		}
	}

	/**
	 * Forwards an invitation of participants into a conversation and counts it as message
	 * activity.
	 */
	@Override
	void onInviteParticipantRequest(int serviceId, String[] participants, String conversationId, String from, String message, String topic) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(27), "onInviteParticipantRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);

			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImMessages");
				session.onInviteParticipantRequest(participants, conversationId, from, message, topic);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onInviteParticipantRequest");
		}
	}

	/**
	 * Forwards the device's acceptance or refusal of a conversation invitation.
	 */
	@Override
	void onAcceptInvitationResponse(int serviceId, String[] participants, String conversationId, boolean accepted, String from) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(30), "onAcceptInvitationResponse", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImMessages");
				session.onAcceptInvitationResponse(participants, conversationId, accepted, from);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onAcceptInvitationResponse");
		}
	}

	/**
	 * Forwards leaving a conversation and logs the conversation id as the reference.
	 */
	@Override
	void onLeaveConversation(int serviceId, String[] participants, String conversationId, String from) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryWithText(Thread.currentThread().getName(), String.valueOf(31), "onLeaveConversation", serviceId, this.dataBuffer.getLength(), "INCOMING", conversationId);
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				StatisticsLogger.increment("ImMessages");
				session.onLeaveConversation(participants, conversationId, from);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onLeaveConversation");
		}
	}

	/**
	 * Forwards an icon request; the error path logs under the onLeaveConversation context.
	 */
	@Override
	void onOriginIconRequest(int serviceId, int iconId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(37), "onOriginIconRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onOriginIconRequest(iconId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onLeaveConversation");
		}
	}

	/**
	 * Forwards the off-the-record switch for a conversation and contact.
	 */
	@Override
	void onOffTheRecord(int serviceId, String conversationId, String contactId, boolean enabled) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(44), "onOffTheRecord", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onOffTheRecord(conversationId, contactId, enabled);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onOffTheRecord");
		}
	}

	/**
	 * Forwards the cancellation of a pending invite to a contact.
	 */
	@Override
	void onCancelInviteRequest(int serviceId, String contactId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(39), "onCancelInviteRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onCancelInviteRequest(contactId);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onCancelInviteRequest");
		}
	}

	/**
	 * The only handler that can enter dormant mode. It calls startDormantMode or endDormantMode
	 * according to the flag instead of always ending it.
	 */
	@Override
	void onSetDormantMode(int serviceId, boolean dormant) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(43), "onSetDormantMode", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				if (dormant)
					session.startDormantMode();
				else
					session.endDormantMode();
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onSetDormantMode");
		}
	}

	/**
	 * Forwards a per-contact alert switch. It logs under the same type number as onSetDormantMode.
	 */
	@Override
	void onSetAlert(int serviceId, String contactId, boolean enabled) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(43), "onSetAlert", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onSetAlert(contactId, enabled);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onSetAlert");
		}
	}

	/**
	 * Forwards a request for contacts' display images, with parallel arrays of ids, hashes and
	 * sizes.
	 */
	@Override
	void onDisplayImageRequest(int serviceId, String[] contactIds, String[] hashes, int[] sizes) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(48), "onDisplayImageRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onDisplayImageRequest(contactIds, hashes, sizes);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onDisplayImageRequest");
		}
	}

	/**
	 * Forwards the device's own display image together with its hash and MIME type.
	 */
	@Override
	void onSetDisplayImage(int serviceId, int imageType, String hash, byte[] image, String mimeType) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(50), "onSetDisplayImage", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onSetDisplayImage(imageType, hash, image, mimeType);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onSetDisplayImage");
		}
	}

	/**
	 * Forwards a stealth-mode setting for one contact.
	 */
	@Override
	void onSetStealthModeRequest(int serviceId, String contactId, int mode, int flags) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			logEntryBasic(Thread.currentThread().getName(), String.valueOf(57), "onSetStealthModeRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onSetStealthModeRequest(contactId, mode, flags);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onSetStealthModeRequest");
		}
	}

	/**
	 * Forwards content addressed to several recipients, with per-recipient types, thumbnail types,
	 * descriptions and property tables in parallel arrays.
	 */
	@Override
	void onMultiContentMessage(int serviceId, String conversationId, String from, String[] recipients, int[] recipientTypes, int contentType, int contentLength, byte[] content, String mimeType, byte[] thumbnail, int[] thumbnailTypes, String[] descriptions, Integer requestId,
			Hashtable[] properties) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(56), "onMultiContentMessage", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onMultiContentMessage(conversationId, from, recipients, recipientTypes, contentType, contentLength, content, mimeType, thumbnail, thumbnailTypes, descriptions, requestId,
						properties);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onMultiContentMessage");
		}
	}

	/**
	 * Forwards a request for several transfers at once, starting from a shared offset.
	 */
	@Override
	void onMultiContentRequest(int serviceId, int[] transferIds, int offset, String[] recipients, String conversationId, Integer requestId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(57), "onMultiContentRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();

				session.onMultiContentRequest(transferIds, offset, recipients, conversationId, requestId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onMultiContentRequest");
		}
	}

	/**
	 * Forwards one address-book change: a list id, an action code and parallel field type and
	 * value arrays.
	 */
	@Override
	void onAddressBookUpdate(int serviceId, String listId, int action, int[] fieldTypes, String[] fieldValues) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(60), "onAddressBookUpdate", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onAddressBookUpdate(listId, action, fieldTypes, fieldValues);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onAddressBookUpdate");
		}
	}

	/**
	 * Forwards a refresh request for the named address-book lists.
	 */
	@Override
	void onAddressBookRefreshRequest(int serviceId, String[] listIds) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(62), "onAddressBookRefreshRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();

				session.onAddressBookRefreshRequest(listIds);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onAddressBookRefreshRequest");
		}
	}

	/**
	 * Forwards device option changes as parallel id and value arrays.
	 */
	@Override
	void onSetOptions(int serviceId, int[] optionIds, String[] optionValues) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onSetOptions", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();

				session.onSetOptions(optionIds, optionValues);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onSetOptions");
		}
	}

	/**
	 * Answers from the service itself, without looking up or needing a session, so it works before
	 * login.
	 */
	@Override
	void onSystemPropertiesRequest(int serviceId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onSystemPropertiesRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");

			int[] propertyIds = null;
			String[] propertyValues = null;
			// Keys must be Integer and values String, or the casts below throw a
			// ClassCastException that the CwaException catch does not handle. A null or empty map
			// sends null arrays.
			Map properties = this.imService.getSystemProperties();
			if ((properties != null) && (properties.size() > 0)) {
				int i = 0;
				propertyIds = new int[properties.size()];
				propertyValues = new String[propertyIds.length];
				// Ids and values are filled in the same pass, so index i pairs one entry; their
				// order follows the map's iteration order.
				for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {
					propertyIds[i] = ((Integer) entry.getKey()).intValue();
					propertyValues[i] = ((String) entry.getValue());
					i++;
				}
			}
			// The reply is a new packet that carries this request's session id and send sequence
			// 1.
			ImPacket response = createForDevice(this.deviceIdentificationString);
			response.setLowerLayerId(this.lowerLayerId);
			response.setSessionId(getSessionId());
			response.setSendSequence(1);

			response.writeSystemPropertiesResponse(propertyIds, propertyValues);
			IMLayerSettings.getDeviceQueue().enqueue(response);
		} catch (CwaException e) {
			logThrowable(e, "onSystemPropertiesRequest");
		}
	}

	@Override
	void onBalanceRequest(int serviceId, String account) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onBalanceRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onBalanceRequest(account);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onBalanceRequest");
		}
	}

	@Override
	void onContactPropertiesRequest(int serviceId, String contactId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onContactPropertiesRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onContactPropertiesRequest(contactId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onContactPropertiesRequest");
		}
	}

	@Override
	void onPlaceCall(int serviceId, int callType, String number) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onPlaceCall", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onPlaceCall(callType, number);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onPlaceCall");
		}
	}

	@Override
	void onGetVoiceMails(int serviceId, int folder) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onGetVoiceMails", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onGetVoiceMails(folder);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onGetVoiceMails");
		}
	}

	@Override
	void onDeleteVoiceMail(int serviceId, int voiceMailId) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onDeleteVoiceMail", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onDeleteVoiceMail(voiceMailId);
			} else {

				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onDeleteVoiceMail");
		}
	}

	@Override
	void onListenVoiceMail(int serviceId, int voiceMailId, int offset) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(61), "onListenVoiceMail", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if ((session != null) && (session.isLoggedIn())) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onListenVoiceMail(voiceMailId, offset);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onListenVoiceMail");
		}

	}

	@Override
	void onEmptyRequest(int serviceId, int requestType, int offset, int length, byte[] data) {
	}

	/**
	 * Like the other chat-room handlers below, it only requires the session to exist, not to be
	 * logged in, before forwarding.
	 */
	@Override
	void onChatRoomRequest(int serviceId, int action, ItemDetailsInfo room) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(72), "onChatRoomRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if (session != null) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onChatRoomRequest(action, room);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onChatRoomRequest");
		}
	}

	/**
	 * Forwards a join to a chat room under the given nickname.
	 */
	@Override
	void onJoinChatRequest(int serviceId, String roomId, String nickname) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(69), "onJoinChatRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if (session != null) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onJoinChatRoomRequest(roomId, nickname);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onJoinChatRequest");
		}
	}

	/**
	 * Forwards one access-list change for a room.
	 */
	@Override
	void onUpdateAccessListRequest(int serviceId, int action, String roomId, BindingInfo entry) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(84), "onUpdateAccessListRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if (session != null) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onUpdateAccessListRequest(action, roomId, entry);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onUpdateAccessListRequest");
		}
	}

	/**
	 * Forwards adding, removing or changing one room participant according to the action code.
	 */
	@Override
	void onUpdateChatRoomParticipantRequest(int serviceId, int action, String roomId, String participant) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(82), "onUpdateChatRoomParticipantRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if (session != null) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onUpdateChatRoomParticipantRequest(action, roomId, participant);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onUpdateChatRoomParticipantRequest");
		}
	}

	/**
	 * Forwards room attribute changes as an array of metadata entries.
	 */
	@Override
	void onChatRoomAttributesRequest(int serviceId, int action, String roomId, MetadataInfo[] attributes) {
		try {
			this.imService = ServiceRegistry.getService(serviceId);

			logEntryBasic(Thread.currentThread().getName(), String.valueOf(84), "onChatRoomAttributesRequest", serviceId, this.dataBuffer.getLength(), "INCOMING");
			ImServiceSession session = this.imService.getSession(this.deviceIdentificationString);
			if (session != null) {
				session.setLastDeviceAccess(System.currentTimeMillis());
				session.endDormantMode();
				session.onChatRoomAttributesRequest(action, roomId, attributes);
			} else {
				sendLogoutSession(session);
			}
		} catch (CwaException e) {
			logThrowable(e, "onChatRoomAttributesRequest");
		}
	}

	/**
	 * Package-private, so outside callers obtain instances through fromBytes and the create
	 * factories.
	 */
	ImPacket() {
	}

	public DataBuffer getDataBuffer() {
		return this.dataBuffer;
	}

	public void setDataBuffer(DataBuffer buffer) {
		this.dataBuffer = buffer;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public String getLowerLayerId() {
		return this.lowerLayerId;
	}

	public void setLowerLayerId(String lowerLayerId) {
		this.lowerLayerId = lowerLayerId;
	}

	public String getDeviceIdentificationString() {
		return this.deviceIdentificationString;
	}

	public void setDeviceIdentificationString(String deviceId) {
		this.deviceIdentificationString = deviceId;
	}

	/**
	 * These factories give the codec the concrete entry types to fill while decoding lists, access
	 * entries, participants and properties.
	 */
	@Override
	ItemDetailsInfo newListEntry() {
		return new ItemDetails();
	}

	@Override
	ItemDetailsInfo[] newListEntryArray() {
		// Returns an empty array of the concrete element type; it holds no entries.
		return new ItemDetails[0];
	}

	@Override
	BindingInfo newAccessEntry() {
		return new Binding();
	}

	@Override
	BindingInfo[] newAccessEntryArray() {
		return new Binding[0];
	}

	@Override
	MetadataInfo newParticipantEntry() {
		return new Metadata();
	}

	@Override
	AttributeRefInfo newPropertyEntry() {
		return new AttributeRef();
	}

	@Override
	AttributeRefInfo[] newPropertyEntryArray() {
		return new AttributeRef[0];
	}

	@Override
	MetadataInfo[] newParticipantEntryArray() {
		return new Metadata[0];
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setSendSequence(int sendSequence) {
		this.sendSequence = sendSequence;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getSessionId() {
		return this.sessionId;
	}

	public int getSendSequence() {
		return this.sendSequence;
	}

	public int getClientVersion() {
		return this.clientVersion;
	}

	/**
	 * Prefixes the current payload with an integrity header holding the session id, the send
	 * sequence and, when the device has an integrity record with a Mac, a MAC over the payload. It
	 * must run after the payload is fully written and the session id and sequence are set, since
	 * all three feed the MAC.
	 */
	public void appendIntegrityCheck() {
		if (this.dataBuffer == null)
			return;
		// The device's storage must exist, since its record is fetched without a null check; the
		// device id must therefore be set.
		DeviceStorage storage = DeviceStorage.getDeviceStorageFor(getDeviceIdentificationString().toLowerCase());
		DeviceStorageRecord integrityRecord = storage.get("messageIntegrity");
		Mac mac = null;

		if (integrityRecord != null) {
			Calendar expiry = Calendar.getInstance();
			// Calendar field 12 is MINUTE, so each outgoing use pushes the record's expiry 1500
			// minutes past now.
			expiry.add(12, 1500);
			integrityRecord.setExpiredTime(expiry.getTimeInMillis());
			MessageIntegrity integrity = (MessageIntegrity) integrityRecord.getData();
			if (integrity != null) {
				mac = integrity.getMac();
			}
		}
		DataBuffer framed = new DataBuffer();
		if (mac != null) {
			// The MAC covers the written bytes from the array start, then the session id and
			// sequence bytes, in the same order verifyIntegrity uses.
			mac.update(this.dataBuffer.getArray(), this.dataBuffer.getArrayStart(), this.dataBuffer.getArrayLength() - this.dataBuffer.getArrayStart());
			mac.update(ByteUtils.toBytes(getSessionId()));
			mac.update(ByteUtils.toBytes(getSendSequence()));

			// The header is written by writeRecord0 with flag 1 and the MAC, or with flag 0 and an
			// empty MAC when none is available.
			writeRecord0(framed, getSessionId(), getSendSequence(), 1, mac.doFinal());
		} else {
			writeRecord0(framed, getSessionId(), getSendSequence(), 0, new byte[0]);
		}
		// The payload is copied after the header into a new buffer, which then replaces the old
		// one, so calling this twice wraps the packet twice.
		framed.write(this.dataBuffer.getArray(), this.dataBuffer.getArrayStart(), this.dataBuffer.getArrayLength() - this.dataBuffer.getArrayStart());
		this.dataBuffer = framed;
	}

	/**
	 * Attaching a connection also starts a fresh log attribute set.
	 */
	public synchronized void attachConnection(PacketProcessorThread connection) {
		this.logAttributes = new PaneLogAttribute();
		this.connection = connection;
	}

	public PacketProcessorThread getConnection() {
		return this.connection;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Only codes 32 and 36 are forwarded, and only under SRP control. Send failures are ignored,
	 * so a missing notification never affects the logout that caused it.
	 */
	private void sendStatusNotify(int statusCode) {
		if ((!IMLayerSettings.isSRPControl()) || ((statusCode != 32) && (statusCode != 36)))
			return;
		ImPacket notification = createDeviceRequest(getDeviceIdentificationString());
		notification.setStatus(statusCode);
		try {
			IMLayerSettings.getStatusListener().send(notification);
		} catch (IOException e) {
		}
	}

	/**
	 * Adds the lower-layer id, device attributes, the tag and the buffer length. The tag is
	 * printed as unsigned uppercase hex, so an id of -1 shows as FFFFFFFF. A null buffer is logged
	 * with length 0.
	 */
	public void appendLogAttributes(PaneLogAttribute attributes) {
		if (this.lowerLayerId != null)
			attributes.appendPair(LogStrings.srpId, this.lowerLayerId);
		addDeviceAttributes(attributes);
		attributes.appendPair(LogTags.TAG, Long.toHexString(getId() & 0xFFFFFFFFL).toUpperCase());

		attributes.appendInt(LogTags.LENGTH, this.dataBuffer == null ? 0 : this.dataBuffer.getLength());
	}

	/**
	 * Copies exactly getLength bytes from the buffer's array start, giving the packet's bytes
	 * without any spare capacity.
	 */
	public byte[] toByteArray() {
		byte[] bytes = new byte[this.dataBuffer.getLength()];
		System.arraycopy(this.dataBuffer.getArray(), this.dataBuffer.getArrayStart(), bytes, 0, bytes.length);
		return bytes;
	}

	public int getBufferLength() {
		return this.dataBuffer != null ? this.dataBuffer.getLength() : 0;
	}

	public int getLength() {
		return this.length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Reads field 0 of the first record, which is the service id, from the current position. A
	 * truncated buffer gives -1, which no registered service is expected to match.
	 */
	private int readServiceId(DataBuffer buffer) {
		int serviceId = -1;
		try {
			buffer.readByte();
			int len = buffer.readCompressedInt();
			int end = buffer.getPosition() + len;
			serviceId = readInt(buffer, end, 0);
		} catch (EOFException ignored) {

		}
		return serviceId;
	}

	/**
	 * Reads from the current buffer position. Only a packet of type 1 yields a user name, taken
	 * from field 3 of that record; any other type returns an empty string.
	 */
	private String readUserId(DataBuffer buffer) throws EOFException {
		String username = "";
		int packetType = buffer.readByte();
		int len = buffer.readCompressedInt();
		int pos = buffer.getPosition();
		// end marks the end of the login record. The later fields are read only to step through
		// the record in order.
		int end = pos += len;
		// Only a login packet carries the user name, as its fourth field.
		if (packetType == 1) {
			readInt(buffer, end, 0);
			readString(buffer, end, 1);
			readString(buffer, end, 2);
			username = readString(buffer, end, 3);
			readString(buffer, end, 4);
			readString(buffer, end, 5);
			readInt(buffer, end, 6);
			readString(buffer, end, 7);
			readString(buffer, end, 8);
		}
		return username;
	}

	/**
	 * Sends the device a logout with code 100 and removes the session. With a session, the reply
	 * uses that session's internal id and next sequence and tells it to log out first. Without
	 * one, it uses this packet's session id, sequence 1 and an empty user id.
	 */
	private void sendLogoutSession(ImServiceSession session) {
		ImPacket logout = createForDevice(this.deviceIdentificationString);
		logout.setLowerLayerId(this.lowerLayerId);
		if (session != null) {
			logout.setSessionId(session.getInternalSessionID());
			logout.setSendSequence(session.getNextSendSequence());
			String sessionUserId = session.getUserId();
			// The session hears about the logout before it is removed, so it can clean up while
			// still registered.
			session.onLogout("");
			logout.writeLogout(sessionUserId, 100, null, false);
			IMLayerSettings.getDeviceQueue().enqueue(logout);
			this.imService.removeSession(getDeviceIdentificationString(), session);
		} else {
			logout.setSessionId(getSessionId());
			logout.setSendSequence(1);
			logout.writeLogout("", 100, null, false);
			IMLayerSettings.getDeviceQueue().enqueue(logout);
			this.imService.removeSession(getDeviceIdentificationString());
		}
	}

	// Answers the request held in the buffer with result code 103.
	public void sendErrorResponse() {
		// The buffer must be placed at the start of a record. Its service id, session id and
		// sequence are read, and the reply goes out with that sequence plus one; for example, a
		// request with sequence 7 is answered with 8.
		try {
			if (this.dataBuffer != null) {
				byte packetType = this.dataBuffer.readByte();
				int len = this.dataBuffer.readCompressedInt();
				int end = this.dataBuffer.getPosition() + len;
				int serviceId = readInt(this.dataBuffer, end, 0);
				this.sessionId = readInt(this.dataBuffer, end, 1);
				this.sendSequence = readInt(this.dataBuffer, end, 2);
				this.dataBuffer.setPosition(end);
				ImPacket response = createForDevice(this.deviceIdentificationString);
				response.setLowerLayerId(this.lowerLayerId);
				response.setSessionId(this.sessionId);
				response.setSendSequence(this.sendSequence + 1);
				// Known request types get a typed response with code 103 and empty fields.
				switch (packetType) {
				case 1:
					response.writeLoginResponse(103, null, null, null, null, null);
					break;
				case 7:
					response.writeAddGroupResponse(103, null, null, null, null, null, null, null);
					break;
				case 9:
					response.writeRemoveGroupResponse(103, null, null, null, null);
					break;
				case 11:
					response.writeRenameGroupResponse(103, null, null, null, null, null);
					break;
				case 13:
					response.writeAddContactResponse(103, null, null, null, null, null, null, null, 0, null);
					break;
				case 17:
					response.writeRemoveContactResponse(103, null, null, null, null, null);
					break;
				case 19:
					response.writeUpdateContactResponse(103, null, null, null, null, 0, null, null);
					break;
				case 21:
					response.writeBlockContactResponse(103, null, null, null, false);
					break;
				case 26:
					response.onMessageFailedResponse(103, null, null);
					break;
				case 32:
					response.onMoveContactResponse(103, null, null, null, null, null, null, null);
					break;
				case 54:
					response.writeSetStealthModeResponse(103, null, 0);
					break;
				case 64:
					response.writeContactPropertiesResponse(103, null, null);
					break;
				case 67:
					response.writeLookupResponse(103, null, 0, null, null, null, null);
					break;
				case 82:
					response.writeBalanceResponse(103, null, 0);
					break;
				// Other types get no typed response. The device's session, if the service is
				// found, is logged out instead.
				default:
					this.imService = ServiceRegistry.getService(serviceId);
					if (this.imService != null) {
						sendLogoutSession(this.imService.getSession(this.deviceIdentificationString));
					}
					break;
				}
				// Runs after every branch, so in the default case a response with an empty buffer
				// is queued as well. Any failure anywhere in this method is swallowed.
				IMLayerSettings.getDeviceQueue().enqueue(response);
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Writes a login response with no token.
	 */
	private void sendLoginResponse(int resultCode, String description, String userName, String userAlias,
			String statisticsUserId) {
		this.writeLoginResponse(resultCode, description, userName, userAlias, statisticsUserId, null);
	}

	/**
	 * Writes the login response record, then records statistics. Under relay or simulator, a
	 * result of 0 logs a LOGIN and marks the device as accessed in every service's pin filter;
	 * other results log FAILED. In BES mode a health event is sent instead.
	 */
	public void writeLoginResponse(int resultCode, String description, String userName, String userAlias,
			String statisticsUserId, String token) {

		this.writeRecord2(this.dataBuffer, resultCode, description, userName, userAlias, token);
		if (ImService.RELAY_OR_SIMULATOR) {
			if (resultCode == 0) {
				logStatistic(statisticsUserId, "LOGIN");
				StatisticsLogger.logInstantValue("ImSessions", (long) ServiceRegistry.activeSessionsCount());
				StatisticsLogger.increment("ImLogins");
				ImService[] services = ServiceRegistry.getServices();
				for (ImService service : services) {
					service.getPinFilter().markAccessed(this.deviceIdentificationString);
				}
			} else {
				logStatistic(statisticsUserId, "FAILED");
				// Results of 300 or more also count as a dropped session.
				if (resultCode >= 300)
					StatisticsLogger.increment("ImSessionDropped");
			}
		} else if (MDSMode.isBES()) {
			// The health event's last argument is 0 for result 302 and 1 for every other result,
			// including success.
			HealthMonitor.getInstance().connect("BBIM_CON_TO_IM_SERVER_SUCCESFUL", 0, resultCode == 302 ? 0 : 1);
			if (resultCode >= 300)
				StatisticsLogger.increment("ImSessionDropped");
		}

		this.logEntryWithCount(null, String.valueOf(2), "writeLoginResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING");
		// Any nonzero result closes the packet, so isClosed reports a failed login as closed.
		if (resultCode != 0)
			this.closed = true;

	}

	/**
	 * Writes a logout record and always marks the packet closed. The access-log LOGOUT is written
	 * only under relay or simulator and when asked for, while ImLogouts is counted every time.
	 */
	public void writeLogout(String statisticsUserId, int resultCode, String reason, boolean logLogout) {
		writeRecord3(this.dataBuffer, resultCode, reason);
		this.closed = true;
		if ((ImService.RELAY_OR_SIMULATOR) && (logLogout))
			logStatistic(statisticsUserId, "LOGOUT");


		this.logEntryWithCount(null, String.valueOf(3), "writeLogout", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING");
		StatisticsLogger.increment("ImLogouts");
	}

	/**
	 * Writes a contact list marked as not complete.
	 */
	public void writeBuddyList(String listVersion, Item[] items) {
		writeBuddyListFlagged(listVersion, items, false);
	}

	/**
	 * Writes a contact list with a count of 0 and request id 0.
	 */
	public void writeBuddyListFlagged(String listVersion, Item[] items, boolean complete) {
		writeContactListUpdate(listVersion, items, 0, complete, Integer.valueOf(0));
	}

	/**
	 * Writes a contact-list record and logs the list version as target, with the given count.
	 */
	public void writeContactListUpdate(String listVersion, Item[] items, int count, boolean complete, Integer requestId) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord6(this.dataBuffer, listVersion, items, count, complete, requestId);
		this.logSessionEntryShort(null, String.valueOf(6), "writeContactListUpdate", -1, -1, this.dataBuffer.getLength(), "OUTGOING", listVersion, Integer.valueOf(count));
	}

	/**
	 * Writes the server's capability and limit values for the device.
	 */
	public void writeServerCapabilities(int capabilities, int limits) {
		writeRecord37(this.dataBuffer, capabilities, limits);
		this.logEntryWithText(null, String.valueOf(37), "writeServerCapabilities", -1, this.dataBuffer.getLength(), "OUTGOING", null);
	}

	/**
	 * Writes the answer to an add-group request and logs the group id as target.
	 */
	public void writeAddGroupResponse(int resultCode, String requestId, String groupId, String groupName, String description, Boolean flag, AttributeInfo[] attributes, String message) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord8(this.dataBuffer, resultCode, requestId, groupId, groupName, description, flag, attributes, message);
		this.logSessionEntryShort(null, String.valueOf(8), "writeAddGroupResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", groupId, null);
	}

	/**
	 * Writes one outgoing address-book change.
	 */
	public void writeAddressBookUpdate(String listId, int action, int[] fieldTypes, String[] fieldValues) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord60(this.dataBuffer, listId, action, fieldTypes, fieldValues);
		this.logEntryWithText(null, String.valueOf(60), "writeAddressBookUpdate", -1, this.dataBuffer.getLength(), "OUTGOING", null);
	}

	/**
	 * Writes a list-level address-book update for one list id. It is logged under type 60, the
	 * same as single-entry updates.
	 */
	public void writeAddressBookListUpdate(String listId) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord66(this.dataBuffer, listId);

		this.logEntryWithText(null, String.valueOf(60), "writeAddressBookListUpdate", -1, this.dataBuffer.getLength(), "OUTGOING", null);
	}

	/**
	 * Writes the answer to a remove-group request.
	 */
	public void writeRemoveGroupResponse(int resultCode, String requestId, String groupId, String groupName, String message) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord10(this.dataBuffer, resultCode, requestId, groupId, groupName, message);
		this.logSessionEntryShort(null, String.valueOf(10), "writeRemoveGroupResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", groupId, null);
	}

	/**
	 * Writes the answer to a rename-group request with the old and new names.
	 */
	public void writeRenameGroupResponse(int resultCode, String requestId, String groupId, String oldName, String newName, String message) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord12(this.dataBuffer, resultCode, requestId, groupId, oldName, newName, message);
		this.logSessionEntryShort(null, String.valueOf(12), "writeRenameGroupResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", groupId, null);
	}

	/**
	 * Writes the answer to an add-contact request, including the single-group and multi-group
	 * fields.
	 */
	public void writeAddContactResponse(int resultCode, String requestId, String contactId, String nickname, String groupId, String groupName, String[] groupIds, String[] groupNames, int flags, Integer sequence) {

		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord14(this.dataBuffer, resultCode, requestId, contactId, nickname, groupId, groupName, groupIds, groupNames, flags, sequence);
		this.logSessionEntryShort(null, String.valueOf(14), "writeAddContactResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", contactId, null);
	}

	/**
	 * Writes an incoming authorization request from another contact to the device.
	 */
	public void onAcceptContactRequest(String contactId, String nickname, String message, int flags) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord15(this.dataBuffer, contactId, nickname, message, flags);
		this.logEntryBasic(null, String.valueOf(15), "onAcceptContactRequest", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to a remove-contact request.
	 */
	public void writeRemoveContactResponse(int resultCode, String requestId, String contactId, String groupId, String[] groupIds, String[] groupNames) {

		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord18(this.dataBuffer, resultCode, requestId, contactId, groupId, groupIds, groupNames);
		this.logSessionEntryShort(null, String.valueOf(18), "writeRemoveContactResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", contactId, null);
	}

	/**
	 * Writes the answer to a contact update, including any properties.
	 */
	public void writeUpdateContactResponse(int resultCode, String requestId, String groupId, String nickname, String contactId, int flags, Integer sequence, Hashtable properties) {

		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord20(this.dataBuffer, resultCode, requestId, groupId, nickname, contactId, flags, sequence, properties);
		this.logSessionEntryShort(null, String.valueOf(20), "writeUpdateContactResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", contactId, null);
	}

	/**
	 * Writes the answer to a block request.
	 */
	public void writeBlockContactResponse(int resultCode, String requestId, String contactId, String message, boolean blocked) {
		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord22(this.dataBuffer, resultCode, requestId, contactId, message, blocked);

		this.logSessionEntryShort(null, String.valueOf(22), "writeBlockContactResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", contactId, null);
	}

	/**
	 * Writes the answer to an invite cancellation.
	 */
	public void writeCancelInviteResponse(int resultCode, String requestId, String contactId, String message) {
		writeRecord40(this.dataBuffer, resultCode, requestId, contactId, message);

		this.logSessionEntryShort(null, String.valueOf(40), "writeCancelInviteResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", contactId, null);
	}

	/**
	 * Writes a basic presence update for one contact.
	 */
	public void writeUpdatePresence(String contactId, boolean available, boolean idle, int presenceStatus, String statusMessage) {
		StatisticsLogger.increment("ImPresences");
		writeRecord24(this.dataBuffer, contactId, available, idle, presenceStatus, statusMessage);


		this.logEntryBasic(null, String.valueOf(24), "writeUpdatePresence", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes an extended presence update; any nullable field may be left null.
	 */
	public void writePresenceExtended(String contactId, Boolean available, Boolean idle, Integer presenceStatus, String statusMessage, String customStatus, Integer idleTime, Integer capabilities, String displayName, Hashtable properties, Integer sequence,
			String location) {
		StatisticsLogger.increment("ImPresences");
		writeRecord59(this.dataBuffer, contactId, available, idle, presenceStatus, statusMessage, customStatus, idleTime, capabilities, displayName, properties, sequence, location);


		this.logEntryBasic(null, String.valueOf(59), "writeUpdatePresence", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	public void writeContentMessage(String conversationId, String from, String to, int contentType, int contentLength, int offset, byte[] content, String mimeType, byte[] thumbnail, int thumbnailType, String description,
			Integer sequence) {
		// writeContentMessageFull already logs the record, so this call adds a second log entry of
		// the same type.
		writeContentMessageFull(conversationId, from, to, contentType, contentLength, offset, content, mimeType, thumbnail, thumbnailType, description, sequence, null);
		this.logEntryBasic(null, String.valueOf(46), "writeContentMessage", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a content chunk with optional properties.
	 */
	public void writeContentMessageFull(String conversationId, String from, String to, int contentType, int contentLength, int offset, byte[] content, String mimeType, byte[] thumbnail, int thumbnailType, String description, Integer sequence, Hashtable properties) {
		writeRecord46(this.dataBuffer, conversationId, from, to, contentType, contentLength, offset, content, mimeType, thumbnail, thumbnailType, description, sequence, properties);


		this.logEntryBasic(null, String.valueOf(46), "writeContentMessage", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a content request without a transfer status.
	 */
	public void writeContentRequest(int transferId, int offset, String conversationId, String contactId, Integer sequence, Hashtable properties) {
		writeRecord47(this.dataBuffer, transferId, offset, conversationId, contactId, sequence, properties, null);
		this.logEntryBasic(null, String.valueOf(47), "writeContentRequest", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a content request that includes a transfer status.
	 */
	public void writeContentRequestFull(int transferId, int offset, String conversationId, String contactId, Integer sequence, Hashtable properties, Integer transferStatus) {
		writeRecord47(this.dataBuffer, transferId, offset, conversationId, contactId, sequence, properties, transferStatus);


		this.logEntryBasic(null, String.valueOf(47), "writeContentRequest", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the stealth-mode answer with its result code.
	 */
	public void writeSetStealthModeResponse(int resultCode, String contactId, int mode) {
		writeRecord55(this.dataBuffer, resultCode, contactId, mode);
		this.logEntryWithCount(null, String.valueOf(58), "writeSetStealthModeResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes an outgoing keep-alive record.
	 */
	public void writeKeepAlive() {
		writeRecord4(this.dataBuffer);

		this.logEntryBasic(null, String.valueOf(4), "onKeepAlive", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a typing indicator and logs the contact id as reference.
	 */
	public void writeTyping(String conversationId, boolean typing, String contactId) {
		writeRecord25(this.dataBuffer, conversationId, typing, contactId);

		this.logEntryWithText(null, String.valueOf(25), "onTyping", -1, this.dataBuffer.getLength(), "OUTGOING", contactId);
	}

	/**
	 * Writes one chat message to the device and counts it under ImMessages.
	 */
	public void writeMessage(String conversationId, String from, String to, String messageId, String body, Integer sequence) {
		StatisticsLogger.increment("ImMessages");
		writeRecord26(this.dataBuffer, conversationId, from, to, messageId, body, sequence);

		this.logEntryWithText(null, String.valueOf(26), "onMessage", -1, this.dataBuffer.getLength(), "OUTGOING", messageId);
	}

	/**
	 * Writes a message that was stored while the device was away, along with its timestamp.
	 */
	public void writeOfflineMessage(String conversationId, String from, String to, String messageId, String body, long timestamp, Integer sequence) {
		StatisticsLogger.increment("ImMessages");
		writeRecord53(this.dataBuffer, conversationId, from, to, messageId, body, timestamp, sequence);

		this.logEntryWithText(null, String.valueOf(53), "onMessage", -1, this.dataBuffer.getLength(), "OUTGOING", messageId);
	}

	/**
	 * Writes a message addressed to several recipients.
	 */
	public void writeMultiMessage(String conversationId, String from, String[] recipients, String messageId, String body, Boolean broadcast, Integer sequence) {
		StatisticsLogger.increment("ImMessages");
		writeRecord36(this.dataBuffer, conversationId, from, recipients, messageId, body, broadcast, sequence);

		this.logEntryWithText(null, String.valueOf(36), "onMultiMessage", -1, this.dataBuffer.getLength(), "OUTGOING", messageId);
	}

	/**
	 * Writes an invitation into a conversation to the device.
	 */
	public void onInviteParticipantRequestBroadcast(String conversationId, String from, String participant, String message, String topic) {
		StatisticsLogger.increment("ImMessages");
		writeRecord34(this.dataBuffer, conversationId, from, participant, message, topic);
		this.logEntryBasic(null, String.valueOf(34), "onInviteParticipantRequestBroadcast", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to an invite-participant request.
	 */
	public void onInviteParticipantResponse(int resultCode, String conversationId, String participant, String message, String topic) {
		StatisticsLogger.increment("ImMessages");
		writeRecord28(this.dataBuffer, resultCode, conversationId, participant, message, topic);

		this.logEntryWithCount(null, String.valueOf(28), "onInviteParticipantResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a conversation invitation for the device to accept or refuse.
	 */
	public void onAcceptInvitationRequest(String[] participants, String[] names, String conversationId, String from, String message, String topic) {
		StatisticsLogger.increment("ImMessages");
		writeRecord29(this.dataBuffer, participants, names, conversationId, from, message, topic);

		this.logEntryBasic(null, String.valueOf(29), "onAcceptInvitationRequest", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to a move-contact request.
	 */
	public void onMoveContactResponse(int resultCode, String requestId, String contactId, String fromGroupId, String fromGroupName, String toGroupId, String toGroupName, String message) {

		StatisticsLogger.increment("ImBuddyListActivity");
		writeRecord33(this.dataBuffer, resultCode, requestId, contactId, fromGroupId, fromGroupName, toGroupId, toGroupName, message);
		this.logSessionEntryShort(null, String.valueOf(33), "onMoveContactResponse", -1, resultCode, this.dataBuffer.getLength(), "OUTGOING", contactId, null);
	}

	/**
	 * Writes the notice that a contact left a conversation.
	 */
	public void onLeaveConversationBroadcast(String conversationId, String contactId) {
		StatisticsLogger.increment("ImMessages");
		writeRecord35(this.dataBuffer, conversationId, contactId);
		this.logEntryWithText(null, String.valueOf(35), "onLeaveConversationBroadcast", -1, this.dataBuffer.getLength(), "OUTGOING", conversationId);
	}

	/**
	 * Writes the requested origin icon.
	 */
	public void onOriginIconResponse(int resultCode, String iconId, String mimeType, int iconType, byte[] icon) {
		writeRecord38(this.dataBuffer, resultCode, iconId, mimeType, iconType, icon);
		this.logEntryBasic(null, String.valueOf(38), "onOriginIconResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes an off-the-record change for a conversation.
	 */
	public void onOffTheRecordBroadcast(String conversationId, String contactId, boolean enabled) {
		writeRecord44(this.dataBuffer, conversationId, contactId, enabled);
		this.logEntryBasic(null, String.valueOf(44), "onOffTheRecord", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a failure notice for one sent message; sendErrorResponse also uses it for type 26.
	 */
	public void onMessageFailedResponse(int resultCode, String conversationId, String messageId) {
		StatisticsLogger.increment("ImMessages");
		writeRecord41(this.dataBuffer, resultCode, conversationId, messageId);
		this.logEntryBasic(null, String.valueOf(41), "onMessageFailedResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a notice that a conversation is no longer valid.
	 */
	public void writeInvalidateConversation(String conversationId) {
		StatisticsLogger.increment("ImMessages");
		writeRecord42(this.dataBuffer, conversationId);

		this.logEntryBasic(null, String.valueOf(42), "writeInvalidateConversation", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the new participant list of a conversation.
	 */
	public void writeUpdateConversation(String conversationId, String[] participants) {
		writeRecord74(this.dataBuffer, conversationId, participants);
		this.logEntryBasic(null, String.valueOf(74), "writeUpdateConversation", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a contact's new display image.
	 */
	public void writeDisplayImageUpdate(String contactId, String hash, int imageType, String mimeType, byte[] image) {
		writeRecord49(this.dataBuffer, contactId, hash, imageType, mimeType, image);

		this.logEntryBasic(null, String.valueOf(49), "writeDisplayImageUpdate", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes content addressed to several recipients.
	 */
	public void writeMultiContentMessage(String conversationId, String from, String[] recipients, int[] recipientTypes, int contentType, int contentLength, byte[] content, String mimeType, byte[] thumbnail, int[] thumbnailTypes, String[] descriptions,
			Integer sequence, Hashtable[] properties) {

		writeRecord56(this.dataBuffer, conversationId, from, recipients, recipientTypes, contentType, contentLength, content, mimeType, thumbnail, thumbnailTypes, descriptions, sequence, properties);
		this.logEntryBasic(null, String.valueOf(56), "writeMultiContentMessage", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a request for several transfers.
	 */
	public void writeMultiContentRequest(int[] transferIds, int offset, String[] recipients, String conversationId, Integer sequence) {

		writeRecord57(this.dataBuffer, transferIds, offset, recipients, conversationId, sequence);
		this.logEntryBasic(null, String.valueOf(57), "writeMultiContentRequest", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a system request record carrying the given tag.
	 */
	public void writeSystemRequestTag(int requestTag) {
		writeRecord58(this.dataBuffer, requestTag);

		this.logEntryBasic(null, String.valueOf(58), "writeSystemRequestTagMessage", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a per-contact alert setting.
	 */
	public void writeSetAlert(String contactId, boolean enabled) {
		writeRecord45(this.dataBuffer, contactId, enabled);
		this.logEntryBasic(null, String.valueOf(45), "writeSetAlert", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes option values to the device.
	 */
	public void writeSetOptions(int[] optionIds, String[] optionValues) {
		writeRecord61(this.dataBuffer, optionIds, optionValues);

		this.logEntryBasic(null, String.valueOf(61), "writeSetOptions", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes system properties as parallel id and value arrays, which may be null.
	 */
	public void writeSystemPropertiesResponse(int[] propertyIds, String[] propertyValues) {
		writeRecord63(this.dataBuffer, propertyIds, propertyValues);
		this.logEntryBasic(null, String.valueOf(63), "writeSystemPropertiesResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes lookup results with the total count and entry details.
	 */
	public void writeLookupResponse(int resultCode, String query, int total, String[] names, String[] ids, int[] types, ItemDetailsInfo[] entries) {
		writeRecord68(this.dataBuffer, resultCode, query, total, names, ids, types, entries);
		this.logEntryBasic(null, String.valueOf(68), "writeLookupResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a generic notification of the given type.
	 */
	public void writeNotification(int notificationType, Integer sequence) {
		writeRecord75(this.dataBuffer, notificationType, sequence);


		this.logEntryBasic(null, String.valueOf(75), "writeNotification", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to a chat-room create or change request.
	 */
	public void writeCreateChatResponse(int resultCode, int action, ItemDetailsInfo room) {

		writeRecord76(this.dataBuffer, resultCode, action, room);


		this.logEntryBasic(null, String.valueOf(76), "writeCreateChatResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to a chat-room join.
	 */
	public void writeJoinChatResponse(int resultCode, ItemDetailsInfo room, AttributeInfo participant, String message) {

		writeRecord70(this.dataBuffer, resultCode, room, participant, message);


		this.logEntryBasic(null, String.valueOf(70), "writeJoinChatResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to a room attributes change.
	 */
	public void writeSetChatRoomAttributesResponse(int resultCode, int action, ItemDetailsInfo room, AttributeRefInfo[] attributes) {
		writeRecord78(this.dataBuffer, resultCode, action, room, attributes);

		this.logEntryBasic(null, String.valueOf(78), "writeSetChatRoomAttributesResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to an access-list change; it is logged under the room-attributes method
	 * name.
	 */
	public void writeSetAccessListResponse(Integer sequence, int resultCode, String roomId, BindingInfo entry) {
		writeRecord81(this.dataBuffer, sequence, resultCode, roomId, entry);
		this.logEntryBasic(null, String.valueOf(81), "writeSetChatRoomAttributesResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes the answer to a participant change.
	 */
	public void writeUpdateChatRoomParticipantResponse(int resultCode, int action, String roomId, String participant) {
		writeRecord72(this.dataBuffer, resultCode, action, roomId, participant);

		this.logEntryBasic(null, String.valueOf(72), "writeUpdateChatRoomParticipantResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a room notification with parallel participant and state arrays.
	 */
	public void writeChatRoomNotification(int notificationType, String roomId, MetadataInfo[] metadata, AttributeInfo[] participants, int[] states) {
		writeRecord79(this.dataBuffer, notificationType, roomId, metadata, participants, states);
		this.logEntryBasic(null, String.valueOf(79), "writeChatRoomNotification", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes an account balance answer.
	 */
	public void writeBalanceResponse(int resultCode, String account, int balance) {
		writeRecord83(this.dataBuffer, resultCode, account, balance);
		this.logEntryBasic(null, String.valueOf(83), "writeBalanceResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a contact's properties.
	 */
	public void writeContactPropertiesResponse(int resultCode, String contactId, Hashtable properties) {
		writeRecord65(this.dataBuffer, resultCode, contactId, properties);
		this.logEntryBasic(null, String.valueOf(65), "writeContactPropertiesResponse", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes call setup details: codecs, address, port and number.
	 */
	public void writeCallSetup(int[] codecs, String address, int port, String number, int callType) {
		writeRecord88(this.dataBuffer, codecs, address, port, number, callType);
		this.logEntryBasic(null, String.valueOf(88), "writeCallSetup", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes an instruction to use a PSTN number for a call.
	 */
	public void writeUsePstnNumber(int resultCode, String number, int callType, int flags, String message) {
		writeRecord89(this.dataBuffer, resultCode, number, callType, flags, message);
		this.logEntryBasic(null, String.valueOf(89), "writeUsePstnNumber", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes a voice-mail listing.
	 */
	public void writeVoiceMails(int resultCode, Positioned[] voiceMails) {
		writeRecord90(this.dataBuffer, resultCode, voiceMails);
		this.logEntryBasic(null, String.valueOf(90), "writeVoiceMails", -1, this.dataBuffer.getLength(), "OUTGOING");
	}

	/**
	 * Writes an access-log event for this device and action only when access logging is enabled.
	 * The event carries the current clientVersion, so callers set that first.
	 */
	private void logStatistic(String statisticsUserId, String action) {
		AccessLogger accessLogger = AccessLoggerFactory.getLogger();
		if (!accessLogger.isEnabled())
			return;
		AccessEvent event = new AccessEvent(this.deviceIdentificationString, action);
		if (statisticsUserId != null)
			event.setUserId(statisticsUserId);

		event.setClientVersion(this.clientVersion);
		accessLogger.logRecord(event);
	}

	static {
		// A failed lookup of the AUTHORIZATION service leaves the field null rather than failing
		// class loading; the finally block assigns whichever value resulted.
		AuthorizationService service = null;
		try {
			service = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
		} catch (Exception e) {
			service = null;
		} finally {
			authorizationService = service;
		}
	}

	/**
	 * The entry point on a worker thread: check the role, find the device's Mac, then verify. A
	 * role or integrity failure turns into logoutOnError; any other failure is only logged.
	 */
	@Override
	public void run() {
		try {
			// Role checking applies only when the authorization service was found at class load.
			if ((authorizationService != null) && (!authorizationService.isPrincipalInRole(this.deviceIdentificationString, "bbim"))) {
				try {
					// Before refusing, it tries to read the session id from an integrity header so
					// the refusal sent by logoutOnError can use it. Any read failure is ignored.
					if (dataBuffer.readByte() == 0) {
						int len = dataBuffer.readCompressedInt();
						int pos = dataBuffer.getPosition();
						int end = pos += len;
						readInt(dataBuffer, end, 0);
						this.sessionId = readInt(dataBuffer, end, 1);
					} else {
						dataBuffer.setPosition(dataBuffer.getPosition() - 1);
					}
				} catch (Throwable ignored) {

				}

				// The thrown exception goes to the ServiceException2 catch below, which logs the
				// device out.
				throw new ServiceException2(this.deviceIdentificationString);
			}
			if (this.dataBuffer != null) {
				// The device id must be set, since it is lowercased here, and the device's storage
				// must exist.
				DeviceStorageRecord integrityRecord = DeviceStorage.getDeviceStorageFor(this.deviceIdentificationString.toLowerCase()).get("messageIntegrity");

				Mac mac = null;

				if (integrityRecord != null) {
					Calendar expiry = Calendar.getInstance();
					// Calendar field 12 is MINUTE, so each incoming packet pushes the integrity
					// record's expiry 1500 minutes ahead.
					expiry.add(12, 1500);
					integrityRecord.setExpiredTime(expiry.getTimeInMillis());
					MessageIntegrity integrity = (MessageIntegrity) integrityRecord.getData();
					// Only a record with verification enabled supplies a Mac; otherwise the header
					// is still stripped but not checked.
					if ((integrity != null) && (integrity.isVerificationEnabled())) {
						mac = integrity.getMac();
					}
				}
				verifyIntegrity(this.dataBuffer, mac);
			}
		} catch (ServiceException2 e) {
			logoutOnError();
		} catch (IOException e) {
			logoutOnError();
		} catch (Throwable throwable) {
			Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, throwable);
			logThrowable(throwable, "IMPacket:run");
		}
	}

	/**
	 * Answers a refused or corrupted packet using this same object. A logged-in session gets a
	 * logout with code 101; otherwise a failed login with code 101 is sent, which also closes the
	 * packet.
	 */
	private void logoutOnError() {
		String userName = "";
		int serviceId = -1;
		if (this.dataBuffer != null) {
			try {
				// The user name is read from the current position, then the position goes back to
				// 0 to read the service id. Any failure leaves the empty name and -1.
				userName = readUserId(this.dataBuffer);
				this.dataBuffer.setPosition(0);
				serviceId = readServiceId(this.dataBuffer);
			} catch (Throwable ignored) {

			}
		}
		ImServiceSession session = null;
		try {
			this.imService = ServiceRegistry.getService(serviceId);
			if (this.imService != null) {
				session = this.imService.getSession(this.deviceIdentificationString);
			} else {
				logEntryBasic(Thread.currentThread().getName(), String.valueOf(3), "onLogout", serviceId, this.dataBuffer.getLength(), "ServiceID not found: INCOMING");
			}
		} catch (CwaException e) {
			logThrowable(e, "onLogout");
		}
		// The request bytes are dropped so the reply record is the only content of the buffer.
		this.dataBuffer = null;
		this.dataBuffer = new DataBuffer();

		if ((session != null) && (session.isLoggedIn())) {
			try {
				// A session that fails to log out is ignored, so the device still gets its logout.
				session.onLogout(null);
			} catch (Exception ignored) {
			}
			writeLogout(userName, 101, null, false);
			IMLayerSettings.getDeviceQueue().enqueue(this);
		} else {
			sendLoginResponse(101, null, userName, userName, userName);
			IMLayerSettings.getDeviceQueue().enqueue(this);
		}
	}

	/**
	 * Whether the packet came from the device encrypted, as the lower layer reported it.
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	/**
	 * True after a logout or a failed login; the flag is set in onLogout, writeLoginResponse and
	 * writeLogout.
	 */
	public boolean isClosed() {
		return this.closed;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Appends the other packet's bytes, up to its buffer length, after this packet's own content,
	 * so several records travel together.
	 */
	public void appendPacket(ImPacket other) {
		this.dataBuffer.write(other.getDataBuffer(), other.getBufferLength());
	}
}
