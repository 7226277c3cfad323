/*
 * Runs one user's Sametime connection for the proxy. sendPresence builds an STSession and logs in
 * with a password, waiting on lock until the loggedIn callback arrives. It then fetches the IM,
 * lookup, awareness, buddy list, chat UI and comm UI services and replies through the responder.
 * Later requests arrive through the Session2 send methods and go to the lazily built
 * BuddyListManager, to multi-chats held by the MultiChatInvitationHandler, or to the Login status;
 * the buddy-list ones reply with a numeric code. A logout event, sendText, close or a failed login
 * ends in disconnect, which unhooks the listeners and releases the services.
 */
package net.rim.ippp.chat;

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

import java.awt.Dialog;
import java.awt.Window;
import java.util.TooManyListenersException;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.AccountStore;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.server.core.gateway.im.messaging.MessageSender;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.g.w.messaging.SessionListener;
import net.rim.ippp.server.core.gateway.im.messaging.chat.listeners.ImMessageSender;
import net.rim.ippp.chat.listeners.ImReceiver;
import net.rim.ippp.chat.listeners.MultiChatInvitationHandler;
import net.rim.ippp.chat.listeners.PrivacyUpdater;
import net.rim.ippp.im.service.ImProcessorThread;

/**
 * ImSession handles all Sametime message sending and receiving,
 * and also provides access to the Sametime buddy list for the
 * user
 */
public class ImSession extends AbstractSametimeUser implements LoginListener, ImServiceListener, Session2 {

    /**
     * Static, so one value is shared by every ImSession, and each sendPresence overwrites it from
     * the "improxy.mobile.status" property before any status change.
     */
    private static boolean mobileStatusEnabled = false;

    /**
     * 1200 * 1000 = 1,200,000 ms; also static and shared, and replaced from
     * "improxy.session.timeout" on each sendPresence, so the latest login sets it for all sessions
     * checked by isActive.
     */
    private static long sessionTimeout = 1200 * 1000; // Default to 20 minutes, specified in milliseconds

    /**
     * Set to the login name by sendPresence; the constructor's user argument goes only to the
     * PresenceListener, so this stays null until a login attempt.
     */
    public String userName;

    public String sessionKey;

    public BuddyListManager buddyHandler;

    public MessageSender responder;

    public MultiChatInvitationHandler meetingListener;

    public STSession session;

    public LightLoginService loginService;

    public ChatUI chatUI;

    public InstantMessagingService imService;

    public LookupService lookupService;

    public AwarenessService awarenessService;

    public BLService buddyListService;

    /**
     * Set by the loggedIn callback and cleared by loggedOut and sendText; loggedOut sends a code
     * to the device only while it is still true.
     */
    public boolean loggedIn = false;

    /**
     * Monitor shared by sendPresence, which waits on it for the login result, and by the
     * loggedIn/loggedOut callbacks, which notify it; sendText also holds it so logout never
     * overlaps a login in progress.
     */
    public Object lock = new Object();

    /**
     * Only changed through setLastActivity; while it is still 0, the current time minus 0 exceeds
     * any realistic timeout, so isActive returns true until it is first set.
     */
    public long lastActivity;

    /**
     * Creates new session
     */
    public ImSession(String user, String keySession, ImProcessorThread p) {
        // Only the key and responder are set here; every Sametime service field stays null until
        // sendPresence runs.
        sessionKey = keySession;
        responder = new PresenceListener(user, sessionKey, p);
    }

    public boolean isClosed() {
        // Returns the loggedIn flag unchanged, so the result is true while the login callback has
        // marked the session logged in.
        return loggedIn;
    }

    public synchronized boolean isActive() {
        // True once the session has been idle longer than the timeout
        if ((System.currentTimeMillis() - lastActivity) > sessionTimeout) {
            return true;
        }
        return false;
    }

    public STSession getSession() {
        return session;
    }

    public synchronized AccountStore getBuddyHandler() {
        // Built on first use under this object's monitor; after disconnect nulls the field, the
        // next call builds a new manager with whatever buddyListService holds then, which may be
        // null.
        if (buddyHandler == null) buddyHandler = new BuddyListManager(this, buddyListService);
        return buddyHandler;
    }

    public ChatUI getChatUI() {
        return chatUI;
    }

    public InstantMessagingService getInstantMessaging() {
        return imService;
    }

    public LightLoginService getLoginService() {
        return loginService;
    }

    public Login getLogin() {
        // Needs loginService set, that is, between sendPresence and disconnect; both nulling it
        // and failing before it is assigned leave this call dereferencing null.
        return loginService.getLogin();
    }

    public AwarenessService getAwarenessService() {
        return awarenessService;
    }

    public LookupService getLookupService() {
        return lookupService;
    }

    public BLService getBuddyListService() {
        return buddyListService;
    }

    public String getKey() {
        return sessionKey;
    }

    public MessageSender getErrorResponder() {
        return responder;
    }

    public void loggedIn(LoginEvent le) {
        // Called on the Sametime thread; taking lock and calling notify wakes sendPresence, which
        // is blocked in lock.wait.
        synchronized (lock) {
            loggedIn = true;
            lock.notify();
        }
    }

    public void loggedOut(LoginEvent e) {
        synchronized (lock) {
            if (loginService != null) {
                // The listener is removed first so no further login events reach this object while
                // it is being torn down.
                loginService.removeLoginListener(this);
            }
            try {
                if (loggedIn) {
                    // getInstance may run the connector's initialize when it is not connected,
                    // which can block up to loginTimeout before the code is chosen: 104 when
                    // connected, 302 otherwise.
                    if (SametimeServerConnector.getInstance().isEnabled()) {
                        getErrorResponder().sendCode(104, "");
                    } else {
                        getErrorResponder().sendCode(302, "");
                    }
                }
            } catch (Exception exception) {
                // A failure to send the code is only logged, so disconnect and the notify below
                // still run.
                LogUtil.logMessage(4, exception.getMessage());
            }
            disconnect();
            loggedIn = false;
            lock.notify();
        }
    }

    public void imReceived(ImEvent e) {
        // Each incoming message is handed to its own receiver
        Im msg = e.getIm();
        new ImReceiver(this, msg);
    }

    /**
     * Changes the user's presence status
     */
    public void setFlag(String user, boolean value, String reason) throws ServerException {
        // value true sets status type 32 and false sets 96; the user and reason arguments are not
        // read.
        Login login = getLogin();
        if (login != null) {
            STUserStatus myStatus = login.getMyStatus();
            if (myStatus != null) {
                if (value) {
                    myStatus.setStatusType((short) 32);
                } else {
                    myStatus.setStatusType((short) 96);
                }
            }
            login.changeMyStatus(myStatus);
        }
    }

    /**
     * Passes a state change to the matching multi-chat, removing the
     * chat when it becomes inactive
     */
    public void sendListUpdate(String[] userName, String handle, boolean activeState, String reason) throws ServerException {
        if (meetingListener != null) {
            // The chat is found by handle; after an inactive state is delivered it is removed, so
            // later calls with that handle find nothing.
            SessionListener l = meetingListener.findChat(handle);
            if (l != null) {
                if (l instanceof SessionListener) {
                    ((SessionListener) l).onStateChange(activeState, reason);
                    if (!activeState) meetingListener.removeChat(l);
                }
            }
        }
    }

    /**
     * Looks up a buddy list entry and sends its details back
     */
    public void sendContactUpdate(String email, String id, String address, String buddyPrefix) throws ServerException {
        if (getBuddyHandler() != null) {
            // Reply codes: 0 with the found item's display name and id, 110 when no item matches
            // address and email, 100 when there is no buddy handler; the item is released only
            // after its fields have been sent.
            BaseSetting current = this.getBuddyHandler().findItem(address, email);
            if (current != null) {
                responder.sendEightFields(0, null, "", current.getDisplayName(), current.getId(), email, null, address);
                current.release();
            } else {
                responder.sendEightFields(110, null, "", "", "", email, null, address);
            }
        } else {
            responder.sendEightFields(100, null, "", "", "", email, null, address);
        }
    }

    /**
     * Adds a buddy list entry and sends its details back
     */
    public void sendUserDetails(String email, String handle, String id, String name, String msg) throws ServerException {
        if (getBuddyHandler() != null) {
            // getBuddyHandler has just created buddyHandler if it was null, so the field is usable
            // here; on success the new item's id is sent, otherwise the email fills that slot with
            // code 110.
            BaseSetting current = buddyHandler.addItem(name, msg, email);
            if (current != null) {
                responder.sendEightAlt(0, null, "", current.getId(), null, null, name, msg);
                current.release();
            } else {
                responder.sendEightAlt(110, null, "", email, null, null, name, msg);
            }
        } else {
            responder.sendEightAlt(100, null, "", email, null, null, name, msg);
        }
    }

    /**
     * Sends the buddy handler's count for the given handle
     */
    public void sendAck(String handle) throws ServerException {
        if (getBuddyHandler() != null) {
            // The count itself is sent as the code field; 300 is sent when no buddy handler
            // exists.
            int toRespond = buddyHandler.countUnread(handle);
            responder.sendFiveFields(toRespond, null, "", handle, handle);
        } else {
            responder.sendFiveFields(300, null, "", handle, handle);
        }
    }

    /**
     * Applies a privacy setting for the given user
     */
    public void setOption(String user, boolean flag) throws ServerException {
        if (getBuddyHandler() != null) {
            // Only results that are STUser get a privacy update; anything else, including null, is
            // ignored without a reply.
            STObject u = buddyHandler.resolveUser(user);
            if (u instanceof STUser) {
                PrivacyUpdater updater = new PrivacyUpdater(this, (STUser) u);
                updater.applyPrivacy(flag);
            }
        }
    }

    /**
     * Forwards an update to a multi-chat, creating the chat if needed
     */
    public void sendBroadcast(String[] handle, String userName, String iName, String message, String userName2) throws ServerException {
        if (meetingListener != null) {
            // The chat is looked up by the userName argument, not a handle; when none exists a
            // MultiChat named with getName() plus the formatted meeting suffix is created and
            // registered first, so later calls for that name find it.
            SessionListener l = meetingListener.findChat(userName);
            if (l == null) {
                l = new MultiChat(this, userName, getName() + LogUtil.formatKey("ST_S_MEETING"));
                meetingListener.addChat(l);
            }
            if (l != null) {
                l.onUpdate(userName2, message, handle);
            }
        }
    }

    /**
     * Reports whether the session is still logged in, disconnecting it if not
     */
    public void close() {
        // An active session whose login service still reports logged in gets an empty reply and is
        // kept; any other state sends 303 and disconnects. A ServerException from either send is
        // dropped.
        try {
            if (session != null && session.isActive()) {
                if (loginService != null && loginService.isLoggedIn()) {
                    responder.sendEmpty();
                    return;
                }
            }
            responder.sendCode(303, "");
            disconnect();
        } catch (ServerException e) {
        }

    }

    /**
     * Ends a multi-chat and removes it
     */
    public void sendRemoval(String[] handle, String userName, String from) throws ServerException {
        if (meetingListener != null) {
            // The buddy handler is flushed before the chat ends; the chat is ended and removed
            // only when a non-null from is given.
            getBuddyHandler().flush();
            SessionListener l = meetingListener.findChat(userName);
            if (l != null && from != null) {
                l.end(from);
                meetingListener.removeChat(l);
            }
        }
    }

    /**
     * Logs a user in
     */
    public void sendPresence(int type, String realm, String alias, String loginName, String password, String email, int presence, String rimPresenceString) throws ServerException {
        // A disabled service is refused with 103 before any Sametime session is created.
        if (!ImServices.serviceById(type).isEnabled()) {
            getErrorResponder().sendQuiet(103, "", loginName, null);
            disconnect();
            return;
        }

        RimPublicProperties props = RimPublicProperties.getInstance();

        // These static settings are reloaded on each login and therefore affect every open
        // session.
        mobileStatusEnabled = props.getBooleanProperty("improxy.mobile.status", true);
        sessionTimeout = props.getIntProperty("improxy.session.timeout", 20 * 60 * 1000); // Default to 20 minutes in milliseconds

        // lock is held for the whole login; lock.wait below releases it so the loggedIn callback
        // can enter and notify.
        synchronized (lock) {
            try {
                userName = loginName;
                session = new STSession(userName);
                session.loadAllComponents();
                session.start();
            } catch (DuplicateObjectException de) {
                LogUtil.logMessage(1, LogUtil.formatKey("ST_USER_ALREDY_LOGGED_IN"));
                responder.sendQuiet(104, null, loginName, null);
                disconnect();
                throw new ServerException(LogUtil.formatKey("ST_DUPLICATE_OBJECT"));
            }

            // Getting the server connection may itself run initialize and block up to
            // loginTimeout; without it the login is refused with 100.
            ServerAppService server = SametimeServerConnector.getInstance().getServerAppService();
            if (server == null) {
                getErrorResponder().sendQuiet(100, null, loginName, null);
                disconnect();
                return;
            }

            // Disconnect any other session with the same key
            if (ImServices.serviceById(type).hasSession(sessionKey)) {
                ImServices.currentService().getSession(sessionKey).sendText("");
            }

            // The listener is registered before loginByPassword so a fast loggedIn callback is not
            // missed.
            loginService = (LightLoginService) session.getCompApi("com.lotus.sametime.community.STBase");
            loginService.addLoginListener(this);
            loginService.loginByPassword(loginName,
                    password, server, null);
            try {
                // Waits at most loginTimeout (2000 ms by default); an earlier notify ends the
                // wait, and an interrupt is ignored. The outcome is judged by isLoggedIn, so a
                // timeout or an early wake without login falls through to code 102.
                lock.wait(SametimeServerConnector.loginTimeout);
            } catch (InterruptedException e1) {
            }

            if (loginService != null && loginService.isLoggedIn()) {
                try {
                    // The session is registered under its key before the services are wired, so a
                    // failure below still leaves it registered until disconnect removes it from
                    // the connector.
                    ImServices.currentService().addSession(sessionKey, this);

                    imService = (InstantMessagingService) session.getCompApi("com.lotus.sametime.im.ImComp");
                    imService.registerImType(1);
                    imService.addImServiceListener(this);

                    // Until this point meetingListener is null, so the multi-chat methods do
                    // nothing before login completes.
                    meetingListener = new MultiChatInvitationHandler(this);

                    lookupService = (LookupService) session.getCompApi("com.lotus.sametime.lookup.LookupComp");
                    awarenessService = (AwarenessService) session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");

                    buddyListService = (BLService) session.getCompApi("com.lotus.sametime.buddylist.BLComp");

                    chatUI = (ChatUI) session.getCompApi("com.lotus.sametime.chatui.ChatUIComp");

                    CommUI commUI = (CommUI) session.getCompApi("com.lotus.sametime.commui.CommUIComp");
                    if (commUI != null) {
                        // Every method body is empty, so error, admin and resolve requests raised
                        // by the comm UI have no effect.
                        commUI.setFactory(new CommUIFactory() {
                            public void showErrorMessage(STSession s, int i, String[] strings) {

                            }

                            public void showAdminMessage(STSession s, String message) {
                            }

                            public void openResolveDialog(STSession s, ResolveViewListener resolveViewListener, STUser[] stUsers, String resolveString) {

                            }
                        });
                    }

                    if (chatUI != null) {
                        // Every view and dialog method is empty, the dialog and listener getters
                        // return null, and the cascading direction is fixed at 0, so the chat UI
                        // never opens a window.
                        DefaultChatFactory dcf = new DefaultChatFactory(session) {
                            public void createView(ChatModel model, String text, boolean flag) {
                            }

                            public Dialog doInviteDialog(STSession stSession,
                                                         MeetingTypes types,
                                                         String title, String text,
                                                         STUser[] users, boolean flag,
                                                         InviteDialogListener listener) {
                                return null;
                            }

                            public void addUrlClickListener(UrlClickListener listener) {
                            }

                            public void addAddToListListener(AddToListListener listener)
                                    throws TooManyListenersException {
                            }

                            public void displayErrorMessage(STSession stSession, int code, boolean flag) {
                            }

                            public void closeAllWindows() {
                            }

                            public void removeUrlClickListener(UrlClickListener listener) {
                            }

                            public void showJoinDialog(STSession stSession, MeetingInfo info, STUser user,
                                                       String text, JoinMeetingListener listener) {
                            }

                            public void showMeetingInfoDialog(boolean flag) {
                            }

                            public void showMeetingInfoDialog(boolean flag, DialogListener listener) {
                            }

                            public void position(Window window) {
                            }

                            public AddToListListener getAddToListListener() {
                                return null;
                            }

                            public void removeAddToListListener(AddToListListener listener) {
                            }

                            public int getCascadingDirection() {
                                return 0;
                            }

                            public void setCascadingDirection(int direction) {
                            }
                        };

                        chatUI.setChatFactory(dcf);

                        // Beeping, blinking and bringing windows to front are all turned off.
                        chatUI.setBeepOnMessage(false);
                        chatUI.setBlinkOnMessage(false);
                        chatUI.setCascadingDirection(0);
                        chatUI.setToFrontOnMessage(false);

                        InvitationManager inviteMgr = ((ChatUIComp) chatUI).getInvitationManager();

                        // Meeting invitations from the chat UI go to the same handler that holds
                        // the multi-chats.
                        if (inviteMgr != null)
                            inviteMgr.setListener(meetingListener);
                    }

                    // getBuddyHandler returns the BuddyListManager it built, so this cast matches.
                    BuddyListManager b = (BuddyListManager) getBuddyHandler();

                    if (mobileStatusEnabled) {
                        STUserStatus status = loginService.getLogin().getMyStatus();
                        // Switch the user's status to the mobile status type
                        status.setStatusType((short) 544);
                        getLogin().changeMyStatus(status);
                    }

                    STUserInstance u = loginService.getLogin().getMyUserInstance();

                    if (b != null) {
                        // Code 0 with the user instance name is sent before the list; the Vector
                        // is copied into a ValueGroup array, so any other element type throws and
                        // ends in the 300 reply below.
                        Vector vv = b.listNames();
                        responder.sendQuiet(0, null, getName(), u.getName());

                        if (vv != null) {
                            ValueGroup[] v = (ValueGroup[])
                                    vv.toArray(new ValueGroup[vv.size()]);
                            // An empty list sends no array.
                            if (v.length > 0)
                                responder.sendArray("", v);
                        }
                    } else {
                        responder.sendQuiet(0, null, getName(), u.getName());
                    }
                } catch (Exception ee) {
                    responder.sendQuiet(300, null, loginName, null);
                    LogUtil.logMessage(4, ee.getMessage());
                    disconnect();
                }
            } else {
                // Reached on timeout or rejected password: 102 is sent and everything is released.
                responder.sendQuiet(102, null, loginName, null);
                disconnect();
            }
        }
    }

    /**
     * Logs a user out
     */
    public void sendText(String userName) throws ServerException {
        synchronized (lock) {
            // Logout is requested only when the login service still reports logged in; the session
            // is unloaded before logout, and the flag is cleared and disconnect run in every case.
            // The userName argument is not read.
            if (loginService != null && loginService.isLoggedIn()) {
                // Sends a single logout request for this session
                session.unloadSession();
                loginService.logout();
            }
            loggedIn = false;
            disconnect();
        }
    }

    /**
     * Sends a single Sametime instant message to a recipient
     */
    public void sendSearchResults(String userName, String body, String recipient, String type, String to) throws ServerException {
        if (getBuddyHandler() != null) {
            // Only an STUser recipient gets a message; the log shows body with the recipient name,
            // or userName when body is null, while the text actually sent is the to argument.
            STObject object = buddyHandler.resolveUser(recipient);
            if (object instanceof STUser) {
                LogUtil.logEvent(getKey(), LogUtil.formatKey("ST_SEND_SINGLE_CHAT"), (body == null ? userName : body + "  --> " + object.getName()));

                new ImMessageSender(imService).sendText((STUser) object, to);
            }
        }
    }

    /**
     * Sends text to a multi-chat
     */
    public void sendGroupMessage(String sender, String sub, String[] users, String handle, String text) throws ServerException {
        if (meetingListener != null) {
            SessionListener l = meetingListener.findChat(handle);
            if (l != null) {
                l.sendText(text);
            }
        }
    }

    /**
     * Sends the buddy handler's count for a user, optionally within a folder
     */
    public void sendFolderUpdate(String userName, String sub, String userName2) throws ServerException {
        if (getBuddyHandler() != null) {
            int result;

            // sub takes precedence over userName2: with sub "A" and userName2 "B" the count is by
            // owner "A"; with both null, countDeleted is used instead.
            if (sub != null) result = buddyHandler.countByOwner(sub, userName);
            else if (userName2 != null) result = buddyHandler.countByOwner(userName2, userName);
            else result = buddyHandler.countDeleted(userName);

            responder.sendSix(result, null, "", userName, null, userName2);
        } else {
            responder.sendSix(300, null, "", userName, null, userName2);
        }
    }

    /**
     * Sends the buddy handler's read count for a user
     */
    public void sendMessage(String messageID, String userName) throws ServerException {
        if (getBuddyHandler() != null) {
            // The count is sent as the code field, or 300 when no buddy handler exists.
            int toRespond = buddyHandler.countRead(userName);
            responder.sendVariant(toRespond, null, "", null, userName);
        } else {
            responder.sendVariant(300, null, "", null, userName);
        }
    }

    /**
     * Sends the buddy handler's read count for a handle and message
     */
    public void sendConversationUpdate(String handle, String message) throws ServerException {
        if (getBuddyHandler() != null) {
            // Same reply pattern: the folder read count as the code, or 300 without a buddy
            // handler.
            int toRespond = buddyHandler.countReadInFolder(handle, message);
            responder.sendQuad(toRespond, null, handle, message);
        } else {
            responder.sendQuad(300, null, handle, message);
        }
    }

    /**
     * Checks the buddy list for a particular buddy
     */
    public void sendInvite(String text, String userName, String handle) throws ServerException {
        if (getBuddyHandler() != null) {
            // The count for the user in that folder is sent as the code; text is not read.
            int toRespond = buddyHandler.countInFolder(userName, handle);
            responder.sendSixAlt(toRespond, null, "", null, userName, handle);
        } else {
            responder.sendSixAlt(300, null, "", null, userName, handle);
        }
    }

    /**
     * Switches the presence state of the user
     */
    public void sendNotification(boolean presence, int type, String rimPresenceTypeString) throws ServerException {
        Login login = getLogin();

        if (login != null) {
            STUserStatus myStatus = login.getMyStatus();
            // For type 2 with a non-null string, the current status is replaced by a new
            // STUserStatus of type 96 carrying that string; with null only the type of the current
            // status changes. Any type outside 0 to 3, such as 7 or -1, takes the default branch
            // with 512, and type 0 ignores the string.
            switch (type) {
                case 0:
                    myStatus.setStatusType((short) 0);
                    break;
                case 1:
                    if (rimPresenceTypeString != null) {
                        myStatus = new STUserStatus((short) 544, 0, rimPresenceTypeString);
                    } else {
                        myStatus.setStatusType((short) 544);
                    }
                    break;
                case 2:
                    if (rimPresenceTypeString != null) {
                        myStatus = new STUserStatus((short) 96, 0, rimPresenceTypeString);
                    } else {
                        myStatus.setStatusType((short) 96);
                    }
                    break;
                case 3:
                    if (rimPresenceTypeString != null) {
                        myStatus = new STUserStatus((short) 128, 0, rimPresenceTypeString);
                    } else {
                        myStatus.setStatusType((short) 128);
                    }
                    break;
                default:
                    if (rimPresenceTypeString != null) {
                        myStatus = new STUserStatus((short) 512, 0, rimPresenceTypeString);
                    } else {
                        myStatus.setStatusType((short) 512);
                    }
                    break;
            }

            login.changeMyStatus(myStatus);
            // The logged flag is the literal true, and presence is only written to the log; it
            // does not affect the status.
            if (rimPresenceTypeString == null) {
                LogUtil.logMessage(4, LogUtil.formatKey("ST_PRESENCE_1") + presence + LogUtil.formatKey("ST_PRESENCE_2") + true + LogUtil.formatKey("ST_PRESENCE_3") + type);
            } else {
                LogUtil.logMessage(4, LogUtil.formatKey("ST_PRESENCE_1") + presence + LogUtil.formatKey("ST_PRESENCE_2") + true + LogUtil.formatKey("ST_PRESENCE_3") + type + LogUtil.formatKey("ST_PRESENCE_4") + rimPresenceTypeString);
            }
        } else {
            // Reached only when getLogin returns null.
            throw new ServerException();
        }
    }

    /**
     * Notifies the multi-chat named by the destination, or, without a
     * destination, sends an empty notice to a single user
     */
    public void sendPrivacyUpdate(String id, boolean flag, String destination) throws ServerException {
        // A null or empty destination sends empty data to a single resolved user; otherwise the
        // named multi-chat is told the flag, and flag is unused in the single-user case.
        if (destination == null || destination.length() <= 0) {
            if (getBuddyHandler() != null) {
                STObject object = buddyHandler.resolveUser(id);
                if (object instanceof STUser) {
                    STUser u = (STUser) object;
                    ImMessageSender m = new ImMessageSender(imService);
                    m.sendData(u, "");
                }
            }
        } else if (meetingListener != null) {
            SessionListener l = meetingListener.findChat(destination);
            if (l != null) {
                l.notifyState(flag);
            }
        }
    }

    public void disconnect() {
        // Removal from the connector comes first; each later resource is null-checked and then
        // nulled, so a repeat call only removes the key again and logs. getInstance may block in
        // initialize when the connector is not connected.
        SametimeServerConnector.getInstance().removeSession(sessionKey);

        if (imService != null) {
            imService.removeImServiceListener(this);
            imService = null;
        }

        if (meetingListener != null) {
            meetingListener.close();
            meetingListener = null;
        }


        // The buddy list is flushed before it is disposed, and both fields are released only when
        // both are non-null.
        if (buddyHandler != null && buddyListService != null) {
            buddyHandler.flush();
            buddyHandler.dispose();
            buddyHandler = null;
            buddyListService = null;
        }

        if (loginService != null) {
            loginService.removeLoginListener(this);
            loginService = null;
        }

        lookupService = null;
        awarenessService = null;

        // The session is stopped before being unloaded.
        if (session != null) {
            session.stop();
            session.unloadSession();
            session = null;
        }

        // ownerId is the inherited owner identifier logged with the session key.
        LogUtil.logEvent(sessionKey, LogUtil.formatKey("ST_IM_FINISHED"), ownerId);
    }

    @Override
    public boolean isAvailable() {
        // Always true, whether or not the user is logged in.
        return true;
    }

    @Override
    public STUser getUser() {
        // Needs a login service, so this is only usable between sendPresence and disconnect.
        return getLogin().getMyUserInstance();
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

}
