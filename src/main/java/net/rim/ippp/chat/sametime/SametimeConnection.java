/*
 * Connects one device's IM session to a community server through the com.lotus.sametime toolkit.
 * applySessionParams builds an STSession, logs in by password, and blocks on loginLock until the
 * loggedIn or loggedOut callback, disconnect or a timeout wakes it; it then fetches the IM,
 * awareness, lookup, buddy-list and chat UI components. Every login outcome and logout reason
 * becomes a state change on the StreamNegotiator dispatcher, followed by process() and dispatch().
 * The on* request handlers pass roster work to the BuddyListManager from getBridge and chat work
 * to the SametimeConnection2 singleton's chat registry, and reply through the session with a
 * result code and a contact etag. chatMappings links two chat ids in both directions, and
 * disconnect releases all of this state.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.chatui.AddToListListener;
import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.ChatUI;
import com.lotus.sametime.chatui.ChatUIComp;
import com.lotus.sametime.chatui.DefaultChatFactory;
import com.lotus.sametime.chatui.DialogListener;
import com.lotus.sametime.chatui.JoinMeetingListener;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.UrlClickListener;
import com.lotus.sametime.chatui.invitation.InvitationManager;
import com.lotus.sametime.chatui.invitation.InviteDialogListener;
import com.lotus.sametime.commui.CommUI;
import com.lotus.sametime.commui.CommUIComp;
import com.lotus.sametime.commui.CommUIFactory;
import com.lotus.sametime.commui.ResolveViewListener;
import com.lotus.sametime.community.LightLoginService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.resourceloader.ResourceLoaderComp;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

import net.rim.ippp.platform.gateway.common.stream.StreamNegotiator;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.chat.sametime.listeners.InvitationHandler;
import net.rim.ippp.chat.sametime.listeners.ImChannelListener;
import net.rim.ippp.platform.gateway.im.proxy.connection.ConnectionLimits;
import net.rim.ippp.platform.gateway.im.proxy.connection.Chat;
import net.rim.ippp.platform.gateway.im.proxy.connection.ImUtil;
import net.rim.ippp.im.session.ContactIndex;
import net.rim.ippp.platform.gateway.im.proxy.connection.ImConnection;
import net.rim.ippp.platform.gateway.im.proxy.connection.GroupChat;
import net.rim.ippp.platform.gateway.protocol.model.roster.contact.entry.RosterItem;
import net.rim.ippp.platform.gateway.protocol.model.roster.contact.entry.RosterEntry;
import net.rim.shared.StatisticsLogger;

/**
 * Registered as the login listener and the IM service listener during applySessionParams, so the
 * toolkit calls loggedIn, loggedOut and imReceived on this object.
 */
public class SametimeConnection extends ImConnection implements LoginListener, ImServiceListener, StateCodes {
	public ChatUI					chatUi;
	public InstantMessagingService			imService;
	public LightLoginService			loginService;
	public AwarenessService				awarenessService;
	public LookupService				lookupService;
	public BLService				buddyListService;
	public BuddyListManager				bridge;
	/**
	 * Monitor that applySessionParams and onAuthResult wait on for up to
	 * SametimeConnection2.timeoutMillis; loggedIn, loggedOut and disconnect notify it.
	 */
	public Object					loginLock	= new Object();

	/**
	 * Toolkit session created on each login attempt; it is null before the first attempt and after
	 * disconnect, which makes isOnline return false.
	 */
	public STSession				session2;
	/**
	 * Shared pair table kept by addMapping, removeMapping and resolveMapping; disconnect clears it
	 * and sets it to null.
	 */
	public Hashtable<String, String>		chatMappings;
	public InvitationHandler			invitationListener;
	public String					userName;
	/**
	 * Created by the first applySessionParams call; while it is set, a later applySessionParams
	 * call drives a logout instead of a new login.
	 */
	public StreamNegotiator				dispatcher;

	public SametimeConnection(final String serviceName, final String deviceId, final PacketDispatchThread dispatchThread) {
		this.deviceId = deviceId;
		// The inherited session field is the reply channel used by every on* handler for its
		// send*Result calls.
		this.session = new ContactStatusListener(serviceName, this, dispatchThread);
		this.chatMappings = new Hashtable<>();
	}

	@Override
	public String getUserId() {
		return this.userName;
	}

	// Mappings are stored in both directions
	public void addMapping(final String from, final String to) {
		if (from == null || to == null) return;
		this.chatMappings.put(from, to);
		this.chatMappings.put(to, from);
	}

	public void removeMapping(final String key) {
		if (key == null) return;
		// Removing one side also removes its partner, so removeMapping("B") after the example
		// above drops both entries; an unmapped key changes nothing.
		final String other = this.chatMappings.remove(key);
		if (other != null) this.chatMappings.remove(other);
	}

	/**
	 * Falls back to the key itself when no mapping exists, so it returns null only for a null key;
	 * callers' null checks therefore catch only a missing id.
	 */
	public String resolveMapping(final String key) {
		if (key == null) return null;
		final String mapped = this.chatMappings.get(key);
		if (mapped == null) {
			return key;
		}
		ProxyLog.logWithDevice(getLogTag(), "ChatMappingFound", mapped + "<->" + key);
		return mapped;
	}

	@Override
	public boolean isOnline() {
		// All four conditions must hold; onConnected logs whichever of them fails.
		return this.session2 != null && this.session2.isActive() && this.loginService != null && this.loginService.isLoggedIn();
	}

	public STSession getSession() {
		return this.session2;
	}

	/**
	 * Lazily creates the manager under this object's lock. On the first call the new manager is
	 * returned only when its isEmpty() is true; otherwise that call returns null while the field
	 * stays set, so later calls return the stored instance. Handlers treat null as having no
	 * roster and reply with code 100 or 300.
	 */
	public synchronized ContactIndex getBridge() {
		if (this.bridge == null) {
			this.bridge = new BuddyListManager(this, this.buddyListService);
			if (this.bridge.isEmpty()) return this.bridge;
			return null;
		}
		return this.bridge;
	}

	public ChatUI getChatUi() {
		return this.chatUi;
	}

	public InstantMessagingService getImService() {
		return this.imService;
	}

	public LightLoginService getLoginService() {
		return this.loginService;
	}

	public Login getLogin() {
		if (this.loginService != null) return this.loginService.getLogin();
		return null;
	}

	public AwarenessService getAwarenessService() {
		return this.awarenessService;
	}

	public BLService getBuddyListService() {
		return this.buddyListService;
	}

	public void loggedIn(final LoginEvent loginEvent) {
		ProxyLog.logWithDevice(getLogTag(), "LOGIN", "Logged into ST");
		// Wakes the thread waiting in applySessionParams; that thread then checks isLoggedIn
		// itself.
		synchronized (this.loginLock) {
			this.loginLock.notify();
		}
		this.dispatcher.changeState(new LoggedInState());
		this.dispatcher.process();
		this.dispatcher.dispatch();
	}

	public void loggedOut(final LoginEvent loginEvent) {
		ProxyLog.logWithDevice(getLogTag(), "LOGOUT", "Logged out by ST:" + ((loginEvent == null) ? "" : Integer.toHexString(loginEvent.getReason())));
		synchronized (this.loginLock) {
			this.loginLock.notifyAll();
		}
		// Reason codes are grouped into a bad-login group, a connect-error group, an
		// already-logged-in group, zero for cleanup, and all other values for failed login. The
		// error states receive the reason in hex.
		switch (loginEvent.getReason()) {
			case -2147483647:
			case -2147483631:
			case -2147483119: {
				this.dispatcher.changeState(new BadLoginState());
				this.dispatcher.process();
				this.dispatcher.dispatch();
			}
				break;

			case -2147483646:
			case -2147483644:
			case -2147483623:
			case -2147483132:
			case -2147483131:
			case -2147483130:
			case -2147483129:
			case -2147483128:
			case -2147483125:
			case -2147483124:
			case -2147483123:
			case -2147483116:
			case -2147483106:
			case -2147483105:
			case -2147483104:
			case -2147483103:
			case -2147483102:
			case -2147483101:
			case -2147483099:
			case -2147483098:
			case -2147483089: {
				// The args are built before changeState, so they carry the name of the state that
				// was current before the change.
				final String[] args = new String[] { Integer.toHexString(loginEvent.getReason()), this.dispatcher.getCurrentState().getName() };
				this.dispatcher.changeState(new ConnectErrorState(), (Object[]) args);
				this.dispatcher.process();
				this.dispatcher.dispatch();
			}
				break;

			case -2147483112:
			case -2147483111:
			case -2147483097:
			case -2147483096:
			case -2147483095:
			case -2147483094: {
				this.dispatcher.changeState(new AlreadyLoggedInHandler(), Integer.toHexString(loginEvent.getReason()));
				this.dispatcher.process();
				this.dispatcher.dispatch();
			}
				break;

			case 0: {

				this.dispatcher.changeState(new CleanupState());
				this.dispatcher.process();
				this.dispatcher.dispatch();
			}
				break;

			default: {
				final String[] args = new String[] { Integer.toHexString(loginEvent.getReason()), this.dispatcher.getCurrentState().getName() };
				this.dispatcher.changeState(new FailedLoginState(), (Object[]) args);
				this.dispatcher.process();
				this.dispatcher.dispatch();

			}

		}
	}

	public void imReceived(final ImEvent imEvent) {
		final Im im = imEvent.getIm();
		// Only type 1 is handled, the same IM type registered with registerImType(1) in
		// applySessionParams; the ImChannelListener is created here and not stored.
		if (im.getType() == 1) {
			new ImChannelListener(this, im);
		}
	}

	@Override
	public void onBulkNotify(final String[] inlist, final String placeName, final boolean result, final String reason) throws ServerException {

		// The place name is translated to a local chat id through chatMappings; only a GroupChat
		// in the registry is updated.
		final String chatId = resolveMapping(placeName);
		if (chatId == null) return;
		final Chat chat = SametimeConnection2.getInstance().getChatManager().getChat(chatId);

		if (chat == null || !(chat instanceof GroupChat)) return;

		ProxyLog.logWithDevice(getLogTag(), "AcceptInvitationResponse", "ChatId: " + chat.getId() + "; LoginId: " + getLoginId() + "; PlaceName: " + chat.getName());

		// Each invitee gets its own handleInvitationResponse call; a null or empty list produces a
		// single call with a null user.
		if (inlist != null && inlist.length > 0) {
			for (int i = 0; i < inlist.length; i++)
				((GroupChat) chat).handleInvitationResponse(this, inlist[i], result);
		} else {
			((GroupChat) chat).handleInvitationResponse(this, null, result);
		}

	}

	@Override
	public void onInviteReceived(final String inviter, final String roomName, final String chatId, final String inviterMessage) throws ServerException {
		// Replies with code 0, an etag and the contact's details when the lookup yields a
		// UserStatusListener, with 110 for any other result, and with 100 when there is no bridge;
		// the group cache is cleared after a bridge operation.
		if (getBridge() != null) {
			final RosterItem user = getBridge().lookupContact(roomName, inviter);
			if (user instanceof UserStatusListener) {
				this.session.sendInviteResult(0, null, computeEtag(this.bridge.getContacts()), user.getDisplayName(), user.getJid(), inviter, null, chatId, 0);
				((UserStatusListener) user).refreshStatus(true);
			} else
				this.session.sendInviteResult(110, null, null, "", "", inviter, null, chatId, 0);
			this.bridge.clearGroupCache();
		} else {
			this.session.sendInviteResult(100, null, null, "", "", inviter, null, chatId, 0);
		}
	}

	@Override
	public void onGroupChanged(final String contact, final String chatId, final String roomName, final String roomDesc, final String status) throws ServerException {
		if (getBridge() != null) {
			// A return of 0 means success; any other value is sent back unchanged as the error
			// code.
			final int error = this.bridge.countMatching(chatId, roomName, contact);
			if (error == 0) {
				final UserStatusListener user = this.bridge.getContact(contact);
				this.session.sendGroupChangeResult(0, null, computeEtag(this.bridge.getContacts()), user.getJid(), null, null, roomDesc, status);
				user.refreshStatus(true);
			} else {
				this.session.sendGroupChangeResult(error, null, null, contact, null, null, roomDesc, status);
			}

			this.bridge.clearGroupCache();
		} else {
			this.session.sendGroupChangeResult(100, null, null, contact, null, null, roomDesc, status);
		}

	}

	@Override
	public void onPresenceRequest(final String contact) throws ServerException {
		if (getBridge() != null) {
			// suspended stays true while the bridge refreshes contacts and the drained dormant
			// presences are sent, and is reset afterwards; code 300 is returned when there is no
			// bridge.
			final int err = this.bridge.countByState(contact, false);
			if (err == 0) {
				this.suspended = true;
				this.session.sendPresenceRequestResult(0, null, computeEtag(this.bridge.getContacts()), contact, contact);
				this.bridge.refreshContacts();
				this.session.sendPresences(drainDormantPresences());
				this.suspended = false;
			} else
				this.session.sendPresenceRequestResult(err, null, null, contact, contact);
			this.bridge.clearGroupCache();
		} else
			this.session.sendPresenceRequestResult(300, null, null, contact, contact);
	}

	@Override
	public void onStatusUpdate(final String thisJid, final boolean online) throws ServerException {
		if (getBridge() != null) {
			// Unlike the other roster handlers, this one sends no reply when there is no bridge.
			final int status = getBridge().countFiltered(thisJid, null, online);
			this.session.sendStatusResult(status, "", computeEtag(this.bridge.getContacts()), thisJid, online);
			this.bridge.clearGroupCache();
		}
	}

	@Override
	public void onRosterUpdate(final String[] contactList, final String chatId, final String nickName, final String chatName, final String chatPassword) throws ServerException {
		this.bridge.resolveObject(chatName);
		String localChatId = resolveMapping(chatId);
		if (localChatId == null) {
			return;
		}
		final SametimeConnection2 xmpp = SametimeConnection2.getInstance();
		ChatRegistry manager = xmpp.getChatManager();
		Chat chat = null;

		// Becomes false only when no chat existed and a new ChatRoom was created; replacing a chat
		// that is not a GroupChat keeps it true.
		boolean hasRoom = true;

		chat = manager.getChat(localChatId);

		if (chat == null) {
			chat = new ChatRoom(localChatId, localChatId);
			manager.addChat(chat);
			hasRoom = false;
		} else if (!(chat instanceof GroupChat)) {
			manager.removeChat(chat.getId());
			chat = new ChatRoom(localChatId, localChatId);
			manager.addChat(chat);
		}

		if (chat instanceof GroupChat) {

			// The nickname falls back from the given nickName to getDisplayName(), then to the
			// cached userId.
			String nick = null;
			if (nickName == null) {
				nick = this.getDisplayName();
				if (nick == null) {
					nick = this.userId;
				}
			} else {
				nick = nickName;
			}

			((GroupChat) chat).join(this, chatPassword, nick, chatName, contactList, hasRoom);
		}
	}

	@Override
	public void onConnected() {
		try {
			// When offline, the cause is logged and onAuthResult(null) waits for the login and
			// then logs out; a ServerException from that path is discarded.
			if (isOnline()) {
				this.session.sendConnected();
			} else {

				if (ImUtil.simulatedMode) {
					StatisticsLogger.increment("ImConnectionTimeout");
				}

				if (this.session2 == null) {
					ProxyLog.logAtLevel(4, "IM Session found null for HH: " + this.getLogTag());
				} else if (!this.session2.isActive()) {
					ProxyLog.logAtLevel(4, "IM Session inactive for HH: " + this.getLogTag());
				}
				if (this.loginService == null) {
					ProxyLog.logAtLevel(4, "IM login service found null for HH: " + this.getLogTag());
				} else if (!this.loginService.isLoggedIn()) {
					ProxyLog.logAtLevel(4, "IM login service  inactive for HH: " + this.getLogTag());
				}

				this.onAuthResult(null);
			}
		} catch (final ServerException e) {
		}
	}

	@Override
	public void onBulkStatus(final String[] users, final String placeName, final String place) throws ServerException {
		Chat chat = null;
		// The place is resolved to a toolkit object whose id serves as the one-to-one fallback key
		// when no mapped chat is found.
		final STObject obj = this.bridge.resolveObject(place);
		if (placeName == null) {
			chat = SametimeConnection2.getInstance().getChatManager().findSingleChat(getLoginId(), obj.getId().getId());
		} else {
			final String chatId = resolveMapping(placeName);
			chat = SametimeConnection2.getInstance().getChatManager().getChat(chatId);
			if (chat == null) {
				chat = SametimeConnection2.getInstance().getChatManager().findSingleChat(getLoginId(), obj.getId().getId());
			}
		}

		// The mapping is dropped whatever chat is found, so later lookups for this place name fall
		// back to the name itself.
		removeMapping(placeName);

		// A one-to-one chat is ended and removed from the registry, while a group chat is left
		// only when place is non-null.
		if (chat instanceof ContactMessenger) {
			((ContactMessenger) chat).endSession();
			SametimeConnection2.getInstance().getChatManager().removeChat(chat.getId());
		} else if (chat instanceof GroupChat) {
			if (place != null) ((GroupChat) chat).leave(this);
		}
	}

	@Override
	public void applySessionParams(final int connectionType, final String param1, final String param2, final String param3, final String param4, final String param5, final int param6, final String param7, final int param8, final String param9) throws ServerException {
		// param3 is the user name and session name, param4 the password, and param6 the initial
		// presence code passed to onPresenceSent.
		super.applySessionParams(connectionType, param1, param2, param3, param4, param5, param6, param7, param8, param9);

		// When checkMaxSessionsReached() returns false, error 103 is sent and no login is
		// attempted.
		if (!ConnectionLimits.forType(connectionType).checkMaxSessionsReached()) {
			this.getResponder().sendSessionError(103, null, param3, param3);
			return;

		}
		this.userName = param3;
		if (this.dispatcher != null) {
			this.dispatcher.changeState(new LoggingOutHandler());
			this.dispatcher.process();
			this.dispatcher.dispatch();
			return;
		}
		// LoggingInState is dispatched before the session exists, so the device sees the attempt
		// begin.
		this.dispatcher = new StreamNegotiator(new LoggingInState(), this);
		this.dispatcher.process();
		this.dispatcher.dispatch();

		// The lock is held from session creation until wait() releases it, so a loggedIn or
		// loggedOut callback on another thread blocks until this thread is waiting, and its notify
		// is not lost.
		synchronized (this.loginLock) {
			try {
				// A DuplicateObjectException from this block ends the attempt in
				// AlreadyLoggedInHandler without logging in.
				this.session2 = new STSession(param3, SametimeConnection2.getInstance().getThreadPool());

				// The UI components are registered on the session before start(), since getCompApi
				// later looks them up by name.
				this.session2.loadSemanticComponents();

				new CommUIComp(this.session2);

				new ResourceLoaderComp(this.session2);

				new ChatUIComp(this.session2);

				this.session2.start();

			} catch (final DuplicateObjectException ex) {
				this.dispatcher.changeState(new AlreadyLoggedInHandler(), ex);
				this.dispatcher.process();
				this.dispatcher.dispatch();
				return;
			}

			// Get the server community and log in using that community
			final SametimeConnection2 xmpp = SametimeConnection2.getInstance();
			ServerAppService community = xmpp.getServerAppService();
			// Without a server community no login is tried, and FailedLoginState gets an empty
			// reason.
			if (community == null) {
				final String[] args = new String[] { "", this.dispatcher.getCurrentState().getName() };
				this.dispatcher.changeState(new FailedLoginState(), (Object[]) args);
				this.dispatcher.process();
				this.dispatcher.dispatch();
				return;
			}

			this.loginService = (LightLoginService) this.session2.getCompApi("com.lotus.sametime.community.STBase");

			this.loginService.addLoginListener(this);

			// The login is asynchronous; its result arrives through loggedIn or loggedOut.
			this.loginService.loginByPassword(param3, param4, community, null);

			// Wait for login to occur (until loggedIn or loggedOut notifies the lock)
			try {
				// wait() can return on notify, on timeout or on interrupt; the isLoggedIn() check
				// below, not the wake-up, decides success.
				this.loginLock.wait(SametimeConnection2.timeoutMillis);
			} catch (final InterruptedException e) {
			}

			if (this.loginService != null && this.loginService.isLoggedIn()) {
				try {
					this.imService = (InstantMessagingService) this.session2.getCompApi("com.lotus.sametime.im.ImComp");
					this.imService.registerImType(1);
					this.imService.addImServiceListener(this);
					this.invitationListener = new InvitationHandler(this);

					this.awarenessService = (AwarenessService) this.session2.getCompApi("com.lotus.sametime.awareness.AwarenessComp");

					this.lookupService = (LookupService) this.session2.getCompApi("com.lotus.sametime.lookup.LookupComp");
					this.buddyListService = (BLService) this.session2.getCompApi("com.lotus.sametime.buddylist.BLComp");
					this.chatUi = (ChatUI) this.session2.getCompApi("com.lotus.sametime.chatui.ChatUIComp");
					final CommUI commUI = (CommUI) this.session2.getCompApi("com.lotus.sametime.commui.CommUIComp");
					// Both factories replace the toolkit's dialogs and windows with empty methods,
					// so no UI is shown on the server.
					if (commUI != null) {
						commUI.setFactory(new SessionCommUIFactory());
					}
					// Beeping, blinking and bringing windows to the front are disabled, and
					// invitations go to invitationListener.
					if (this.chatUi != null) {
						this.chatUi.setChatFactory(new SessionUIFactory(this.session2));
						this.chatUi.setBeepOnMessage(false);
						this.chatUi.setBlinkOnMessage(false);
						this.chatUi.setCascadingDirection(0);
						this.chatUi.setToFrontOnMessage(false);
						final InvitationManager invitationManager = ((ChatUIComp) this.chatUi).getInvitationManager();
						if (invitationManager != null) {
							invitationManager.setListener(this.invitationListener);
						}
					}
					// Suspended before the bridge is built and the initial presence is set; every
					// branch below calls resume().
					this.suspend();
					this.getBridge();
					// Sets the starting presence from param6 with no custom text.
					this.onPresenceSent(true, param6, null);

					final STUserInstance userInstance = this.loginService.getLogin().getMyUserInstance();

					// Login succeeds only when the bridge exists and isEmpty() is true; otherwise
					// FailedLoginState is dispatched.
					if (this.bridge != null && this.bridge.isEmpty()) {
						final RosterEntry[] contacts = this.bridge.getContacts();
						this.dispatcher.changeState(new ReadyState());
						this.dispatcher.process();
						this.dispatcher.dispatch();

						String nickName = userInstance.getName();
						// The name falls back in order: getName, getNickName, getDisplayName, then
						// param3.
						nickName = nickName == null ? (userInstance.getNickName() == null ? (userInstance.getDisplayName() == null ? param3 : userInstance.getDisplayName()) : userInstance.getNickName()) : userInstance.getName();
						final String userId = userInstance.getId().getId();
						// If every name candidate was null, the user id is sent as the name.
						this.session.sendLoginResult(0, null, nickName == null ? userId : nickName, userId, this.computeEtag(contacts), contacts, null);
						this.resume();

						this.bridge.clearGroupCache();
					} else {
						this.resume();
						final String[] args = new String[] { "", this.dispatcher.getCurrentState().getName() };
						this.dispatcher.changeState(new FailedLoginState(), (Object[]) args);
						this.dispatcher.process();
						this.dispatcher.dispatch();
						this.bridge.clearGroupCache();

					}
				} catch (final Exception ex) {
					this.resume();
					final String[] args = new String[] { "", this.dispatcher.getCurrentState().getName() };
					this.dispatcher.changeState(new FailedLoginState(), (Object[]) args);
					this.dispatcher.process();
					this.dispatcher.dispatch();
					if (this.bridge != null) this.bridge.clearGroupCache();
				}
			} else {
				this.resume();
				final String[] args = new String[] { "", this.dispatcher.getCurrentState().getName() };
				this.dispatcher.changeState(new FailedLoginState(), (Object[]) args);
				this.dispatcher.process();
				this.dispatcher.dispatch();
				if (this.bridge != null) this.bridge.clearGroupCache();
			}
		}

	}

	@Override
	public void onAuthResult(final String password) throws ServerException {
		// When not in ReadyState (compared by state name), it waits up to the timeout for a
		// pending login or a disconnect to notify the lock before logging out.
		if (this.dispatcher == null || !this.dispatcher.getCurrentState().getName().equals(new ReadyState().getName())) {
			synchronized (this.loginLock) {
				try {
					this.loginLock.wait(SametimeConnection2.timeoutMillis);
				} catch (final InterruptedException e) {
				}
			}
		}
		if (this.dispatcher != null) {
			this.dispatcher.changeState(new LoggingOutHandler());
			this.dispatcher.process();
			this.dispatcher.dispatch();
		}
	}

	@Override
	public void onContactUpdated(final String controlSequenceId, final String visibleName, final String thisJid, final String chatId, final String body) throws ServerException {

		// Sends a one-to-one message, but only when the JID resolves to an STUser.
		if (getBridge() == null) {
			return;
		}

		final STObject obj = this.bridge.resolveObject(thisJid);
		if (obj instanceof STUser) {
			final String buddyId = obj.getId().getId();
			Chat chat = null;
			// A chat found by chatId is preferred; otherwise the registry is searched by this
			// login id and the buddy id.
			if (chatId != null) {
				chat = SametimeConnection2.getInstance().getChatManager().getChat(chatId);
				if (chat == null) {
					chat = SametimeConnection2.getInstance().getChatManager().findSingleChat(getLoginId(), buddyId);
				}
			} else {
				chat = SametimeConnection2.getInstance().getChatManager().findSingleChat(getLoginId(), buddyId);
			}
			// A null or non-one-to-one result is replaced by a new ContactMessenger whose id is
			// chatId or a fresh conversation id and whose participants are this login and the
			// buddy.
			if (!(chat instanceof ContactMessenger)) {
				final String newConvId = chatId == null ? newConversationId() : chatId;
				final Vector jids = new Vector();
				jids.addElement(getLoginId());
				jids.addElement(buddyId);
				chat = new ContactMessenger(newConvId, getLoginId(), jids);
				SametimeConnection2.getInstance().getChatManager().addChat(chat);
			}
			// An IM channel is opened for the chat when it has none, before the message is sent.
			if (((ContactMessenger) chat).getImSession() == null) {
				new ImChannelListener(this, (STUser) obj, (ContactMessenger) chat);
			}
			// Used only for the log line; chat cannot be null at this point.
			final String jid = chat == null || chat.getId() == null ? thisJid : chat.getId();
			ProxyLog.logWithDevice(this.getLogTag(), ProxyLog.lookupKey("ST_SEND_SINGLE_CHAT"), jid + "; " + controlSequenceId + "  --> " + obj.getName());
			chat.sendMessage(this.getLoginId(), buddyId, body);

		}

	}

	@Override
	public void onSessionUpdate(final String place, final String placeInfo, final String[] users, final String placeName, final String type) throws ServerException {
		String localChatId = resolveMapping(placeName);
		if (localChatId == null) {
			return;
		}
		final Chat chat = SametimeConnection2.getInstance().getChatManager().getChat(localChatId);
		// Only group chats are updated, with the type string sent as the message body.
		if (chat instanceof GroupChat) {
			chat.sendMessage(this.getLoginId(), null, type);
		}
	}

	@Override
	public void onServerMessage(final String targetName, final String relayJid, final String thisJid, final boolean flag) throws ServerException {
		if (getBridge() != null) {

			// relayJid takes precedence, then thisJid; with neither, only the group name is
			// counted.
			final int err = relayJid != null ? this.bridge.countByRoster(relayJid, targetName) : (thisJid != null ? this.bridge.countByRoster(thisJid, targetName) : this.bridge.countByGroup(targetName));
			this.session.sendServerMessageResult(err, null, computeEtag(this.bridge.getContacts()), targetName, null, thisJid);
			this.bridge.clearGroupCache();
		} else
			this.session.sendServerMessageResult(300, null, null, targetName, null, thisJid);
	}

	@Override
	public void onMessageFor(final String thisJid, final String message) throws ServerException {
		if (getBridge() != null) {
			final int status = this.bridge.countByJid(thisJid);
			this.session.sendMessageResult(status, null, computeEtag(this.bridge.getContacts()), thisJid, message);
			this.bridge.clearGroupCache();
		} else
			this.session.sendMessageResult(300, null, null, null, message);
	}

	@Override
	public void onContactRemoved(final String thisJid, final String params2) throws ServerException {
		if (getBridge() != null) {
			final int err = this.bridge.countFiltered(thisJid, params2, false);
			this.session.sendContactRemovedResult(err, null, thisJid, params2, computeEtag(this.bridge.getContacts()));
			this.bridge.clearGroupCache();
		} else
			this.session.sendContactRemovedResult(300, null, thisJid, params2, null);
	}

	@Override
	public void onContactAdded(final String thisJid, final String visibleName, final String params2) throws ServerException {
		if (getBridge() != null) {
			final int err = this.bridge.countByPair(thisJid, params2);
			this.session.sendContactAddedResult(err, null, computeEtag(this.bridge.getContacts()), null, visibleName, params2);
			this.bridge.clearGroupCache();
		} else
			this.session.sendContactAddedResult(300, null, null, null, visibleName, params2);
	}

	@Override
	public void onPresenceSent(final boolean loginName, final int replyCode, final String replyNow) throws ServerException {
		final Login loginObj = this.getLogin();
		// The property, true by default, selects between the two status types used for reply code
		// 1.
		final boolean isOburl = SametimeConnection2.getInstance().getBooleanProperty("improxy.mobile.status", true);
		if (loginObj != null) {
			STUserStatus status = loginObj.getMyStatus();
			// A missing status returns silently, whereas a missing login throws ServerException
			// below.
			if (status == null) return;
			// With custom text, a new status carrying that text replaces the current one; without
			// it, only the current status type is changed. Codes 0 and 4 always ignore the text.
			switch (replyCode) {
				case 0:
					status.setStatusType((short) 0);
					break;
				case 1:
					if (replyNow != null) {
						if (isOburl) {
							status = new STUserStatus((short) 544, 0, replyNow);
						} else {
							status = new STUserStatus((short) 32, 0, replyNow);

						}
					} else {
						if (isOburl) {
							status.setStatusType((short) 544);
						} else {
							status.setStatusType((short) 32);
						}

					}
					break;
				case 2:
					if (replyNow != null) {
						status = new STUserStatus((short) 96, 0, replyNow);
					} else {
						status.setStatusType((short) 96);
					}
					break;
				case 3:
					if (replyNow != null) {
						status = new STUserStatus((short) 128, 0, replyNow);
					} else {
						status.setStatusType((short) 128);
					}
					break;

				case 4:
					status.setStatusType((short) 8);
					break;
				default:
					if (replyNow != null) {
						status = new STUserStatus((short) -32768, 0, replyNow);
					} else {
						status.setStatusType((short) -32768);
					}
			}
			loginObj.changeMyStatus(status);
			if (replyNow == null) {
				ProxyLog.logAtLevel(4, "SetPresence: " + this.getDisplayName() + ProxyLog.lookupKey("ST_PRESENCE_2") + true + ProxyLog.lookupKey("ST_PRESENCE_3") + replyCode);
			} else {
				ProxyLog.logAtLevel(4, "SetPresence: " + this.getDisplayName() + ProxyLog.lookupKey("ST_PRESENCE_2") + true + ProxyLog.lookupKey("ST_PRESENCE_3") + replyCode
					+ ProxyLog.lookupKey("ST_PRESENCE_4") + replyNow);
			}
		} else
			throw new ServerException();
	}

	@Override
	public void onNotify(final String placeName, final boolean accepted, final String text) throws ServerException {
		if (this.getBridge() == null) {
			return;
		}
		final STObject obj = this.bridge.resolveObject(placeName);
		if (!(obj instanceof STUser)) {
			return;
		}

		Chat chat = null;
		final String localChatId = this.resolveMapping(text);
		// resolveMapping returns null only for a null text, so this single-chat search runs only
		// then.
		if (localChatId == null) {
			chat = SametimeConnection2.getInstance().getChatManager().findSingleChat(getLoginId(), obj.getId().getId());
		} else {
			chat = SametimeConnection2.getInstance().getChatManager().getChat(localChatId);
			if (chat == null && obj instanceof STUser) {
				chat = SametimeConnection2.getInstance().getChatManager().findSingleChat(this.getLoginId(), obj.getId().getId());
			}
		}

		// Group chats are notified with a null target, and one-to-one chats target placeName after
		// an IM channel has been ensured.
		if (chat instanceof GroupChat) {
			chat.sendNotification(this.getLoginId(), null, accepted);
		} else if (chat instanceof ContactMessenger) {
			if (((ContactMessenger) chat).getImSession() == null) {
				new ImChannelListener(this, (STUser) obj, (ContactMessenger) chat);
			}
			chat.sendNotification(getLoginId(), placeName, accepted);
		}
	}

	@Override
	public void onErrorCode(final int errCode) throws ServerException {
	}

	@Override
	public void onTextMessage(final String textNow) throws ServerException {
	}

	/**
	 * Steps run in order: the connection's chats are removed, mappings cleared, the IM listener
	 * detached, the bridge index cleared (only when the buddy-list service is set), the services
	 * released, and the session unloaded and stopped. Finally notifyAll wakes any thread waiting
	 * in applySessionParams or onAuthResult. loginService is kept, but isOnline still reports
	 * false because session2 is null.
	 */
	public void disconnect() {
		if (this.getLoginId() != null) {
			SametimeConnection2.getInstance().getChatManager().removeChatsOf(this);
		}
		if (this.chatMappings != null) {
			this.chatMappings.clear();
			this.chatMappings = null;
		}
		if (this.imService != null) this.imService.removeImServiceListener(this);
		if (this.bridge != null && this.buddyListService != null) {
			this.bridge.clearIndex();
			this.bridge = null;
		}
		this.buddyListService = null;
		this.imService = null;
		this.lookupService = null;
		this.awarenessService = null;
		if (this.session2 != null) this.session2.unloadSession();
		if (this.session2 != null) this.session2.stop();
		this.session2 = null;
		synchronized (this.loginLock) {
			this.loginLock.notifyAll();
		}
	}

	public boolean isReusable() {
		return true;
	}

	public STUser getMyUser() {
		if (this.getLogin() != null) return this.getLogin().getMyUserInstance();
		return null;
	}

	// Retries at most 10 times when the generated id is already taken
	public synchronized String newConversationId() {
		String newConvId = ImUtil.generateConversationId();
		final ChatRegistry chatRegistry = SametimeConnection2.getInstance().getChatManager();
		int i = 0;
		while ((chatRegistry.getChat(newConvId) != null) && (i < 10)) {
			newConvId = ImUtil.generateConversationId();
			ProxyLog.logWithDevice(this.deviceId, "Generated CONVERSTATIONID already in use: ", newConvId);
			i++;
		}
		ProxyLog.logWithDevice(this.deviceId, "CONVERSTATIONID", newConvId);

		return newConvId;
	}

	/**
	 * Reports the dispatcher's current state name, or null before the first login.
	 */
	public String getStatusMessage() {
		if (this.dispatcher != null) return this.dispatcher.getCurrentState().getName();
		return null;
	}

	/**
	 * Chat UI factory whose methods do nothing or return null or 0, so the toolkit opens no chat
	 * windows or dialogs.
	 */
	class SessionUIFactory extends DefaultChatFactory {
		public SessionUIFactory(final STSession session) {
			super(session);
		}

		public void createView(final ChatModel chatModel, final String desiredTitle, final boolean newConversation) {
		}

		public void addAddToListListener(final AddToListListener listener) throws TooManyListenersException {
		}

		public void addUrlClickListener(final UrlClickListener listener) {
		}

		public void closeAllWindows() {
		}

		public void displayErrorMessage(final STSession session, final int errCode, final boolean b) {
		}

		public Dialog doInviteDialog(final STSession session, final MeetingTypes type, final String placeName, final String password, final STUser[] users, final boolean bbb, final InviteDialogListener listener) {
			return null;
		}

		public AddToListListener getAddToListListener() {
			return null;
		}

		public int getCascadingDirection() {
			return 0;
		}

		public void position(final Window window) {
		}

		public void removeAddToListListener(final AddToListListener listener) {
		}

		public void removeUrlClickListener(final UrlClickListener listener) {
		}

		public void setCascadingDirection(final int direction) {
		}

		public void showJoinDialog(final STSession session, final MeetingInfo meetinginfo, final STUser user, final String message, final JoinMeetingListener listener) {
		}

		public void showMeetingInfoDialog(final boolean modal, final DialogListener listener2) {
		}

		public void showMeetingInfoDialog(final boolean modal) {
		}
	}

	/**
	 * Comm UI factory with empty methods, so resolve, admin and error dialogs are never shown.
	 */
	class SessionCommUIFactory implements CommUIFactory {
		public SessionCommUIFactory() {
		}

		public void openResolveDialog(final STSession session, final ResolveViewListener listener, final STUser[] query, final String title) {
		}

		public void showAdminMessage(final STSession session, final String message) {
		}

		public void showErrorMessage(final STSession session, final int errCode, final String[] reason) {
		}
	}

	public int getDefaultStatus() {
		return 0;
	}

	/**
	 * Returns the user id for the connection, cached after the first lookup.
	 * 
	 * @return the current connection user id
	 */
	public String getLoginId() {
		// When no user is available yet, "" is returned and nothing is cached, so a later call
		// tries again.
		if (this.userId == null) {
			final STUser u = this.getMyUser();
			if (u == null) return ""; //$NON-NLS-1$
			this.userId = u.getId().getId();
		}
		return this.userId;
	}

	/**
	 * callback for obtaining the display name (the nickname if available) for the connection
	 * 
	 * @return the current connection display name
	 */
	public String getDisplayName() {
		// Empty strings are skipped; the order is nickname, then name, then display name, and
		// finally the login id.
		final STUser u = this.getMyUser();
		if (u == null) return ""; //$NON-NLS-1$
		String displayName = u.getNickName();
		if (displayName != null && displayName.length() != 0) return displayName;
		displayName = u.getName();
		if (displayName != null && displayName.length() != 0) return displayName;
		return u.getDisplayName() == null ? this.getLoginId() : u.getDisplayName();
	}

	/**
	 * @return the lookupService
	 */
	public LookupService getLookupService() {
		return this.lookupService;
	}
}
