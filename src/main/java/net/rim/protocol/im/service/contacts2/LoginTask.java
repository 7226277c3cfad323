package net.rim.protocol.im.service.contacts2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.protocol.im.exception.CwaException;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.MessageContent;
import net.rim.protocol.im.service.contacts.ContactList;
import net.rim.protocol.im.service.contacts.ContactsCallback;
import net.rim.protocol.im.service.conversation.MessagingFault;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.profile.ProfileInfo;
import net.rim.protocol.im.service.profile.ProfileOptions;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.protocol.im.service.sync.SyncState;
import net.rim.protocol.im.service.sync.SyncStateCodec;
import net.rim.utility.mime.MimeContent;
import net.rim.shared.service.log.LogService;

/**
 * Successful login requires multiple actions in a specific order.  This class
 * executes the actions in order and notifies the server listener.
 */
public class LoginTask extends AbstractTask {

	/**
	 * Set once the login process has completed or failed.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * True if the received avatar differs from the one stored in the session.
	 */
	private boolean avatarChanged;
	/**
	 * Avatar received during login.
	 */
	private MessageContent avatar;
	/**
	 * State values collected during login. 
	 */
	private List contacts;
	private String personalStatus;
	private String status;
	private String displayName;
	/**
	 * True if the avatar field is requested in the profile sync.
	 */
	boolean fullSync;
	/**
	 * True if the stored avatar sync state is to be used.
	 */
	private boolean shareAvatar;

	/**
	 * fullSync starts true, so the first profile sync asks for the avatar field. shareAvatar may
	 * later be forced false by sendAvatarRequest.
	 */
	public LoginTask(ImSession session) {
		super(session);
		this.fullSync = true;
		this.shareAvatar = SessionConfig.isStreamingEnabled();
	}

	@Override
	public void run() {
		sendProfileRequest();
	}

	public boolean isRunning() {
		return running.get();
	}

	@Override
	public void onFault(SyncResponse response) {
		if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
			MspLogger.log(LogService.LEVEL_DEBUG, "LoginTask", "Failed to login");
			MspLogger.logFault(LogService.LEVEL_DEBUG, response);
		}
		// Parental-permission and missing-birthdate faults map to 303 with the server's reason.
		// Other faults map to 103 if a retry delay (errorCode > 0) is given, and to 303 otherwise.
		if (MessagingFault.PARENT_PERMISSION_REQUIRED.matches(response)
				|| MessagingFault.MISSING_BIRTHDATE.matches(response)) {
			onFailure(303, response.getReason());
		} else if (response.getErrorCode() > 0) {
			// A Fault that may be retried, client must retry after error code delay
			onFailure(103, SessionConfig.defaultNullD);
		} else {
			// A fault that may not be retried
			onFailure(303, SessionConfig.defaultNullD);
		}

	}

	@Override
	public void onFailure(int errorCode, String eMessage) {
		// Ignore redundant errors because we might be running local error
		// handlers while posting the error.
		if (!running.compareAndSet(false, true)) {
			return;
		}

		// We failed so logout has to be called. 
		try {
			getConnection().getServerListener().reportLoginFailure(errorCode, eMessage, null, null);
		} catch (CwaException ce) {
			reportError(ce);
		} finally {
			// Logout runs even if reporting the failure threw. Cleanup runs even if logout threw.
			try {
				getConnection().onLogout(eMessage);
			} catch (RuntimeException ce2) {
				MspLogger.log(LogService.LEVEL_DEBUG, "LoginTask", "Failed to logout after error");
				MspLogger.log(LogService.LEVEL_DEBUG, ce2);
			} finally {
				cleanup();
			}
		}
	}

	/*
	 * Handles the response to the initial request and triggers the
	 * profile sync request.
	 */
	public void onLoginStatus(StatusResponse packet) {
		// Set the status message.  

		status = packet.getStatus();

		// Trigger next stage of login process.
		sendSyncRequest();
	}

	@Override
	protected boolean isRepeatable() {
		return false;
	}

	/**
	 * Stores the profile information in the session and runs the user tile task.
	 */
	void applyProfile(ProfileInfo profile) {
		ImSession session = getConnection();

		// Set common profile values.
		session.setSessionKey(profile.getPassport());
		session.setClientId(profile.getUserId());

		session.setDisplayImageId(profile.getAvatarUrl());

		// A null display name becomes "" so the listener's login call never receives null here.
		displayName = (profile.getDisplayName() != null ? profile.getDisplayName() : "");
		personalStatus = profile.getPersonalStatus();

		new LoginUserTileTask(this, profile).run();
	}

	void applyAvatar(MessageContent content) {
		this.avatar = content;
		// A null avatar skips the comparison and transcoding, but the avatar sync request is still
		// sent.
		if (avatar != null) {
			// Convert the media, if supported, to device format received.
			ImSession session = getConnection();

			String currentHash = session.getAvatarHash();
			String hash = avatar.getHash();
			// A change means the hashes differ. A null hash against a stored one counts as a
			// change, while null against null does not.
			if ((hash == null) && (currentHash != null)) {
				this.avatarChanged = true;
			} else if ((hash != null) && !hash.equals(currentHash)) {
				this.avatarChanged = true;
			}
			if (this.avatarChanged) {
				// Test against the device supported types.
				MimeContent mediaContent = session.transcodeToDevice(avatar.getContentType(), avatar.getContent()); 
				if (mediaContent == null) {
					// If we failed, log event. Boolean must be false in order for cleanup to work properly.
					if (MspLogger.isEnabled(LogService.LEVEL_WARN)) {

						MspLogger.logConcatenated(LogService.LEVEL_WARN, "Login", "Could not transcode user avatar to device format.", "Ignoring update message.");
					}
					// sendContactUpdate calls avatar.getHash() whenever avatarChanged is true.
					// Leaving the flag true with a null avatar would throw there.
					this.avatarChanged = false;
					this.avatar = null;
					session.setDisplayImageId(null);
				} else {
					avatar.setContentType(mediaContent.getMimeType());
					// The original hash is kept even though the content is now the transcoded
					// bytes.
					avatar.setContentWithHash(mediaContent.getContent(), avatar.getHash());
				}
			}
		}
		// Request avatar sync.
		sendAvatarRequest(false);
	}

	void applyContacts(ContactList packet) {
		contacts = packet.getContactList();		
		sendContactUpdate();
	}

	/*
	 * Sends the initial request and begins the login process.
	 */
	private void sendProfileRequest() {
		// Create transaction packet.

		ImSession session = getConnection();
		SessionConfig sessionConfig = session.getSessionConfig();
		TransferSettings packet = sessionConfig.getConnectionConfig().getPresenceFactory();
		// Every field comes from the session config, and the policy is the current session state.
		// This response drives onLoginStatus.
		packet.setMinSize(sessionConfig.getSessionStart()); 
		packet.setHandler(sessionConfig.getLoginRequestTemplate());
		packet.setMaxSize(sessionConfig.getSessionExpiry());
		packet.setAutoAccept(sessionConfig.isGroupChatSupported());
		packet.setNotifyOnStart(sessionConfig.isShareUserTile());
		packet.setFlags(sessionConfig.getFeatureSet());
		packet.setPolicy(session.getSessionState());
		packet.setNotificationUrl(session.getMessageManager().getNotificationUrl());

		// Send asynchronously.
		session.getMessageManager().sendAsync(packet, this);

	}

	/*
	 * Requests the profile synchronization set.  The avatar field is
	 * requested only if fullSync is set.
	 */
	final void sendSyncRequest() {
		ImSession session = getConnection();

		// Create transaction packet.
		ProfileOptions packet = session.getSessionConfig().getConnectionConfig().getRequestFactory();

		packet.addDisplayNameField();

		packet.addPersonalStatusField();

		// Only the first sync includes the avatar field.
		if (fullSync) {
			packet.addAvatarField();
		}

		// The presence manager is reset before the tracked send so the sync starts from an empty
		// state.
		session.getPresenceManager().reset();

		// Send asynchronously.
		packet.setActive(false);
		session.getPresenceManager().sendTracked(packet, new LoginSyncCallback(this));

	}

	final void sendAvatarRequest(boolean clear) {
		ImSession session = getConnection();

		// Create transaction packet.
		ContactsCallback packet = session.getSessionConfig().getConnectionConfig().getItemFactory();

		// Restore the stored sync state unless it is to be cleared.
		String avatarTokenState = session.getServerListener().getClientEtag();
		SyncState avatarState;
		// The stored state is restored only if the request is not a clear, a stored value exists,
		// sharing is on, and the value deserializes to non-null. The assignment runs only when the
		// first three conditions hold.
		if (!clear && (avatarTokenState != null) && shareAvatar && (avatarState = SyncStateCodec.deserialize(avatarTokenState)) != null) {
			session.getMediaManager().setContext(avatarState);
		} else {
			// Once cleared, shareAvatar stays false for this task. It then also drives the
			// packet's active flag, the contact batch and the login call.
			shareAvatar = false;
			session.getMediaManager().reset();
		}
		packet.setActive(shareAvatar);

		// send asynchronously
		session.getMediaManager().sendAsync(packet, new SyncFaultCallback(this, shareAvatar));

	}

	/*
	 * Final stage of the login process:  starts the session and notifies
	 * the server listener of the login, the contacts and the own presence.
	 */
	void sendContactUpdate() {

		// Claiming running here means any later onFailure returns immediately. Faults after this
		// point no longer trigger logout.
		if (!running.compareAndSet(false, true))
			// Not allowed to execute this task again.
			return;

		ImSession session = getConnection();

		session.startSession();

		// Create list to notify contact change of presence (self).
		List len = BaseContactTask.collectContacts(contacts,getConnection());
		PresenceInfo p = new PresenceInfo();
		p.setContactId(session.getUserId());
		p.setOnline((Boolean) session.getSessionState().isAvailable());
		p.setPriority(session.getSessionState().getCode());
		p.setBusy(true);
		p.setMessage(personalStatus);	

		if (avatarChanged) {
			session.setDisplayImage(avatar);
			String hash = avatar.getHash();
			p.setAvatarData(hash);
			// Type 16 when a hash is present and 1 when it is null, matching
			// UserTileTask.sendAvatar.
			p.setAvatarType(hash != null ? 16 : 1);
		}
		len.add(p);		

		// Retrieve the contacts batch & perform update.
		ContactUpdateBatch updateBatch = BaseContactTask.newContactSync(contacts, session, shareAvatar);
		try {

			// Result code 0 signals success to the listener.
			session.getServerListener().sendContactsFlagged(0, displayName, session.getUserId(), status, session.getMessageToken(), updateBatch.getContacts(), len, shareAvatar);

			// iff listener returned without an exception, release listeners
			session.releaseListeners();

			// Execute any side effects.
			updateBatch.runDeferredActions();
		}
		catch (PacketTooBigException pse) {
			// The packet size is larger than allowable.
			failWith(120);
		} catch (CwaException e) {
			reportError(e);
		} finally {
			cleanup();
		}
	}

	/*
	 * Clears the login state saved on this task.
	 */
	private void cleanup() {
		displayName = null;
		personalStatus = null;
		avatar = null;
		status = null;
		contacts = null;
	}

	@Override
	public void onResult(Object data) {
		onLoginStatus((StatusResponse) data);
	}
}
