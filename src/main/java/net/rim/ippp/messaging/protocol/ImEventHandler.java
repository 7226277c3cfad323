/*
 * Receives decoded client packets for an instant-messaging proxy and forwards each one to the
 * per-user session callback held by the service registry. Every handler first stores the registry
 * found for the packet's service id in the shared registry field, logs the packet as incoming with
 * its type number and the length of the shared buffer, then looks up the session for the current
 * user name, session id and domain. An online session has its last-activity time refreshed, is
 * resumed and receives the event, while a missing or offline one is torn down through
 * closeSession, which relies on that registry field already being set by the calling handler.
 * Login is the one path that can decrypt credentials and send a login reply, and a ServerException
 * from any step is logged rather than thrown.
 */
package net.rim.ippp.messaging.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.logging.at.ConversationLogger;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.ippp.server.core.messaging.service.ConnectionManager;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.utilities.base64.Base64;

// This class handles incoming packets, logs them and passes them on to the session callback.
public class ImEventHandler extends ClientProxyProtocol {

	/**
	 * This method is called while receiving login request.
	 * @param serviceId Application ID
	 * */
	@Override
	public void onAccountInfo(int serviceId, String account, String appVersion, String loginId, String credentials, String device, int deviceType, String externalId, String externalType, int features, String token) 	{
		// Handles a login: the session lookup here passes true where every other handler passes
		// false, and the packet is logged before the registry is checked so an unknown service id
		// still appears in the log.
		try {
			registry = ImServiceRegistry.getServiceById(serviceId);
			logPacket(Thread.currentThread().getName(), String.valueOf(1), "onLoginRequest", serviceId, -1, buffer.getLength(), "INCOMING", device);
			// An unknown service id ends the login with no reply sent to the client.
			if (registry == null) {
				return;
			}

			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, true);
			if (params != null) {
				params.setLastActivity(System.currentTimeMillis());
				// The features value is stored as session flags here and is also passed on in
				// applySessionParams below.
				params.setFlags(features);
				// Without a login id, the credentials are encrypted with the exchanged key stored for the domain.
				if ((loginId == null) || (loginId.length() == 0)) {
					// The storage is looked up by the lower-cased domain, so the key is only found
					// if it was stored under the lower-cased name.
					DeviceStorage storage = DeviceStorage.getDeviceStorageFor(getDomain().toLowerCase());
					if (storage != null) {
						DeviceStorageRecord record = storage.get("exchangedKey");
						if (record != null) {
							try {
								// The stored data is cast to SecretKeySpec; a record holding
								// anything else throws ClassCastException, which the catch below
								// logs, leaving loginId and credentials as received.
								SecretKeySpec key = (SecretKeySpec) record.getData();
								javax.crypto.Cipher cipher = null;
								// AES keys get a 16-byte IV and any other algorithm is treated as
								// DESede with an 8-byte IV, each length matching that cipher's
								// block size; both use CBC with PKCS5 padding.
								if (key.getAlgorithm().equals("AES")) {
									cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
									cipher.init(Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(new byte[16]));
								} else {
									cipher = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
									cipher.init(Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(new byte[8]));
								}
								// The credentials string is Base64 text of the ciphertext; a null
								// credentials value fails at toCharArray and a wrong key or
								// corrupt text fails in doFinal, and both are caught below.
								byte[] data = cipher.doFinal(Base64.decode(credentials.toCharArray()));

								// The plaintext holds two modified-UTF-8 strings in order, login
								// id first and then credentials; readUTF reads a two-byte length
								// before each, so a short plaintext raises EOFException.
								DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
								loginId = dis.readUTF();
								credentials = dis.readUTF();
								// The key record is removed only after both fields decode, so a
								// failed decryption leaves the key in storage.
								storage.remove(record);
							} catch (Throwable t) {
								// Catching Throwable means a decryption failure never aborts the
								// login; the session is still given the values as they arrived.
								logException(t, "onLoginRequest");
							}
						}
					}
				}
				// Hands the possibly decrypted loginId and credentials to the session; externalId
				// is accepted by this handler but not passed on.
				params.applySessionParams(serviceId, account, appVersion, loginId, credentials, device, deviceType, externalType, features, token);
			} else {
				// With no session callback, the reply uses the registry's configured login
				// response, or code 110 when that value is zero.
				int resp = registry.getLoginResponse();
				if ((resp != 0) && (resp != 0)) {
					// A fresh DataBuffer replaces the incoming one so sendLoginResponse writes
					// into an empty buffer before this handler itself is sent as the packet.
					buffer = new DataBuffer();
					sendLoginResponse(resp, null, loginId, null, loginId);
					ConnectionManager.getInstance().sendPacket(this);
				} else {
					buffer = new DataBuffer();
					sendLoginResponse(110, null, loginId, null, loginId);
					ConnectionManager.getInstance().sendPacket(this);
				}
			}

		} catch (ServerException e) {
			logException(e, "onLoginRequest");
		}

	}

	/**
	 * This method is called while receiving logout.
	 * @param serviceId Application ID
	 * */
	@Override
	public void onRemoveEntry(int serviceId, String reason) {
		// Handles logout: the reply with code 36 is sent whether or not the service or the session
		// was found, and no logout packet is built here.
		try {

			registry = ImServiceRegistry.getServiceById(serviceId);
			if (registry != null) {
				logPacket(Thread.currentThread().getName(), String.valueOf(3), "onLogout", serviceId, buffer.getLength(), "INCOMING");
				SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
				if (params != null) {
					params.setLastActivity(System.currentTimeMillis());
					// Passes the logout reason on through onAuthResult, then records a LOGOUT
					// event against the session's user id in the conversation log.
					params.onAuthResult(reason);
					ConversationLogger.getInstance().logEvent(params.getUserId(), sessionId, "LOGOUT");
				}
			} else {
				// An unknown service id is still logged, with the note placed in front of the
				// direction text.
				logPacket(Thread.currentThread().getName(), String.valueOf(3), "onLogout", serviceId, buffer.getLength(),
						"ServiceID not found: " + "INCOMING");
			}
			sendResponse(36);
		} catch (ServerException e) {
			logException(e, "onLogout");
		}
	}

	/**
	 * This method is called while receiving keep alive.
	 * @param serviceId Application ID
	 * */
	@Override
	public void onClose(int serviceId) {
		// Keep-alive only refreshes activity and calls onConnected; unlike the other event
		// handlers it does not call resume.
		try {
			registry = ImServiceRegistry.getServiceById(serviceId);
			logPacket(Thread.currentThread().getName(), String.valueOf(4), "onKeepAlive", serviceId, buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			// Both a missing session and a session that reports itself offline go to closeSession,
			// which sends a logout to the client and drops the session from the registry.
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.onConnected();
			} else {
				closeSession(params);
			}

		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving add group request.
	 * @param serviceId Application ID
	 * @param groupName The name of the group that is to be added.
	 * */
	@Override
	public void onUpdateItem(int serviceId, String groupName) {
		try {
			// Group add: the group name is passed to onPresenceRequest.
			registry = ImServiceRegistry.getServiceById(serviceId);

			logPacket(Thread.currentThread().getName(), String.valueOf(7), "onAddGroupRequest", serviceId, buffer.getLength(),
					"INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				// resume is called before the event is delivered, so a session suspended by
				// onEnable becomes active again on any client request other than keep-alive.
				params.resume();
				params.onPresenceRequest(groupName);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving remove group request.
	 * @param serviceId Application ID
	 * */
	@Override
	public void onRename(int serviceId, String from, String to) {
		try {
			// The from and to names go to onMessageFor in the order received.
			registry = ImServiceRegistry.getServiceById(serviceId);
			logPacket(Thread.currentThread().getName(), String.valueOf(9), "onRemoveGroupRequest", serviceId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onMessageFor(from, to);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving rename group request.
	 * @param serviceId Application ID
	 * */
	@Override
	public void onSearchResult(int serviceId, String oldName, String newName, String username) {
		try {
			// Old name, new name and username are forwarded unchanged to onContactAdded.
			registry = ImServiceRegistry.getServiceById(serviceId);
			logPacket(Thread.currentThread().getName(), String.valueOf(11), "onRenameGroupRequest", serviceId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onContactAdded(oldName, newName, username);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving add contact request.
	 * @param applicationId Application ID
	 * */
	@Override
	public void onAddressUpdate(int applicationId, String group, String alias, String focusedUserId, String contactId) {
		try {
			// Logged with type 13; group, alias, focused user id and contact id are forwarded to
			// onContactUpdated.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(13), "onAddContactRequest", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onContactUpdated(group, alias, focusedUserId, contactId);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving move contact request.
	 * @param applicationId Application ID
	 * */
	@Override
	public void onGroupUpdate(int applicationId, String from, String to, String focusedUserId, String subscriptionType, String other) {
		try {
			// Logged with type 32; all five string fields go to onGroupChanged in the same order.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(32), "onMoveContactRequest", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onGroupChanged(from, to, focusedUserId, subscriptionType, other);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");

		}

	}

	/**
	 * This method is called while receiving contact list update request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onSelectItem(int applicationId, String focusedUserId) {
		try {
			// Logged with type 6; only the focused user id reaches the session, through onAlert.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(6), "onContactListUpdateRequest",
					applicationId, buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onAlert(focusedUserId);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving the content message.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onFullRecord(int applicationId, String from, String type, String subType, String contentId, String contentName, int messageSize, int dataSize, byte[] data,
			boolean isComplete, String contentURL, byte[] file) {
		try {
			// Content message: both size counters, both byte arrays, the completion flag and the
			// URL pass to onFileTransfer as received; this handler does not compare dataSize with
			// data.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(46), "onContentMessage", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onFileTransfer(from, type, subType, contentId, contentName, messageSize, dataSize, data, isComplete, contentURL, file);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving content request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onPair(int applicationId, int requestId, int confirmId) {
		try {
			// Forwards the request and confirm ids to onSizeChanged.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(47), "onContentRequest", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onSizeChanged(requestId, confirmId);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving accept contact response.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onPrivacyChanged(int applicationId, String from, boolean response, String reason, boolean isSubscribed) {
		try {
			// Both booleans, the acceptance response and the subscription state, go to
			// onSubscriptionChanged together with the sender and the reason.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(16), "onAcceptContactResponse",
					applicationId, buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onSubscriptionChanged(from, response, reason, isSubscribed);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving remove contact request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onRemoveContact(int applicationId, String from, String to, String contactId, boolean allowed) {
		try {
			// Forwards sender, receiver and contact id to onInviteReceived, with the allowed flag
			// last.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(17), "onRemoveContactRequest",
					applicationId, buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onInviteReceived(from, to, contactId, allowed);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving rename contact request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onMove(int applicationId, String requestType, String username) {
		try {
			// Forwards the request type and username to onContactRemoved.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(19), "onRenameContactRequest", applicationId,
					buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onContactRemoved(requestType, username);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving block contact request.
	 * @param applicationId Application ID.
	 * @param blocked block/unblock
	 * */
	@Override
	public void onToggle(int applicationId, String username, boolean blocked) {
		try {
			// The blocked flag is passed to onStatusUpdate; true blocks and false unblocks the
			// named user.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(21), "onBlockContactRequest", applicationId,
					buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onStatusUpdate(username, blocked);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "");
		}
	}

	/**
	 * This method is called while receiving set presence request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onSettingChanged(int applicationId, boolean onLine, int touchId, String username) {
		try {
			// Presence: the online flag, touch id and username go to onPresenceSent.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(23), "onSetPresence", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onPresenceSent(onLine, touchId, username);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onSetPresence");
		}
	}

	/**
	 * This method is called while receiving typing notification packet.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onFlagsChanged(int applicationId, String username, boolean remoteContact, String remoteContactStatus) {
		try {
			// Typing notification: forwarded to onNotify with the remote-contact flag and its
			// status text.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(25), "onTyping", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onNotify(username, remoteContact, remoteContactStatus);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onTyping");
		}
	}

	/**
	 * This method is called while receiving message packet.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onProfileUpdate(int applicationId, String from, String to, String nickname, String statusFlag, String statusString) {
		try {
			registry = ImServiceRegistry.getServiceById(applicationId);
			// The status flag is also passed to logPacket as its extra field, so message packets
			// carry it in the log line.
			logPacket(Thread.currentThread().getName(), String.valueOf(26), "onMessage", applicationId, buffer.getLength(),
					"INCOMING", statusFlag);
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onServerMessage(from, to, nickname, statusFlag, statusString);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onMessage");
		}
	}

	/**
	 * This method is called while receiving multi recipient message packet.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onMembersUpdate(int applicationId, String from, String to, String[] recipients, String messageType, String messageBase64Data) {
		try {
			registry = ImServiceRegistry.getServiceById(applicationId);
			// The message type is logged with the packet; recipients and the Base64 message text
			// go to onRosterUpdate without being decoded here.
			logPacket(Thread.currentThread().getName(), String.valueOf(36), "onMultiMessage", applicationId, buffer
					.getLength(), "INCOMING", messageType);
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onRosterUpdate(from, to, recipients, messageType, messageBase64Data);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onMessage");
		}
	}

	/**
	 * This method is called while receiving invite participant request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onBatchUpdate(int applicationId, String[] recipients, String from, String to, String applicaitonType, String onlineStatus) {
		try {
			// Forwards recipients, sender, receiver, the type field and online status to
			// onBulkUpdate.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(27), "onInviteParticipantRequest",
					applicationId, buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onBulkUpdate(recipients, from, to, applicaitonType, onlineStatus);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onInviteParticipantRequest");
		}
	}

	/**
	 * This method is called while receiving Invitation accepted packet.
	 * @param applicationId Application ID.
	 * @param status Acceptance status.
	 * */
	@Override
	public void onBatchFlagged(int applicationId, String[] participants, String from, boolean status, String details) {
		try {
			// Forwards participants, sender, the acceptance status and details to onBulkNotify.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(30), "onAcceptInvitationResponse",
					applicationId, buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onBulkNotify(participants, from, status, details);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onAcceptInvitationResponse");
		}
	}

	/**
	 * This method is called while receiving conversation leaving packet.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onBatchRemove(int applicationId, String[] subscribers, String from, String to) {
		try {
			registry = ImServiceRegistry.getServiceById(applicationId);
			// The sender is logged with the packet, then subscribers, from and to go to
			// onBulkStatus.
			logPacket(Thread.currentThread().getName(), String.valueOf(31), "onLeaveConversation", applicationId,
					buffer.getLength(), "INCOMING", from);
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onBulkStatus(subscribers, from, to);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onLeaveConversation");
		}
	}

	/**
	 * This method is called while receiving origin icon request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onCount(int applicationId, int iconId) {
		try {
			// The icon id is delivered through onErrorCode.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(37), "onOriginIconRequest", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onErrorCode(iconId);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onLeaveConversation");
		}
	}

	/**
	 * This method is called while receiving off the record request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onShare(int applicationId, String from, String to, boolean requestType) {
		try {
			// The requestType boolean goes to onFlagChanged together with from and to.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(44), "onOffTheRecord", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onFlagChanged(from, to, requestType);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onOffTheRecord");
		}
	}

	/**
	 * This method is used to close session.
	 * @param params SessionCallback.
	 * */
	private void closeSession(SessionCallback params) throws ServerException {
		// Builds the logout from the current session id and the inherited serviceId field;
		// registry must already hold the service set by the calling handler.
		IMPacket2 logoutPacket = IMPacket2.fromText(sessionId);
		logoutPacket.setServiceId(serviceId);
		if (params != null) {
			// With a session, the callback is told of the close through onAuthResult with an empty
			// reason before the logout naming its user id is sent, and only that session is
			// removed for the domain.
			String ip = params.getUserId();
			params.onAuthResult("");
			logoutPacket.sendLogout(ip, (String) null);
			ConnectionManager.getInstance().sendPacket(logoutPacket);
			registry.removeSession(getDomain(), params);
		} else {
			// Without a session the logout carries an empty user id and the registry removal is by
			// domain alone.
			logoutPacket.sendLogout("", (String) null);
			ConnectionManager.getInstance().sendPacket(logoutPacket);
			registry.removeSession(getDomain());
		}
	}

	/**
	 * This method extracts client id from the packet. 
	 */
	@Override
	public String readSender(DataBuffer buff) throws EOFException {
		// Reads the record header: a type byte, then a compressed-int length that fixes the end
		// position bounding every field read.
		String result = "";
		byte recType = buff.readByte();
		int recSize = buff.readCompressedInt();
		int end = buff.getPosition() + recSize;
		// Only type 1 records are parsed; their fourth field, index 3, is kept as the sender and
		// the others are read in order and dropped. Any other type returns an empty string with
		// the record body left unread.
		if (recType == 1) {
			int i = 0;
			// i++ passes 0 as the index of this first integer field.
			readInt(buff, end, i++);
			readString(buff, end, 1);
			readString(buff, end, 2);
			result = readString(buff, end, 3);
			readString(buff, end, 4);
			readString(buff, end, 5);
			readInt(buff, end, 6);
			readString(buff, end, 7);
			readString(buff, end, 8);
		}
		return result;
	}

	/**
	 * This method is called while receiving invite cancellation request.
	 * @param applicationId Application ID.
	 * */
	@Override
	public void onStatus(int applicationId, String username) {
		try {
			// Invite cancellation: the username goes to onTextMessage.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(39), "onCancelInviteRequest", applicationId,
					buffer.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.onTextMessage(username);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onCancelInviteRequest");
		}
	}

	/**
	 * This method is called while receiving set dormant mode request.
	 * @param applicationId Application ID.
	 * @param dormant Whether to set dormant mode or not.
	 * */
	@Override
	public void onEnable(int applicationId, boolean dormant) {
		try {
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(43), "onSetDormantMode", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				// Dormant mode is the one handler that delivers no event: true suspends the
				// session and false resumes it.
				if (dormant) {
					params.suspend();
				} else {
					params.resume();
				}
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onCancelInviteRequest");
		}
	}

	/**
	 * This method is called while receiving set alert request.
	 * @param applicationId Application ID.
	 * @param alert Whether to set alert or not.
	 * */
	@Override
	public void onMarkRead(int applicationId, String from, boolean alert) {
		try {
			// Forwards the sender and alert flag to updateSubscription.
			registry = ImServiceRegistry.getServiceById(applicationId);
			logPacket(Thread.currentThread().getName(), String.valueOf(43), "onSetAlert", applicationId, buffer
					.getLength(), "INCOMING");
			SessionCallback params = registry.getSessionCallback(getUserName(), sessionId, domain, false);
			if ((params != null) && params.isOnline()) {
				params.setLastActivity(System.currentTimeMillis());
				params.resume();
				params.updateSubscription(from, alert);
			} else {
				closeSession(params);
			}
		} catch (ServerException e) {
			logException(e, "onCancelInviteRequest");
		}
	}

	/**
	 * This method reads the first integer field of the packet record, or -1 if the buffer ends early.
	 * */
	@Override
	public int readPayloadLength(DataBuffer buff) throws EOFException {
		int result = -1;
		try {
			// The type byte is read and ignored, so every record type is treated as starting with
			// an integer field.
			buff.readByte();
			int recSize = buff.readCompressedInt();
			int end = buff.getPosition() + recSize;
			int i = 0;
			// readInt is bounded by end; an EOFException from the header or from this field leaves
			// result at -1, so this method never lets EOFException escape.
			result = readInt(buff, end, i++);
		} catch (EOFException e) {
			// result stays -1
		}
		return result;
	}

	

}
