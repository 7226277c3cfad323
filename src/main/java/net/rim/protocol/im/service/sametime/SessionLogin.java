package net.rim.protocol.im.service.sametime;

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
import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.BuddyList;
import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.service.NWayChat;
import net.rim.protocol.im.service.sametime.imlisteners.BlockingListener;
import net.rim.protocol.im.service.sametime.imlisteners.NWayChatListener;
import net.rim.protocol.im.service.sametime.imlisteners.ReceiveImListener;
import net.rim.protocol.im.service.sametime.imlisteners.SendImListener;
import net.rim.protocol.im.thread.IMPacketProcessor;

/**
 * Instances of this class listen for login/logout events in the Lotus Sametime community, then execute actions in that 
 * Lotus Sametime instance on behalf of one device user. Most actions require the user to be logged in:
 * <p>
 * Community operations:<br>
 *  - log in
 *  - log out
 *  - send the contact list
 * </p>
 * <p>
 * Contact list operations:
 *  - add, move, remove and rename contacts
 *  - add, remove and rename groups
 *  - block contacts
 * </p>
 * <p>
 * Presence indications:
 *  - set presence indication
 * </p>
 * <p>
 * Chat operations:
 *  - send messages and typing notifications to a single user or to an N-way chat
 *  - invite participants, accept invitations, leave conversations
 *  - receive instant messages
 * </p>
 */

public class SessionLogin extends SametimeUser implements LoginListener, ImServiceListener, IMSessionCallback   {

    // -- Attributes -----------------------------------------------------------------------------------------------

    /**
     * Log in ID of the Sametime user
     */
    protected String loginId;

    /**
     * Mobile ID of the IM user
     */
    protected String deviceIdentificationString;

    /**
     * Collects all information on buddies of this user
     */
    protected BuddyListImpl buddyList;

    /**
     * Listener for events sent by the server, typically forwarded to the RIM server / IM user of this user
     */
    protected IMServerListener serverListener;

    /**
     * Collects all information on N-Way chats the user is involved in
     */
    protected NWayChatListener chatListener;

    /**
     * The main Sametime API component handling the Sametime session of this network
     */
    protected STSession session;

    /**
     * For logging in and out
     */
    protected LightLoginService userLoginService;

    /**
     * Sametime chat UI component
     */
    protected ChatUI chatUI;

    /**
     * For instant messaging 
     */
    protected InstantMessagingService messagingService;

    /**
     * For contact lists
     */
    protected LookupService lookupService;

    /**
     * For awareness of contacts
     */
    protected AwarenessService awarenessService;

    /**
     * For maintaining the contact list of this user
     */
    protected BLService buddyListService;

    /**
     * True, if this user has successfully logged into the Sametime server
     */
    protected boolean loggedIn = false;

    // Used to sync logging in 
    protected Object login_lock = new Object();

    /**
     * Time of the last device access, in milliseconds of System.currentTimeMillis(). It stays 0
     * until setLastDeviceAccess is called, so isTimedOut reports true for a fresh instance.
     */
    protected long lastDeviceAccess;
    /**
     * Shared by all instances and reread from "improxy.mobile.status" on every login request
     * (default true). When true, a successful login sets this user's own status type to 544.
     */
    private static boolean mobileShow = false;
    
    /**
     * Idle timeout in milliseconds, shared by all instances. The default is 1000*60*20 = 1,200,000
     * ms (20 minutes). Every onLoginRequest overwrites it from "improxy.session.timeout", which
     * changes the timeout for every session.
     */
    private static long deltams = 1000*60*20;

    /**
     * Constructor
     * @param serverName the server name handed to the server listener
     * @param deviceIdentificationString the ID of the device
     * @param iPP the packet processor handed to the server listener
     */
    public SessionLogin(String serverName, String deviceIdentificationString, IMPacketProcessor iPP) {
        // This must be assigned before the next line, which hands it to the server listener.
        this.deviceIdentificationString = deviceIdentificationString;
        this.serverListener = new SessionStatusListener(serverName, this.deviceIdentificationString, iPP);
    }

    // -- Public methods (primarily needed by SametimeService) ---------------------------------------------
    /**
     * Checks if this user has logged in. 
     * @return boolean flag, true if the user has logged in, false otherwise
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }
    /**
     * True only when strictly more than deltams has passed since the last device access. Example:
     * with deltams 1,200,000 and last access at 1,000,000, a time of 2,200,000 is not timed out,
     * but 2,200,001 is.
     */
    public synchronized boolean isTimedOut(){
        long cur = System.currentTimeMillis();
        if(cur - this.lastDeviceAccess > deltams){
            return true;
        }
        return false;
    }
    public STSession getSession(){
        return session;
    }
    /**
     * Gets this user's buddy list. One buddy list is maintained in Lotus Sametime for each SessionLogin instance.
     * @return BuddyList the buddy list of this SessionLogin instance
     */
    public synchronized BuddyList getBuddyList() {
        // Built lazily with whatever buddyListService holds at the first call. cleanup resets
        // buddyList, so the next call builds a new list. Because of this, the method never returns
        // null.
        if (buddyList == null) {
            buddyList = new BuddyListImpl(this, buddyListService);
        }
        return buddyList;
    }

    /**
     * Gets this user's ChatUI object. One Sametime ChatUI object is maintained in Lotus Sametime for each SessionLogin 
     * instance.
     * @return ChatUI the ChatUI of this SessionLogin instance
     */
    public ChatUI getChatUI() {
        return chatUI;
    }

    /**
     * Gets the messaging service of this user
     * @return InstantMessagingService the messaging service of this user
     */
    public InstantMessagingService getMessagingService() {
        return messagingService;
    }

    /**
     * Gets the session's UserLoginService
     * @return LightLoginService the session's UserLoginService
     */
    public LightLoginService getUserLoginService() {
        return userLoginService;
    }

    /**
     * Gets the Login of this user
     * @return Login the Login of this user
     */
    public Login getLogin() {
        // userLoginService is null before login and after cleanup, so this may only be called
        // while a login service is set.
        return userLoginService.getLogin();
    }

    /**
     * Gets the Sametime AwarenessService
     * @return AwarenessService the Sametime AwarenessService
     */
    public AwarenessService getAwarenessService() {
        return awarenessService;
    }

    /**
     * Gets the LookupService of this SessionLogin instance
     * @return LookupService the Sametime lookupService of this SessionLogin instance
     */
    public LookupService getLookupService() {
        return lookupService;
    }

    /**
     * Gets the BuddyListService of this SessionLogin instance
     * @return BuddyListService the Sametime BuddyListService of this SessionLogin instance
     */
    public BLService getBuddyListService() {
        return buddyListService;
    }

    /**
     * Retrieves this user's device ID, i.e. the ID that uniquely identifies a device
     * @return String the device ID
     */
    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    /**
     * Gets the packet listener for sending event results back to RIM server
     * @return IMServerListener the packet listener
     */
    public IMServerListener getServerListener() {
        return serverListener; 
    }

    // -- Methods from LoginListener --------------------------------------------------------------------

    /**
     * Called when the server has notified that a user has logged into Sametime. This should be the currently 
     * logged in user only.
     * @param loginEvent login parameters of the Sametime user
     */
    public void loggedIn(LoginEvent loginEvent) {

        // This runs on a Sametime thread. It can take login_lock only while onLoginRequest is
        // inside wait(), so the notify cannot be lost before the wait starts.
        synchronized (login_lock) {
            loggedIn = true;            
            // Notify onLoginRequest to continue its work after login.
            login_lock.notify();
        }
    }

    /**
     * Called when the server has notified that a user has logged out of Sametime. This should be the currently 
     * logged in user only.
     * @param loginEvent login parameters of the Sametime user
     */
    public void loggedOut(LoginEvent loginEvent) {
        // The listener is removed first so that no further login events arrive for a session that
        // is being torn down.
        synchronized (login_lock) {

            // Stop receiving login events for this session
            if (userLoginService != null) {
                userLoginService.removeLoginListener(this);                
            }

            try {
                // Only a session that actually reached loggedIn reports a logout to the device.
                // The code sent depends on whether the shared SametimeService is still logged in.
                if (loggedIn) {
                    if(SametimeService.getInstance().isLoggedIn()){
                        getServerListener().onServerLogout(104, "");
                    }else{
                        getServerListener().onServerLogout(302, "");                    
                    }
                }
            }
            catch (Exception iee) {
                // A failure while reporting is only logged, so cleanup and the flag reset below
                // still run.
                IMLogger.log(4,iee.getMessage());
            }
            // cleanup runs before the flag reset and the notify, so a woken onLoginRequest finds
            // userLoginService already cleared.
            cleanup();

            loggedIn = false;

            // Wake up anyone waiting on the login lock.
            login_lock.notify();
        }
    }

    // -- Methods from ImServiceListener interface --------------------------------------------------
  
    /**
     * Called when an instant message arrives. See ImServiceListener for more info.
     * @param imEvent the instant message details
     */
    public void imReceived(ImEvent imEvent) {
        Im im = imEvent.getIm();
        // The ReceiveImListener constructor does the handling; no reference to it is kept.
        new ReceiveImListener(this, im);
    }


    // -- IMSession Methods ------------------------------------------------------------------
  
    public void onAcceptContactResponse(String userID, boolean authorised,
            String reason) throws ServerException {
        
        // Sets this user's own status type depending on whether the contact was authorised.
        // changeMyStatus is called even when getMyStatus returned null.
        Login meLogin = getLogin();
        if (meLogin != null) {
            STUserStatus ss = meLogin.getMyStatus();
            if (ss != null) {
                if (authorised) {
                    ss.setStatusType((short) 32);
                } else {
                    ss.setStatusType((short) 96);
                }
            }
            meLogin.changeMyStatus(ss);
        }
    }

    public void onAcceptInvitationResponse(String[] arrInvitedUsers,
            String chatId, boolean accepted, String reason) throws ServerException {     
        if (chatListener != null) {
            NWayChat chat = chatListener.getNWayChat(chatId);
            if ((chat != null)  && (chat instanceof NWayChat)) {
                chat.acceptInvitation(accepted, reason);            
                // A declined invitation removes the chat, so later lookups by chatId find nothing.
                if (!accepted) {
                    chatListener.removeChat(chat);
                }
            }
        }
    }

    /**
     * Response codes sent: 0 with the contact's name and id on success, 110 when addContact
     * returns null, and 100 when there is no buddy list.
     */
    public void onAddContactRequest(String userId, String userName,
            String groupName, String groupId) throws ServerException {

        if (getBuddyList() != null) {
            ContactBase cb = getBuddyList().addContact(groupName, userId);
            if (cb != null) {
                serverListener.onAddContactResponse(0, null, "", cb.getname(), cb.getid(), userId, null, groupName);
                // The contact's status is sent only after the response that introduces the contact
                // to the device.
                cb.updateCurrentStatus();
            } else {
                serverListener.onAddContactResponse(110, null, "", "", "", userId, null, groupName); 
            }
        } else {
            serverListener.onAddContactResponse(100, null, "", "", "", userId, null, groupName); 
        }
    }

    public void onMoveContactRequest(String systemMsg, String contactId,
            String contactName, String oldGroupName, String newGroupName) throws ServerException {

        if (getBuddyList() != null) {
            // systemMsg identifies the contact to move. On failure it is echoed back in the
            // contact field of the response.
            ContactBase cb = buddyList.moveContact(oldGroupName, newGroupName, systemMsg);
            if (cb != null) {
                serverListener.onMoveContactResponse(0, null, "", cb.getid(), null, null, oldGroupName, newGroupName);
                cb.updateCurrentStatus();
            } else {
                serverListener.onMoveContactResponse(110, null, "", systemMsg, null, null, oldGroupName, newGroupName); 
            }
        } else {
            serverListener.onMoveContactResponse(100, null, "", systemMsg, null, null, oldGroupName, newGroupName); 
        }
    }
    
    public void onAddGroupRequest(String groupName) throws ServerException {
        
        if (getBuddyList() != null) {
            // The int returned by addGroup is passed through unchanged as the response code. 300
            // is sent when there is no buddy list.
            int addGroupName = buddyList.addGroup(groupName);
            serverListener.onAddGroupResponse(addGroupName, null, "", groupName, groupName);
        } else {
            serverListener.onAddGroupResponse(300, null, "", groupName, groupName);
        }
    }

    public void onBlockContactRequest(String userId, boolean blocked) throws ServerException {

        if (getBuddyList() != null) {
            // Blocking applies only when the ID resolves to an STUser. Otherwise nothing is
            // changed and no response is sent.
            STObject stObject = buddyList.resolve(userId);
            if (stObject instanceof STUser) {
                BlockingListener blockingListener = new BlockingListener(this, (STUser)stObject);
                blockingListener.changePrivacy(blocked);         
            }
        }
    }

    public void onInviteParticipantRequest(String[] arrInvitedUsers,
            String chatId,
            String welcomeMsg,
            String groupName,
            String lwimsChatId) throws ServerException {

        if (chatListener != null) {
            NWayChat chat = chatListener.getNWayChat(chatId);
            if (chat == null) {            
                // An unknown chatId starts a new chat named after this user plus a resource
                // suffix. It is registered before the invite so that later events can find it by
                // chatId.
                chat = new NWayChatImpl(this, chatId, getname() + IMLogger.getResource("ST_S_MEETING" ) );
                chatListener.addChat(chat);
            }            
            if (chat != null) {
                chat.invite(lwimsChatId, groupName, arrInvitedUsers);
            }        
        }
    }

    /**
     * A keep-alive is sent only while the session is active and the login service is logged in.
     * Otherwise logout 303 is reported and the session is torn down. A ServerException from the
     * listener is dropped.
     */
    public void onKeepAlive() {
         try {
             if ((session != null) && (session.isActive()) && (userLoginService != null) && (userLoginService.isLoggedIn())) {
                serverListener.onServerKeepAlive();
             } else {
                serverListener.onServerLogout(303, "");
                cleanup();
             }
         } catch (ServerException e) {
         }
    }

    public void onLeaveConversation(String[] arrInvitedUsers, String chatId, String userIq) throws ServerException {
        
        if (chatListener != null) {
            
            // Clear the buddy list
            getBuddyList().clear();
            NWayChat chat = chatListener.getNWayChat(chatId);
            // The chat is left and removed only when it exists and userIq is given.
            if ((chat != null)  && (userIq != null)) {
                chat.leave(userIq);
                chatListener.removeChat(chat);
            }
        }
    }

    /**
     * When checkMaxSessionsReached returns false, the request is rejected with 103 before any
     * Sametime object is created.
     */
    public void onLoginRequest(int clientId, String serverUsername, String userName,
            String userId, String password, String groupName, int ireconnect,
            String serverName)throws ServerException {        

         // First check to see if the max sessions has been reached for this IMService instance
        if (IMServiceFactory.getService(clientId).checkMaxSessionsReached() == false) {
            getServerListener().onLoginResponse(103,"",userId,null);
            cleanup();
            return;
        }

        // These properties are reread on every login and stored in statics, so they apply to all
        // sessions from this point on.
        RimPublicProperties pp = RimPublicProperties.getInstance();
        mobileShow = pp.getBooleanProperty("improxy.mobile.status", true);
        deltams = pp.getIntProperty("improxy.session.timeout", 1000*60*20);
        // The lock is held from session creation through the wait. This keeps loggedIn/loggedOut
        // from running between loginByPassword and wait().
        synchronized (login_lock) {

            try {
                this.loginId = userId;
                // The STSession is named by userId. A second live session with the same name
                // raises DuplicateObjectException, which is answered with 104 and then rethrown.
                session = new STSession(userId);
                session.loadAllComponents();
                session.start();
            } catch (DuplicateObjectException doe) {
                IMLogger.log(1, IMLogger.getResource("ST_USER_ALREDY_LOGGED_IN"));
                serverListener.onLoginResponse(104, null, userId, null);
                cleanup();
                throw new ServerException(IMLogger.getResource("ST_DUPLICATE_OBJECT"));
            }

            // The shared server application service is needed to log in
            ServerAppService appService = SametimeService.getInstance().getAppService();
            // Without the shared application service no login is possible, so the request is
            // answered with 100.
            if (appService == null){
                getServerListener().onLoginResponse(100,null,userId,null);
                cleanup();
                return;
            }

            // Log out any existing session of this device.
            if(IMServiceFactory.getService(clientId).containsSession(deviceIdentificationString))
                IMServiceFactory.getService().getSession(deviceIdentificationString).onLogout("");     

            userLoginService = (LightLoginService)session.getCompApi("com.lotus.sametime.community.STBase");
            // The listener must be registered before loginByPassword, or the loggedIn event could
            // be missed.
            userLoginService.addLoginListener(this);

            // Start login process. Wait for the Community to send loggedIn().
            userLoginService.loginByPassword(userId, password, appService, null);

            // Wait for loggedIn event to arrive.
            try {
                // wait() releases login_lock until loggedIn/loggedOut notifies or WAIT_TIMEOUT
                // passes. An interrupt is ignored, because the outcome is decided by isLoggedIn()
                // below, not by why the wait ended.
                login_lock.wait(SametimeService.WAIT_TIMEOUT);
            } catch (InterruptedException e) {
            }

            // Did the login succeed?
            if (userLoginService != null && userLoginService.isLoggedIn()) {
                // The session is registered with the service only after the login is confirmed.
                // Any exception from here on is answered with 300 and cleanup.
                try { 
                    // Register this session with the service.
                    IMServiceFactory.getService().addSession(deviceIdentificationString, this);

                    // Instant Messaging
                    messagingService = (InstantMessagingService)session.getCompApi("com.lotus.sametime.im.ImComp");
                    // IM type 1 is registered before the listener is added.
                    messagingService.registerImType(1);
                    messagingService.addImServiceListener(this);

                    // Chat - N way
                    chatListener = new NWayChatListener(this);

                    lookupService = (LookupService)session.getCompApi("com.lotus.sametime.lookup.LookupComp");
                    awarenessService = (AwarenessService)session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
                    buddyListService = (BLService)session.getCompApi("com.lotus.sametime.buddylist.BLComp");

                    // Set up the UI components
                    chatUI = (ChatUI)session.getCompApi("com.lotus.sametime.chatui.ChatUIComp");
                    CommUI commUI = (CommUI)session.getCompApi("com.lotus.sametime.commui.CommUIComp");
                    if (commUI != null) {
                        // The session runs with no display, so the factories replace every dialog
                        // and window with no-ops.
                        commUI.setFactory(new SessionCommUIFactory());
                    }
                    if (chatUI != null) {
                        chatUI.setChatFactory( new SessionUIFactory(session));
                        chatUI.setBeepOnMessage(false);
                        chatUI.setBlinkOnMessage(false);
                        chatUI.setCascadingDirection(0);
                        chatUI.setToFrontOnMessage(false);

                        // Overwrite the invitationlistener of the chatui
                        InvitationManager invtMgr = ((ChatUIComp)chatUI).getInvitationManager();
                        // Invitations are routed to chatListener instead of the chat UI, so N-way
                        // invitations reach this session.
                        if ( invtMgr != null ) {
                            invtMgr.setListener(chatListener);
                        }
                    }
            
                    // Build our contacts list 
                    BuddyListImpl rtl = (BuddyListImpl) getBuddyList();
                    // When mobileShow is set, the own status type is set to 544 right after login.
                    if (mobileShow) { 
                        STUserStatus ss = userLoginService.getLogin().getMyStatus();
                        ss.setStatusType((short) 544);
                        getLogin().changeMyStatus(ss);
                    }
                                      
                    // LOGIN SUCCESSFUL ....
                    STUserInstance userInstance = userLoginService.getLogin().getMyUserInstance();
                             
                    // Take all the BLItems at once
                    if (rtl != null) {
                        // The groups are read before the login response is sent, so a failure here
                        // still yields 300 instead of a success.
                        Vector vGroups = rtl.getGroups();

                        // The login response goes out before the contact list update.
                        serverListener.onLoginResponse(0,null,getname(),userInstance.getName());
                    
                        if (vGroups!= null) {
                            // An empty group list sends no contact list update at all.
                            GroupBase[] groupBaseArray = (GroupBase[])vGroups.toArray(new GroupBase[vGroups.size()]);
                            if (groupBaseArray.length > 0) {
                                serverListener.onContactListUpdate("",groupBaseArray);
                            } 
                        }
                    } else {
                        serverListener.onLoginResponse(0,null,getname(),userInstance.getName());
                    }                    
                    
                } catch (Exception e) {
                    // The Sametime login succeeded, but the setup failed, so the device gets 300
                    // and the session is removed.
                    serverListener.onLoginResponse(300, null, userId, null);
                    IMLogger.log(4,e.getMessage());
                    cleanup();
                }
            } else {
                // The wait ended without a confirmed login, from a timeout or a rejection, so the
                // device gets 102.
                serverListener.onLoginResponse(102,null,userId,null);
                cleanup();
            }
        }
    }
  
    /**
     * The session is unloaded and logged out only if still logged in. The flag reset and cleanup
     * always run.
     */
    public void onLogout(String systemMsg) throws ServerException {

        synchronized (login_lock) {

            // Unload the session and log out if still logged in
            if (userLoginService != null && userLoginService.isLoggedIn()) {
                session.unloadSession();   
                userLoginService.logout();
            }
            loggedIn = false;
            cleanup();
        }
    }
              
    /**
     * Called when a message has been explicitly sent to a single user
     * @param userId the sender's ID
     * @param userDisplayName the sender's display name
     * @param destUserId the destination user's ID that the user is trying to send to
     * @param recipientDisplayName the destination user's display name
     * @param message the message itself
     */
    public void onMessage(String userId, String userDisplayName, String destUserId, String recipientDisplayName, String message) throws ServerException {
        // The recipient is resolved through the buddy list. IDs that do not resolve to an STUser
        // are dropped without a response.
        if (getBuddyList() == null) return;
        // Resolve the recipient
        STObject to = buddyList.resolve(destUserId);
        if (to instanceof STUser) {
            // The log shows the sender ID alone when there is no display name; otherwise it shows
            // the display name and the resolved recipient name.
            IMLogger.log(getDeviceIdentificationString(), IMLogger.getResource( "ST_SEND_SINGLE_CHAT" ), (userDisplayName == null ? userId:(userDisplayName + "  --> " + to.getName())));
            SendImListener sendImListener = new SendImListener(messagingService);
            sendImListener.sendMessage((STUser) to, message);
        }
    }

    /**
     * Called when a new multi user chat message has arrived.
     * @param senderId the sender's ID
     * @param senderDisplayName the sender's display name
     * @param destUserIds the destination user IDs that they're trying to send to
     * @param chatId the ID of the chat to where the message should be sent
     * @param message the message itself
     */
    public void onMultiMessage(String senderId, String senderDisplayName, String[] destUserIds, String chatId, String message) throws ServerException {
        if (chatListener != null) {
            NWayChat chat = chatListener.getNWayChat(chatId);
            if (chat != null) {
                // Unknown chat IDs are dropped silently.
                chat.sendMessage(message);
            }
        }
    }

    public void onRemoveContactRequest(String userId,
            String userName, String groupName) throws ServerException {   
        if (getBuddyList() != null) {            
            int iReturn;
            // The removeContact overload is chosen in order: userName first, then groupName, then
            // the ID alone.
            if (userName != null) {
                iReturn = buddyList.removeContact(userName,userId);
            } else if (groupName != null) {
                iReturn = buddyList.removeContact(groupName,userId);
            } else {
                iReturn = buddyList.removeContact(userId);
            }
            serverListener.onRemoveContactResponse(iReturn,null,"",userId, null, groupName);
        } else {
            serverListener.onRemoveContactResponse(300,null,"",userId, null, groupName);            
        }
    }

    public void onRemoveGroupRequest(String userId, String groupName) throws ServerException {
        if (getBuddyList() != null) {
            int iReturn = buddyList.removeGroup(groupName);
            serverListener.onRemoveGroupResponse(iReturn,null,"",null,groupName);
        } else {
            serverListener.onRemoveGroupResponse(300,null,"", null, groupName);
        }
    }

    public void onRenameContactRequest(String userId, String newUserName) throws ServerException {
        if (getBuddyList() != null) {
            int iReturn = buddyList.updateContact(userId, newUserName);
            serverListener.onRenameContactResponse(iReturn, null, userId, newUserName);
        } else {
            serverListener.onRenameContactResponse(300, null, userId, newUserName);
        }
    }

    public void onRenameGroupRequest(String groupName, String displayName, String newGroupName) throws ServerException {
        if (getBuddyList() != null) {
            // The group is found by displayName.
            int iReturn = buddyList.renameGroup(displayName, newGroupName);
            serverListener.onRenameGroupResponse(iReturn, null, "", null, displayName, newGroupName );
        } else {
            serverListener.onRenameGroupResponse(300, null, "", null, displayName, newGroupName);
        }
    }

    public void onSetPresence(boolean sendPayloadFlag, int presenceType,
            String payload) throws ServerException {
        
        Login meLogin = getLogin();
        if (meLogin != null) {
            STUserStatus ss = meLogin.getMyStatus();
              
            // presenceType 0 to 3 map to status types 0, 544, 96 and 128. Any other value maps to
            // 512. Type 0 always keeps the existing status object and ignores the payload.
            switch (presenceType) {
                case 0:
                    ss.setStatusType( (short) 0 );
                    break;
                case 1:
                    // With a payload, a new status object carries it as its description. Without
                    // one, only the type of the current status is changed.
                    if (payload != null) { ss = new STUserStatus((short) 544, 0, payload); }
                    else ss.setStatusType( (short) 544 );
                    break;
                case 2:
                    if (payload != null) { ss = new STUserStatus((short) 96, 0, payload); }
                    else ss.setStatusType( (short) 96 );
                    break;
                 case 3:
                     if (payload != null) { ss = new STUserStatus((short) 128, 0, payload);}
                     else ss.setStatusType( (short) 128 );
                     break;
                 default:
                     if (payload != null) { ss = new STUserStatus((short) 512, 0, payload); }
                     else ss.setStatusType( (short) 512 );
                     break;
            }
            meLogin.changeMyStatus(ss);
            if (payload == null) {
                IMLogger.log(4, IMLogger.getResource("ST_PRESENCE_1") +  sendPayloadFlag  + IMLogger.getResource("ST_PRESENCE_2") + true + IMLogger.getResource("ST_PRESENCE_3") + presenceType);
            } else {
                IMLogger.log(4, IMLogger.getResource("ST_PRESENCE_1") +  sendPayloadFlag  + IMLogger.getResource("ST_PRESENCE_2") + true + IMLogger.getResource("ST_PRESENCE_3") +  presenceType + IMLogger.getResource("ST_PRESENCE_4") + payload);
            }

        } else { throw new ServerException(); }
    }

    /**
     * A non-empty groupName selects an N-way chat keyed by that name. Otherwise systemMsg is
     * resolved as the user ID for a one-to-one typing notice.
     */
    public void onTyping(String systemMsg, boolean sendTypeFlag,
            String groupName) throws ServerException {
        
        if ( (groupName != null) && (groupName.length() > 0) ) {            
            if (chatListener != null) {
                NWayChat chat = chatListener.getNWayChat(groupName);
                if (chat != null) {
                   chat.sendTyping(sendTypeFlag);
                }
            }
        } else if (getBuddyList() != null) {
            STObject to = buddyList.resolve(systemMsg);
            if (to instanceof STUser) {
                SendImListener sendImListener = new SendImListener(messagingService);
                sendImListener.sendTyping((STUser) to, "");
            }
        }
    }

    /**
     * Performs all the necessary steps for deregistering this SessionLogin instance after logging out. Removes all listeners in the
     * Lotus Sametime server for the events they listen to. Sets all Lotus Sametime API objects to null.
     */
    protected void cleanup() {
        // The session is dropped from the service registry first. Every step below checks its
        // field for null and then clears it, so a repeated call only repeats the deregistration
        // and the log line.
        SametimeService.getInstance().removeSession(deviceIdentificationString);    

        // Remove message listener
        if (messagingService != null) {
            messagingService.removeImServiceListener(this);
            messagingService = null;
        }
        if (chatListener != null) {
            chatListener.cleanup();
            chatListener = null;
        }
        // The list is closed only when the buddy list service is also set. Otherwise both fields
        // keep their values.
        if (buddyList != null && buddyListService != null) {
            buddyList.clear();
            buddyList.close();
            buddyList = null;
            buddyListService = null;
        }
        if (userLoginService != null) {
            userLoginService.removeLoginListener(this);
            userLoginService = null;
        }
        lookupService = null;
        awarenessService = null;
        if (session != null) {
            // The session is stopped before it is unloaded.
            session.stop();
            session.unloadSession();
            session = null;
        }
        IMLogger.log(deviceIdentificationString, IMLogger.getResource("ST_IM_FINISHED"), userId);
    }

    @Override
    public boolean updateCurrentStatus() {
        // Always reports success and does nothing.
        return true;
    }

    /**
     * Gets the Sametime user instance of the logged in user
     * @return STUser the logged in user's instance
     */
    @Override
    public STUser getSTUser() {
        // This depends on getLogin, so it is only valid while a login service is set.
        return this.getLogin().getMyUserInstance();
    }

    // -- Inner classes --------------------------------------------------------------------------------
    /**
     * Chat UI factory that suppresses all Sametime chat UI: no dialogs, windows or views are shown.
     */
    class SessionUIFactory extends DefaultChatFactory {

        SessionUIFactory(STSession stMeetingSession) {
            super(stMeetingSession);
        }

        /**
         * Called when communication to the Sametime server fails. No error dialog is shown.
         * @param stMeetingSession the caller's session
         * @param code the error code
         * @param fatal whether the error is fatal
         * @see com.lotus.sametime.chatui.DefaultChatFactory#displayErrorMessage(com.lotus.sametime.core.comparch.STSession, int, boolean)
         */
        public void displayErrorMessage(STSession stMeetingSession, int code, boolean fatal) {
            // no UI is shown
        }

        /**
         * Meeting info dialogs are not shown.
         * @param bModal true if we want a modal dialog to appear
         * @param meetingDialogListener the listener
         * @see com.lotus.sametime.chatui.DefaultChatFactory#showMeetingInfoDialog(boolean, com.lotus.sametime.chatui.DialogListener)
         */
        public void showMeetingInfoDialog(boolean bModal,
                DialogListener meetingDialogListener) {
            // no dialog is shown
        }

        /**
         * Invitation dialogs are not shown.
         * @param session this user's STSession
         * @param mt the meeting type
         * @param meetingId the Sametime meeting ID
         * @param meetingPassword the meeting password
         * @param invitedUsers the users invited to the meeting
         * @param awareness awareness flag
         * @return Dialog always null
         */
        public Dialog doInviteDialog(STSession session, MeetingTypes mt,
                String meetingId, String meetingPassword, STUser[] invitedUsers,
                boolean awareness, InviteDialogListener invitationDialogListener) {
            // No dialog is created, so callers always get null.
            return null;
        }

       /* URL click listeners are ignored.
        */
        public void addUrlClickListener(UrlClickListener listener) {}

       public void removeUrlClickListener(UrlClickListener listener) {}

       /* Cascading of windows is not used.
        */
       public void setCascadingDirection(int direction) {}
       public int getCascadingDirection() { return 0; }

       /* AddToList is not supported, so no listener is kept.
        */
       public void addAddToListListener(AddToListListener listener) throws TooManyListenersException {}
       public void removeAddToListListener(AddToListListener listener) {}
       /**
        * No listener is ever kept, so this is always null.
        */
       public AddToListListener getAddToListListener() { return null; }

       public void position(Window window) {}

       /* Join dialogs are not shown.
        */
       public void showJoinDialog(STSession stsession, MeetingInfo meetingInfo, STUser stuser, String s, JoinMeetingListener joinMeetingListener) {}

       public void showMeetingInfoDialog(boolean modal) {
    }

       /* No windows are opened, so there is nothing to close.
        */
       public void closeAllWindows() {}

       /* No chat views are created.
        */
       public void createView(ChatModel chatModel, String s, boolean flag) {}
    }

    /**
     * CommUI factory that suppresses all CommUI dialogs and messages.
     */
    class SessionCommUIFactory implements CommUIFactory {
        /**
         * Resolve dialogs, admin messages and error messages are all discarded.
         */
        public void openResolveDialog(STSession stsession, ResolveViewListener resolveviewlistener, STUser astuser[], String s) {}
        public void showAdminMessage(STSession session, String s) {}
        public void showErrorMessage(STSession session, int errCode, String s[]) {}
    }

    public long getLastDeviceAccess() {
        return lastDeviceAccess;
    }

    /**
     * This should use the same clock as isTimedOut, which is System.currentTimeMillis().
     */
    public void setLastDeviceAccess(long lastDeviceAccess) {
        this.lastDeviceAccess = lastDeviceAccess;
    }

}
