/*
 * Dispatches the callbacks of one MSP 3.0 binding connection to the managers of its `ImSession`.
 * Messaging traffic goes to the message manager, contact traffic to the media manager, profile
 * traffic to the presence manager, and upload responses to the server receiver factory. Several
 * notification kinds are passed to `session.addListener` instead while the session is not yet
 * logged in. `onConnectionEstablished` stores the connection and runs the `LoginTask`, and the
 * same task reports failures before login. After login, connection errors lead to a logout sent to
 * the device and to the server.
 */
package net.rim.protocol.im.service.msp30;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.binding.BindingMessage;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.contacts2.LoginTask;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.contacts.ContactDeleteResult;
import net.rim.protocol.im.service.contacts.ContactUpdateResult;
import net.rim.protocol.im.service.contacts.ContactList;
import net.rim.protocol.im.service.contacts.RoleMapNotification;
import net.rim.protocol.im.service.contacts.ContactUpdate;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.contacts.RoleMapUpdate;
import net.rim.protocol.im.service.contacts.UserTileSource;
import net.rim.protocol.im.service.conversation.AckResponse;
import net.rim.protocol.im.service.conversation.ConferenceInvite;
import net.rim.protocol.im.service.conversation.ResultResponse;
import net.rim.protocol.im.service.conversation.ListReply;
import net.rim.protocol.im.service.conversation.ConversationInfo;
import net.rim.protocol.im.service.conversation.ConversationMessage;
import net.rim.protocol.im.service.conversation.ResponseMessage;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.IncomingMessage;
import net.rim.protocol.im.service.conversation.InboundMessage;
import net.rim.protocol.im.service.conversation.ParticipantsAdded;
import net.rim.protocol.im.service.conversation.RegisterReply;
import net.rim.protocol.im.service.conversation.ConversationEnd;
import net.rim.protocol.im.service.conversation.StatusReply;
import net.rim.protocol.im.service.conversation.RegisterResponse2;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.conversation.TransferCancelNotice;
import net.rim.protocol.im.service.conversation.SubscriptionSource;
import net.rim.protocol.im.service.conversation.StatusInfo;
import net.rim.protocol.im.service.profile.ProfileInfo;
import net.rim.protocol.im.service.profile.ProfileService;
import net.rim.protocol.im.service.profile.ProfileUpdate;
import net.rim.protocol.im.service.spaces.UploadResponse;
import net.rim.protocol.im.service.status.StatusCode;
import net.rim.protocol.im.service.status.StatusException;
import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Connection handler of an MSP 3.0 session. Service responses received on the
 * connection are dispatched to the managers of the session; messages that
 * arrive before the session is logged in are handed to the session itself.
 * Connection errors terminate the session.
 */
public class Msp30ConnectionHandler extends BaseHandler {

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            The session this handler belongs to.
	 */
	Msp30ConnectionHandler(ImSession session) {

		// The session is shared with every callback. Each callback reads its login state and its
		// managers at the moment the event arrives.
		this.session = session;
		// This `LoginTask` runs the login in `onConnectionEstablished` and also reports errors
		// that occur before the session is logged in.
		errorResponder = new LoginTask(session);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onProfileInfo(ProfileInfo request) {

		// Profile information and profile updates go to the presence manager, whatever the login
		// state.
		session.getPresenceManager().handleProfileInfo(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onProfileUpdate(ProfileUpdate request) {

		session.getPresenceManager().handleProfileUpdate(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNotificationUrl(String response) {

		session.getMessageManager().setNotificationUrl(response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMessageStatus(StatusReply response) {

		// Replies to requests the session sent, such as status, register and result replies, go
		// straight to the message manager, even before login.
		session.getMessageManager().onStatusReply(response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMessageReceipt(RegisterReply response) {

		session.getMessageManager().onRegisterReply(response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConversationAck(ResultResponse request) {

		session.getMessageManager().onResultResponse(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStatusResponse(StatusResponse request) {

		session.getMessageManager().onStatusResponse(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAckResponse(AckResponse request) {

		session.getMessageManager().onAckResponse(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConferenceInvite(ConferenceInvite request) {

		// This method follows a pattern shared by several handlers. Before login, the notification
		// goes to `session.addListener`; after login, it goes to the manager.
		if (!session.isLoggedIn()) {
			session.addListener(request);

		} else {
			session.getMessageManager().onConferenceInvite(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onIncomingMessage(IncomingMessage request) {

		if (!session.isLoggedIn()) {
			session.addListener(request);
		} else {
			session.getMessageManager().onIncomingMessage(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSubscriptionSource(SubscriptionSource request) {

		if (!session.isLoggedIn()) {
			session.addListener(request);
		} else {
			session.getMessageManager().onSubscriptionSource(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRegisterResponse(RegisterResponse2 request) {

		session.getMessageManager().onRegisterResponse(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSubscriptionRequest(TransferCancelNotice request) {

		// A `TransferCancelNotice` arriving on this callback reaches the message manager's
		// `onTransferCancel` once the session is logged in.
		if (!session.isLoggedIn()) {
			session.addListener(request);
		} else {
			session.getMessageManager().onTransferCancel(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConversationEvent(ListReply request) {

		session.getMessageManager().onListReply(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMessageRequest(ConversationEnd response) {

		// A `ConversationEnd` arriving here is passed to `addListener` before login, and to
		// `onConversationEnd` after login.
		if (!session.isLoggedIn()) {
			session.addListener(response);
		} else {
			session.getMessageManager().onConversationEnd(response);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConversationInfo(ConversationInfo request) {

		session.getMessageManager().onConversationInfo(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTypingNotice(StatusInfo notice) {

		session.getMessageManager().onStatusInfo(notice);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConversationStatus(ResponseMessage request) {

		session.getMessageManager().onResponseMessage(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onInboundMessage(InboundMessage request) {

		if (!session.isLoggedIn()) {
			session.addListener(request);
		} else {
			session.getMessageManager().onInboundMessage(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConversationMessage(ConversationMessage request) {

		if (!session.isLoggedIn()) {
			session.addListener(request);
		} else {
			session.getMessageManager().onConversationMessage(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onInviteRequest(ParticipantsAdded request) {

		// The `ParticipantsAdded` payload is routed to `onParticipantsAdded` after login.
		if (!session.isLoggedIn()) {
			session.addListener(request);
		} else {
			session.getMessageManager().onParticipantsAdded(request);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactList(ContactList contactList) {

		// The contact callbacks below all go to the media manager. Only `onContactUpdate` checks
		// the login state first.
		session.getMediaManager().onContactList(contactList);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRoleMapUpdate(RoleMapUpdate request) {

		session.getMediaManager().onRoleMapUpdate(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactRoster(RoleMapNotification contactRoster) {

		session.getMediaManager().onContactResponse(contactRoster);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactInfo(ContactUpdateResult contactInfo) {

		session.getMediaManager().onContactDetails(contactInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactGroup(ContactDeleteResult contactGroup) {

		// A `ContactDeleteResult` is passed to the media manager's `onStringEntry`.
		session.getMediaManager().onStringEntry(contactGroup);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUserTileSource(UserTileSource request) {

		session.getMediaManager().onUserTile(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactUpdate(ContactUpdate contactUpdate) {

		if (!session.isLoggedIn()) {
			session.addListener(contactUpdate);
		} else {
			session.getMediaManager().onContactUpdate(contactUpdate);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUploadResponse(UploadResponse response) {

		session.getServerReceiverFactory().onUploadResponse(response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSyncResponse(SyncResponse response) {

		// The identity is compared by reference (`==`) with the three service singletons. Any
		// other identity, null included, is only logged as a fault at debug level.
		ServiceDescriptor responder = response.getIdentity();

		if (responder == MessagingDescriptor.getInstance()) {
			session.getMessageManager().onResponse(response);

		} else if (responder == ContactsNamespace.getInstance()) {
			session.getMediaManager().onResponse(response);

		} else if (responder == ProfileService.getInstance()) {
			session.getPresenceManager().onResponse(response);
		} else {
			MspLogger.logFaultIfEnabled(LogService.LEVEL_DEBUG, response);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSecurityVerificationFailed(SyncInfo response) {

		// This event is only logged, and the session goes on.
		Logger2.log(LogService.LEVEL_DEBUG, "Security verification failed");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestFailed(Object causedByMessage, StatusException exception) {

		StatusCode code = exception.getStatus();
		// The status code and message of the failure become the status and phrase of an
		// unrecoverable error. That ends the session if it is logged in, or fails the login task
		// if it is not.
		handleUnrecoverableError(code.getCode(), code.getMessage(), exception);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLoginFailed(StatusException exception) {

		// Sends a login response packet to the device and stops the session.

		try {
			StatusCode code = exception.getStatus();
			// Status 370 from a client with a version below 25000 is reported to the device as 304
			// with a fixed text. Every other status is passed on with its own code and message.
			if (code.getCode() == 370 && session.getClientVersion() < 25000) {
				session.getServerListener().sendLoginResponse(
						304,
						"Sorry, you don\u2019t have permission to use Windows Live Messenger. You can ask your parent for permission on the Family Safety website.",
						null, null);
			} else {
				session.getServerListener().sendLoginResponse(
						code.getCode(),
						code.getMessage(), null, null);
			}
		} catch (CwaException ex) {
			// A failure to send the response is only logged at warn level, and the removal in
			// `finally` still happens.
			Logger2.log(LogService.LEVEL_WARN, "Failed to send loging response to device. " + exception.toString());
		} finally {
			// The session is always removed from `Msp30Service` here, whether or not the response
			// reached the device.
			Msp30Service.getInstance().removeSession(session.getDeviceIdentificationString(), session);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUnsupportedMessage(SyncInfo response) {

		Logger2.log(LogService.LEVEL_DEBUG, "Unsupported message: " + response.getAction());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void messageSent(Object message) {

		// Every message sent on this connection must be a `BindingMessage`; any other type causes
		// a `ClassCastException` here.
		traceOutgoing((BindingMessage) message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void messageReceived(Object message) {

		// The message is traced before it is passed to `BaseHandler`, so the log shows it ahead of
		// anything its handler does.
		traceIncoming((BindingMessage) message);
		super.messageReceived(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnectionEstablished(Connection2 response) {

		// The connection is stored first, so the session already holds it when the login task
		// runs.
		session.setConnection(response);
		errorResponder.run();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connectionOpened() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connectionClosed() {

		// A closed connection is treated like any other unrecoverable error, with status 300.
		handleUnrecoverableError(
				300,
				"Binding connection was forecefully closed. Session will be terminated.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMessageWriteError(Object message, Throwable cause) {

		// Once the contact list is synced, a write error ends the session with status 300. Before
		// that point, the error is only logged and the session is kept.
		if (session.getSessionConfig().isContactListSynced()) {
			handleUnrecoverableError(
					300,
					"Failed to write message: " + message.toString()
							+ ". Session is connection bound, hence it will be terminated.", cause);
		} else {
			// Everything below sits inside this debug check, including routing the failed
			// `SyncCursor` to its manager. That routing therefore runs only when debug logging is
			// enabled.
			if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
				PaneLogAttribute logAttr = new PaneLogAttribute();
				logAttr.appendPair("EVENT", "MessageWriteError");

				session.fillLogAttributes(logAttr);

				logAttr.appendPair("Message", message.getClass().toString());
				logAttr.appendPair(LogTags.ERROR_MSG, cause.toString());

				MspLogger.log(LogService.LEVEL_DEBUG, logAttr);
				MspLogger.log(LogService.LEVEL_DEBUG, cause);

				// The cursor's identity is matched with `equals` against the three service
				// singletons. Messages that are not a `SyncCursor`, or that carry any other
				// identity, are only logged.
				if (message instanceof SyncCursor) {
					SyncCursor cursor = (SyncCursor) message;
					ServiceDescriptor identity = cursor.getIdentity();

					if (identity.equals(MessagingDescriptor.getInstance())) {
						session.getMessageManager().onFailure(cursor, cause);
					} else if (identity.equals(ContactsNamespace.getInstance())) {
						session.getMediaManager().onFailure(cursor, cause);
					} else if (identity.equals(ProfileService.getInstance())) {
						session.getPresenceManager().onFailure(cursor, cause);
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMessageReadError(Throwable cause) {

		// Read errors follow the same rule as write errors: the session ends once the contact list
		// is synced, and before that the error is only logged at debug level.
		if (session.getSessionConfig().isContactListSynced()) {
			handleUnrecoverableError(
					300,
					"Failed to read message. Session is connection bound, hence it will be terminated.", cause);
		} else {
			if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
				PaneLogAttribute logAttr = new PaneLogAttribute();
				logAttr.appendPair("EVENT", "MessageReadError");

				session.fillLogAttributes(logAttr);

				logAttr.appendPair(LogTags.ERROR_MSG, cause.toString());

				MspLogger.log(LogService.LEVEL_DEBUG, logAttr);
				MspLogger.log(LogService.LEVEL_DEBUG, cause);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exceptionCaught(Throwable cause) {

		// Any exception on the connection ends the session with status 300.
		handleUnrecoverableError(
				300,
				"Encountered exception in MSP 3.0 session. Session will be terminated.", cause);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleUnrecoverableError(int status, String phrase) {

		// This overload passes a null cause, so no throwable is logged or attached to the
		// termination record.
		handleUnrecoverableError(status, phrase, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleUnrecoverableError(int status, String phrase, Throwable cause) {

		// When logged in, the session logs the termination, sends a logout with the given status
		// and phrase to the device, and then logs the session out. Each step has its own catch, so
		// a failed device send does not prevent the logout.
		if (session.isLoggedIn()) {
			logSessionTerminated(status, phrase, cause);

			try {
				session.getServerListener().sendLogout(status, phrase);
			} catch (CwaException ex) {
				if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
					MspLogger.log(LogService.LEVEL_DEBUG,
							"Msp30ConnectionHandler.handleUnrecoverableError: Failed to send logout packet to device");
					MspLogger.log(LogService.LEVEL_DEBUG, ex);
				}
			}

			try {
				// A `RuntimeException` from `onLogout` is caught and logged at debug level, so it
				// does not reach the caller of this method.
				session.onLogout("Unrecoverable protocol error: " + phrase);
			} catch (RuntimeException ex) {

				if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
					MspLogger.log(LogService.LEVEL_DEBUG,
							"Msp30ConnectionHandler.handleUnrecoverableError: Failed to send logout packet to server");
					MspLogger.log(LogService.LEVEL_DEBUG, ex);
				}
			}
		} else {
			// Before login, the error is reported only while the login task is not running. The
			// device then gets status 304 with a fixed text in place of the original phrase. While
			// the task is running, nothing is logged or sent here.
			if (errorResponder != null && !errorResponder.isRunning()) {
				logSessionTerminated(status, phrase, cause);
				errorResponder.onFailure(
						304,
						"Server encountered unrecoverable error. Please contact your system administrator.");
			}
		}
	}

	/**
	 * Protocol interceptor invoked when a message has been sent on the
	 * connection.
	 * 
	 * If logging is enabled, the message traffic is written into the
	 * connection trace log.
	 * 
	 * @param message
	 *            The message that has been sent on the connection.
	 */
	@Override
	public void traceOutgoing(BindingMessage message) {

		// At debug level only the message's simple class name is logged. At the ALL level with
		// verbose logging on, the full XML is logged as well, and both lines may appear.
		if (Logger2.isEnabled(LogService.LEVEL_DEBUG)) {
			session.log(LogService.LEVEL_DEBUG, "OUTGOING", message.getClass().getSimpleName());
		}

		if (Logger2.isEnabled(LogService.LEVEL_ALL) && Logger2.isVerbose()) {
			session.log(LogService.LEVEL_DEBUG, "Proxy -> Server", message.toXml());
		}
	}

	/**
	 * Protocol interceptor invoked when a message has been received on the
	 * connection.
	 * 
	 * If logging is enabled, the message traffic is written into the
	 * connection trace log.
	 * 
	 * @param message
	 *            The message that has been received on the connection.
	 */
	@Override
	public void traceIncoming(BindingMessage message) {

		if (Logger2.isEnabled(LogService.LEVEL_DEBUG)) {
			session.log(LogService.LEVEL_DEBUG, "INCOMING", message.getClass().getSimpleName());

			// When debug logging is on, incoming `SyncResponse` messages also have their fault
			// logged.
			if (message instanceof SyncResponse) {
				MspLogger.logFault(LogService.LEVEL_DEBUG, (SyncResponse) message);
			}
		}

		if (Logger2.isEnabled(LogService.LEVEL_ALL) && Logger2.isVerbose()) {
			session.log(LogService.LEVEL_DEBUG, "Server -> Proxy", message.toXml());
		}
	}

	/**
	 * Log the logout message if logging is enabled.
	 */
	private final void logSessionTerminated(int status, String phrase, Throwable cause) {

		// The phrase and cause are logged at debug level. The structured warn record adds the
		// session attributes, the status code, the phrase and the exception class.
		MspLogger.logMessageIfEnabled(LogService.LEVEL_DEBUG, phrase);
		MspLogger.logIfEnabled(LogService.LEVEL_DEBUG, cause);

		if (MspLogger.isEnabled(LogService.LEVEL_WARN)) {
			PaneLogAttribute logAttr = new PaneLogAttribute();

			session.fillLogAttributes(logAttr);
			logAttr.appendPair(LogTags.EVENT_KEY, "Session terminated");
			logAttr.appendInt(LogTags.ERROR_CODE, status);
			logAttr.appendPair(LogTags.ERROR_MSG, phrase);
			logAttr.appendThrowable(LogTags.EXCEPTION_CLASS_KEY, cause);

			MspLogger.log(LogService.LEVEL_WARN, logAttr);
		}
	}

	/**
	 * This is the session that owns this handler.
	 */
	private final ImSession session;

	/**
	 * It is the same `LoginTask` that `onConnectionEstablished` runs.
	 */
	private final LoginTask errorResponder;
}
