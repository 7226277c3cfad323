/*
 * Bridges a device's instant messaging requests to a Sametime server session and reports results
 * back to the device through serverListener. onLoginRequest builds an STSession and starts an
 * asynchronous password login, then blocks on _loginMonitor until loggedIn, loggedOut or cleanup
 * wakes it or the timeout passes; only after that does it set up services and send the contact
 * list. Each lifecycle step moves stateMachine by calling transitionTo, then prepare, then
 * execute. Device requests for contacts, groups, messages, presence, typing, lookups and address
 * book data go through BuddyListController and the shared chat cache. _chatIdMap links device
 * conversation ids and chat ids in both directions, and _lock with _busy keeps
 * onInviteParticipantRequest from replacing a single chat while onMessage is sending through it.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.announcement.AnnouncementService;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.community.LightLoginService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.filetransfer.FileTransferService;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.location.Location;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.userinfo.UserInfoComp;
import com.lotus.sametime.userinfo.UserInfoService;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.utility.statemachine.StateMachine;
import net.rim.shared.service.log.LogService;

/**
 * This class represents a Sametime specific session.
 */

public 
abstract class SametimeImSession extends AbstractImSession implements LoginListener, ImServiceListener
    ,UserStatusConstants
{
  /**
   * Created lazily by getContactManager and set back to null by cleanup; many handlers treat its
   * absence as "not connected yet".
   */
  protected BuddyListController buddyController;
  /**
   * Created once per login in onLoginRequest; cleanup unloads it, stops it and sets it to null.
   * isLoggedIn requires it to be active.
   */
  protected STSession session;
  /**
   * Fetched from the session as the "STBase" component; this object registers itself as its login
   * listener, so loggedIn and loggedOut arrive through it.
   */
  protected LightLoginService loginService;
  protected InstantMessagingService imService;
  protected AwarenessService awarenessService;
  protected BLService buddyListService;
  protected LookupService lookupService;
  protected FileTransferService fileTransferService;
  /**
   * Exists only when supportsFileXfer was true during initServices; cleanup removes it from
   * fileTransferService.
   */
  protected net.rim.protocol.im.service.sametime.listeners.FileTransferListener2 fileTransferListener;
  protected UserInfoService userInfoService;
  protected AnnouncementService announcementService;
  protected net.rim.protocol.im.service.sametime.listeners.AnnouncementHandler announcementListener;
  protected LocationService locationService;

  /**
   * onLoginRequest waits on this while a login is pending, and onLogout waits on it unless the
   * state is LoginFailure. loggedIn calls notify, while loggedOut and cleanup call notifyAll so
   * every waiter is released.
   */
  protected Object _loginMonitor = new Object();
  public Object publicMonitor = new Object();
  /**
   * Guards _busy; _isBusy is bound to this lock, so await and signalAll must run while it is held.
   */
  private final Lock _lock;
  private Condition _isBusy;
  /**
   * True only while onMessage holds _lock and is sending; onInviteParticipantRequest waits for it
   * to become false before replacing a single chat.
   */
  private boolean _busy;
  /**
   * Holds each pair twice, once in each direction. cleanup clears it and sets it to null, and
   * removeConvIdMapping checks for that null.
   */
  protected ConcurrentHashMap _chatIdMap;

  //Login id
  private String _loginId;

  /**
   * The State of the session.
   */
  StateMachine stateMachine;

  /**
   * Created on the first nextRequestId call.
   */
  private AtomicInteger _seq;
 
  /**
   * serverListener is the ImRequestSender that every handler below uses to reply to the device; it
   * is bound to userId and the given packet processor thread.
   */
  public SametimeImSession(String userId, String deviceIdentification, net.rim.protocol.im.threads.PacketProcessorThread ppt) {
    super();
    this.deviceIdentification = deviceIdentification;
    serverListener = new ImRequestSender(userId, this, ppt);
    _chatIdMap = new ConcurrentHashMap();
    // Registers five server capability values before any login takes place.
    setServerCapability(32);
    setServerCapability(8);
    setServerCapability(256);
    setServerCapability(4096);
    setServerCapability(16);
    // The condition comes from the same lock, so waiting on _isBusy releases _lock until onMessage
    // signals.
    _lock = new ReentrantLock();
    _isBusy = _lock.newCondition();
  }

  /**
   * Tracks the relationship between conversationId and chatId.
   * Note that this is a mapping and not a simple hash - e.g. Map(chatId) --> conversationId
   * is equally available to the inverse Map(conversationId) --> chatId
   */
  public void addConvIdMapping(String conversationId, String chatId){
    // A null on either side is ignored, which keeps null keys and values out of the
    // ConcurrentHashMap, since that class rejects them.
    if(conversationId == null || chatId == null) return;
    // Both directions are stored, so with "conv1" and "chatA" both resolveConvId("conv1") and
    // resolveConvId("chatA") find the partner.
    _chatIdMap.put(conversationId, chatId);
    _chatIdMap.put(chatId, conversationId);

  }

  /**
   * Removes both entries of a mapping at once.
   * @param conversationId
   */
  public void removeConvIdMapping(String conversationId){
    if(conversationId == null) return;
    // After cleanup the map is null; the call is logged and ignored.
    if(_chatIdMap == null){
      Logger2.logDevice(getDeviceIdentificationString(), "removeConvIdMapping = null, id = ", conversationId);
      return;
    }
    // Removing one key returns its partner, which is then removed as well, so both directions go
    // at once. With conv1<->chatA, passing either "conv1" or "chatA" removes both entries.
    String id = (String) _chatIdMap.remove(conversationId);
    if(id != null) _chatIdMap.remove(id);
  }

  /**
   * Returns the partner id when a mapping exists and otherwise returns the id unchanged; it
   * returns null only for a null input. With conv1->chatA, "conv1" gives "chatA", and an unmapped
   * "x" gives "x".
   */
  public String resolveConvId(String id){
    if(id == null) return null;
    String chatId = (String) _chatIdMap.get(id);
    if(chatId == null) return id;
    Logger2.logDevice(getDeviceIdentificationString(), "ChatMappingFound", chatId + "<->" + id);

    return chatId; 
  }
  
  //**************************ImSession Interface Methods*******//

  @Override
  public boolean isLoggedIn() {
    // Both the session and the login service must exist and report active. onKeepAlive logs the
    // session out when this is false.
    return  (session != null && session.isActive()) && (loginService != null && loginService.isLoggedIn());
  }

  public STSession getSession() {
    return session;
  }

  /**
   * Synchronized so that concurrent callers build only one controller. If ensureBuddyList fails on
   * the first call, null is returned but the controller is kept, so later calls return it without
   * checking the buddy list again.
   */
  public synchronized BuddyListController getContactManager() {
    if (buddyController == null) {
      // Callers read a null result as "no contact list available" and usually reply with an error
      // code instead of acting.
      buddyController = new BuddyListController(this, buddyListService);
      if(buddyController.ensureBuddyList()){
        return buddyController;
      }
      return null;
    }else{
      return buddyController;
    }
  }
  
  public InstantMessagingService getImService() {
    return imService;
  }

  public LightLoginService getLightLoginService() {
    return loginService;
  }
  
  public Login getLogin(){
    // Null before login and after cleanup; getSTUser, getLoginId and onSetPresence all depend on
    // this.
    if(loginService != null) {
      return loginService.getLogin();
    }
    return null;
  }

  public AwarenessService getAwarenessService() {
    return awarenessService;
  }

  public BLService getBuddyListService() {
    return buddyListService;
  }

  //Service listener interface methods
  
  public void loggedIn(LoginEvent e) {
    Logger2.logDevice(getDeviceIdentificationString(), "LOGIN","Logged into ST");
    // Wakes the thread blocked in onLoginRequest, which then checks isLoggedIn and continues the
    // setup. The monitor must be held to call notify.
    synchronized(_loginMonitor){
      _loginMonitor.notify();
    }
    // The state machine pattern used throughout: transitionTo chooses the next state, then prepare
    // and execute run it.
    stateMachine.transitionTo(new LoggedInState());
    stateMachine.prepare();
    stateMachine.execute();
  }

  /**
   * Called when the session has been logged out by the server.
   * @param e the logout event, may be null
   */
  public void loggedOut(LoginEvent e) {
    // A null event is treated as reason 0 and falls into the normal logoff branch that runs
    // CleanupTask.
    int reason = 0;
    if(e != null)
      reason = e.getReason();
    Logger2.logDevice(getDeviceIdentificationString(), "LOGOUT","Logged out by ST:" + ((e == null)? "" : Integer.toHexString(e.getReason())));
    // notifyAll releases both a waiting onLoginRequest and any waiting onLogout, so neither of
    // them sits out the full timeout after a logout.
    synchronized(_loginMonitor){
      _loginMonitor.notifyAll();
    }

    // Reason codes are sorted into five outcomes: BadLoginAction, ConnectErrorAction,
    // AlreadyLoggedInState, CleanupTask for 0, and FailedLoginTask for any code not listed.
    switch(reason){
      case -2147483647:
      case -2147483631:
      case -2147483119:
        stateMachine.transitionTo(new BadLoginAction());
        stateMachine.prepare();
        stateMachine.execute();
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
      case -2147483089:
    {
      // The action receives the reason in hex together with the state name; for example, reason
      // -2147483646 becomes "80000002".
      String values[] = new String[2];
      values[0] = Integer.toHexString(reason);
      // The current state name is read before transitionTo, so it records the state the session
      // was in when the logout arrived.
      values[1] = stateMachine.getCurrentState().getName();
      stateMachine.transitionTo(new ConnectErrorAction(), (Object[]) values);
      stateMachine.prepare();
      stateMachine.execute();
      break;
    }

      case -2147483112:
      case -2147483111:
      case -2147483097:
      case -2147483096:
      case -2147483095:
      case -2147483094:
          // Only the hex reason is passed here, with no state name.
          stateMachine.transitionTo(new AlreadyLoggedInState(), Integer.toHexString(reason));
          stateMachine.prepare();
          stateMachine.execute();
          break;

      // Also reached when the event was null.
      case 0: 
        //User logged off normally.
        stateMachine.transitionTo(new CleanupTask());
        stateMachine.prepare();
        stateMachine.execute();
        break;

      default:
      {
          // Same payload as the connection error branch: the hex reason followed by the state name
          // before the transition.
          String[] values = new String[2];
          values[0] = Integer.toHexString(reason);
          values[1] = stateMachine.getCurrentState().getName();
          stateMachine.transitionTo(new FailedLoginTask(), (Object[]) values);
          stateMachine.prepare();
          stateMachine.execute();
          break;
      }
    }
  }
  
 // *** Service specific Methods and Listeners ***
  
  /**
   * Can provide notification of upcoming IMs
   */
  public void imReceived(ImEvent e) {
    // initServices registers only IM type 1, and only that type is handled here. The
    // SingleChatListener is not stored here; it takes over the conversation for the received Im.
    Im im = e.getIm();
    if(im.getType() == 1)
      new net.rim.protocol.im.service.sametime.listeners.SingleChatListener(this, im);
  }

  /**
   * Called when a device replies to an invitation for a multi-user chat.
   */
  @Override
  public void onAcceptInvitationResponse(String[] account, String conversationId, boolean accept, String reason) {
    // The device's conversation id is translated to a chat id; an unmapped id is used as it is.
    String chatId = resolveConvId(conversationId);
    if(chatId == null) return;
    BuddyListAccess chat = SametimeService.getInstance().getChatCache().getChat(chatId);
    if(chat == null){
      //Ignore
      return;
    }

    // Only chats with status 2 go further; the cast to MultiChat below relies on that.
    if (chat.getStatus() != 2) {
      return;
    }

    Logger2.logDevice(getDeviceIdentificationString(), "AcceptInvitationResponse", "ChatId: " + chat.getUserId() + "; LoginId: " + getLoginId() + "; PlaceName: " + chat.getUserName() );

    // indicate to IM framework to take appropriate action
    if (account != null && account.length > 0) {
      // Each responding account gets its own status change; a null or empty account array produces
      // a single call with a null account.
      for (int i = 0; i < account.length; i++) {
        ((MultiChat)chat).onStatusChange(this, account[i], accept );
      }
    }else{
      //account was null or zero length
      ((MultiChat)chat).onStatusChange(this, null, accept );
    }
  }

  /**
   * A device may invite someone to their contact list.
   */
  @Override
  public void onAddContactRequest(String screenName, String group, String screenNameAlias, String originalGroup, int logicalGroupId, String autoSignedInScreenName, Integer capability ) {
    // getContactManager may build the controller on this call.
    if(getContactManager() != null){ //may be null if blocked pending ST server connection
      // The add counts as a success only when the returned attribute is a BuddyPresenceTracker.
      Attribute2 attr = getContactManager().addContact(group, screenName);
      if(attr instanceof BuddyPresenceTracker){
        // On success the reply carries code 0, a fresh etag computed from the current groups, and
        // the tracker's name and group, and then presence is pushed.
        serverListener.sendTaggedMessage(0, null,  getEtag(buddyController.getGroups()), attr.getName(), attr.getGroup(), screenName, group, screenNameAlias, 0, null, null);
        ((BuddyPresenceTracker)attr).updatePresence(true);
      }else{
        // When the add did not yield a tracker, code 110 is sent with empty name and group fields
        // and no etag.
        serverListener.sendTaggedMessage(110, null, null, "", "", screenName, group, screenNameAlias, 0, null, null);
      }
      // An address book refresh is requested for the screen name whether or not the add succeeded.
      onAddressBookRefreshRequest(new String[] {screenName});
    }else{
      serverListener.sendTaggedMessage(100, null, null, "", "", screenName, group, screenNameAlias, 0, null, null);
    }
  }
  
  /**
   * A device may move a contact to another group.
   */
  @Override
  public void onMoveContactRequest(String screenName, String group, String oldGroup, 
                                String newScreenname,
                                String originalScreenname) {
    if(getContactManager() != null){ //may be null if blocked pending ST server connection
      // A result of 0 means success and is answered with a fresh etag; any other result is
      // forwarded to the device unchanged, without an etag.
      int result = buddyController.moveContact(group, oldGroup, screenName);
      if( result == 0 ) {
        serverListener.sendTagged(0, null,
                                       getEtag(buddyController.getGroups()),
                                       screenName, group, oldGroup, newScreenname, originalScreenname);
      } else {
        serverListener.sendTagged(result, null, null, screenName, group, oldGroup, newScreenname, originalScreenname);
      }
    }else{
      // Without a contact manager, code 100 is sent with group and oldGroup set to null.
      serverListener.sendTagged(100, null, null, screenName, null, null, newScreenname, originalScreenname);
    }

  }

  /**
   * Adds a group to the user's contact list.
   */
  @Override
  public void onAddGroupRequest(String groupName, Boolean isPublic) {
    // Decision order: a null name gives 122; a public group on a server without public groups
    // gives 301; no contact manager gives 300; an existing group gives 122; a created public group
    // with support is answered in its own format and returns; a public group without support gives
    // 121; a created private group gives 0; a failed creation gives 121 for public and 100 for
    // private.
    boolean publicGroup;
    int resultCode;
    String groupId = null;

    if(groupName == null) {
      //Groups with null name should not be created
      resultCode = 122;
    } else {
      // A null isPublic means a private group.
      if(isPublic == null){
        publicGroup = false;
      }else{
        publicGroup = isPublic;
      }

      if(!supportsPublicGroups() && publicGroup) {
        resultCode = 301;
      } else {
        if(getContactManager() != null){
          if(buddyController.hasGroup(groupName,
                                             publicGroup)) {
            resultCode = 122;
          } else {
            // The group may already exist under another form; hasGroup above checked only the name
            // together with the public flag.
            SametimeBuddyGroup btGroup = buddyController.getOrCreateGroup(groupName, publicGroup);
            if(btGroup != null){
            	  groupId = btGroup.getGroup();
     	          String NameAlias = btGroup.getName();
                // A public group is answered through sendFormattedRequest with its entries and its
                // own etag, and then its contacts and cached presences are pushed. The return
                // skips the generic reply at the end.
                if(supportsPublicGroups() && btGroup.isPublic()){
                	  Logger2.log(LogService.LEVEL_DEBUG,"AddPublicGroup with RESULT_CODE_OK , id = " + groupId);
                	
                    serverListener.sendFormattedRequest(0, null, getEtag(buddyController.getGroups()), 
                    		(NameAlias==null)?groupName:NameAlias, (groupId==null)?groupName:groupId, true, btGroup.getEntries(), btGroup.getEtag());
                    buddyController.refreshGroupContacts(groupId);
                    serverListener.sendPresences(getCachedPresences());
                    
                    return;
                }else if (!supportsPublicGroups() && btGroup.isPublic() ){
                	Logger2.log(LogService.LEVEL_DEBUG,"AddPublicGroup with RESULT_CODE_INVALID_GROUP_NAME ");
                	resultCode = 121;
                }else{
                  resultCode = 0;
                }
              }else{
                resultCode = publicGroup? 121 : 100;
              }
            }
          }else{
            resultCode = 300;
          }
        }
    }

    // A success reply uses the server group id when one is known; a failure reply repeats the
    // requested name in both fields and sends no etag.
    if(resultCode == 0) {
      serverListener.sendRequest(0,null, getEtag(buddyController.getGroups()), groupName, (groupId==null)?groupName:groupId);
    } else {
      serverListener.sendRequest(resultCode,null, null, groupName, groupName);
    }
  }

  // *********** Block Contact **************
  @Override
  public void onBlockContactRequest(String screenName, boolean block, int logicalGroup) {
    // Unlike the other contact handlers, this one sends no reply when the contact manager is
    // unavailable.
    if(getContactManager() != null){ //may be null if blocked pending ST server connection
      int resultCode = getContactManager().updateContact(screenName, null, block);
      // The etag is sent with every result code, including failures.
      serverListener.sendFlaggedRequest(resultCode, "", getEtag(buddyController.getGroups()),screenName, block);
    }
  }
    
  // *********** Invite Participant Request **************
  /**
   * Handles a device's request to invite participants to its conversation.
   *
   * @param account : who to invite.
   * @param devConversationId : the conversation id known by the device
   * @param fromDisplayName : display name of the inviting user
   * @param fromLoginId : login id of the inviting user
   * @param message : any initial text message
   */
    @Override
    public void onInviteParticipantRequest(String[] account, String devConversationId,
                                            String fromDisplayName,
                                            String fromLoginId, String message) {
      // buddyController is used directly here, so it must already have been created by an earlier
      // getContactManager call. The lookup result is not kept.
      buddyController.lookupUser(fromLoginId);
      String conversationId = resolveConvId(devConversationId);                                      
      // Stays true unless the chat had to be created because none existed.
      boolean addToPrivate = true;
      if(conversationId == null) return;
      BuddyListAccess chat = SametimeService.getInstance().getChatCache().getChat(conversationId);
      // A new multi chat is created by the subclass through createChat and added to the shared
      // cache.
      if(chat == null){ //No chat exists
        chat = createChat(conversationId);
        SametimeService.getInstance().getChatCache().addChat(chat);
        addToPrivate = false;
      }else if(chat.getStatus() == 1){
        // A status 1 (single) chat under this id is replaced by a multi chat. Holding _lock and
        // waiting while _busy is set keeps the replacement from happening while onMessage is
        // sending through the old chat.
        _lock.lock();
        try{
          while(_busy){
            _isBusy.await();
          }
          SametimeService.getInstance().getChatCache().removeChat(chat.getUserId());
          chat = createChat(conversationId);
          SametimeService.getInstance().getChatCache().addChat(chat);
        }catch(InterruptedException e){
        }finally{
          _lock.unlock();
        }
      }

      // Fallback order for the inviter's name: the given name, then this session's display name,
      // then userId.
      if(fromDisplayName == null){
        fromDisplayName = getDisplayName();
        if(fromDisplayName == null){
          fromDisplayName = userId;
        }
      }
                        
      ((MultiChat)chat).onInvite(this, message, fromDisplayName, fromLoginId, account, addToPrivate);
    }
    
  // *********** Keep Alive Request **************
  @Override
  public void onKeepAlive() {
    // When the session is not logged in, the code logs which part is missing and then calls
    // onLogout(null). Any exception is swallowed, so the keep-alive path never throws.
    try{
      if(!isLoggedIn()) {
        if(session == null){
          Logger2.log(LogService.LEVEL_DEBUG,"IM Session found null for HH: " + getDeviceIdentificationString());
        }else if(!session.isActive()){
          Logger2.log(LogService.LEVEL_DEBUG,"IM Session inactive for HH: " + getDeviceIdentificationString());
        }

        if(loginService == null){
          Logger2.log(LogService.LEVEL_DEBUG,"IM login service found null for HH: " + getDeviceIdentificationString());
        }else if(!loginService.isLoggedIn()){
          Logger2.log(LogService.LEVEL_DEBUG,"IM login service  inactive for HH: " + getDeviceIdentificationString());
        }

        onLogout(null);
      }
    }catch(Exception e){
      ;
    }
  }
    
  // *********** Leave Conversation Request **************
  /**
   * Handles a request from a device to terminate a conversation.
   */
  @Override
  public void onLeaveConversation(String[] account, String devConversationId, String myLoginId) {
    // The base class handles the request first, and then the Sametime side is cleaned up.
    super.onLeaveConversation(account, devConversationId, myLoginId);

    String conversationId = null;
    BuddyListAccess chat = null;
    // The user is needed for the participant search; the lookup result is dereferenced without a
    // null check.
    STObject user = buddyController.lookupUser(myLoginId);
    //Without a conversationId, look for the chat by the user
    if(devConversationId == null){
      // Without a device id, the chat is found by the pair of this login and the user.
      chat = SametimeService.getInstance().getChatCache().findChatByParticipants(getLoginId(), user.getId().getId());
    }else{
      conversationId = resolveConvId(devConversationId);
      chat = SametimeService.getInstance().getChatCache().getChat(conversationId);
      //Fallback - look for the chat by the user
      if(chat == null){
        chat = SametimeService.getInstance().getChatCache().findChatByParticipants(getLoginId(), user.getId().getId());
      }
    }

    // conversationId stays null when no device id was given, and removeConvIdMapping ignores null.
    removeConvIdMapping(conversationId);
    
    // Each listed account stops being watched; account must not be null.
    for(int i = 0; i < account.length; i++){
      buddyController.unwatchContact(account[i]);
    }


    // A status 1 chat is single-user and is simply dropped from the shared cache; any other chat
    // is treated as a MultiChat and left through leave2.
    if(chat != null) {
      if(chat.getStatus() == 1) {
        //Chat is a single user
        SametimeService.getInstance().getChatCache().removeChat(chat.getUserId());
      }else {
        ((MultiChat)chat).leave2(this);
      }
    }
  }

  // *********** Login Request **************
  /**
   * Connect to the server.
   */
  @Override
  public void onLoginRequest(String account, String password, int desiredPresence, String id, 
                             String flags) {
    
    // A login request on a session that already has a state machine does not log in again. It
    // drives the session into LoggingOutState and returns.
    if(stateMachine!=null)
    {
      if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
      {
        Logger2.log(LogService.LEVEL_ALL,"onLoginRequest State is : "+stateMachine.getCurrentState().getName());    
      }
      stateMachine.transitionTo(new LoggingOutState());
      stateMachine.prepare();
      stateMachine.execute();
      return;
    }
    
    // The state machine is created on the first login only and starts in InitialState.
    stateMachine = new StateMachine(new InitialState(),this);

    stateMachine.prepare();
    stateMachine.execute();

    // The monitor is held from before loginByPassword until wait releases it, so loggedIn, which
    // also synchronizes on it, cannot notify before this thread is waiting.
    synchronized(_loginMonitor){
      try{
        // One session per account, dispatched on the service's shared thread pool.
        session = new STSession(account, SametimeService.getInstance().getDispatchingThreadPool());
        session.loadSemanticComponents();
        session.start();
        
      }catch(DuplicateObjectException e){
          // A duplicate session for the account moves straight to AlreadyLoggedInState, with the
          // exception as its argument.
          stateMachine.transitionTo(new AlreadyLoggedInState(), e);
          stateMachine.prepare();
          stateMachine.execute();
          return;
      }
      ServerAppService app = SametimeService.getInstance().getAppService();
      // Without the shared app service, login fails with an empty reason.
      if(app == null) {
          String[] values = new String[2];
          values[0] = "";
          values[1] = stateMachine.getCurrentState().getName();
          stateMachine.transitionTo(new FailedLoginTask(), (Object[]) values);
          stateMachine.prepare();
          stateMachine.execute();
        return;
      }

      loginService = (LightLoginService)session.getCompApi("com.lotus.sametime.community.STBase");
      if(loginService != null){
        loginService.addLoginListener(this);
        loginService.setLoginType(SametimeService.clientLoginType);
        // The login is asynchronous; its outcome arrives through loggedIn or loggedOut, which wake
        // the wait below.
        loginService.loginByPassword(account, password , app, null);
      }else{
        // No login service: dormant mode ends, the thread pauses for one second, and the state
        // moves to FailedLoginTask.
        endDormantMode();
        try {
          Thread.sleep(1000);
        } catch(InterruptedException ie){
        }
        String []values = new String[2];
        values[0] = "";
        values[1] = stateMachine.getCurrentState().getName();
        stateMachine.transitionTo(new FailedLoginTask(), (Object[]) values);
        stateMachine.prepare();
        stateMachine.execute();
        return;
      }

      try {
        // The wait ends on notify, on timeout or on interrupt; the check below decides the outcome
        // instead of the way the wait ended.
        _loginMonitor.wait(SametimeService.waitTimeout);
      } catch (InterruptedException e) {
      }

      // When the login did not complete, nothing more is done here; loggedOut or a later request
      // drives the state.
      if(loginService != null && loginService.isLoggedIn()) {
        try{
          // Services must exist before getContactManager, because the controller is built from
          // buddyListService.
          initServices();
          // startDormantMode is paired with endDormantMode on every exit path of this block.
          startDormantMode();
          getContactManager();
          // Applies the requested presence with no status text or location.
          onSetPresence(true,
                        desiredPresence,
                        null,
                        null,
                        null,
                        null);
          STUserInstance userInst = loginService.getLogin().getMyUserInstance();

          if(buddyController != null && buddyController.ensureBuddyList()){
            BaseItem[] grps = buddyController.getGroups();
            // Uses the first non-null of name, nickname and display name, falling back to the
            // account; for example, a null name and the nickname "Sam" give "Sam".
            String displayName = (userInst.getName() == null) ?
                (userInst.getNickName() == null) ? 
                (userInst.getDisplayName() == null) ? account : userInst.getDisplayName()
                : userInst.getNickName() 
                : userInst.getName();
            String userId = userInst.getId().getId();
            // Sends the initial contact list with its etag; the user id stands in when no display
            // name was found.
            serverListener.sendContacts(0, null, (displayName == null) ? userId : displayName, userId, getEtag(grps), grps, null);
            
            if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
              Logger2.log(LogService.LEVEL_ALL,"onLoginRequest. Setting State as READY ");    
            }
            // The session moves to LoginFailure after this successful setup, and onLogout checks
            // for that state name to skip its login wait.
            stateMachine.transitionTo(new LoginFailure());
            stateMachine.prepare();
            stateMachine.execute();
            
            endDormantMode();
          }
          else
          {
            endDormantMode();
            String values[] = new String[2];
            values[0] = "";
            values[1] = stateMachine.getCurrentState().getName();
            stateMachine.transitionTo(new FailedLoginTask(), (Object[]) values);
            stateMachine.prepare();
            stateMachine.execute();
          }
        }catch (Exception ex){
          endDormantMode();
          String values[] = new String[2];
          values[0] = "";
          values[1] = stateMachine.getCurrentState().getName();
          stateMachine.transitionTo(new FailedLoginTask(), (Object[]) values);
          stateMachine.prepare();
          stateMachine.execute();
        }
      }
    }
  }

  /**
   * Instantiates all the required service class objects and associated listeners
   */
    protected void initServices(){
      // Each component is fetched by its registered name. Any exception moves the state machine to
      // FailedLoginTask, and the services after the failing one stay unset.
      try {
        imService = (InstantMessagingService)session.getCompApi("com.lotus.sametime.im.ImComp");
        // Registering type 1 is what lets imReceived receive these IMs.
        imService.registerImType(1);
        imService.addImServiceListener(this);

        awarenessService = (AwarenessService)session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");

        lookupService = (LookupService)session.getCompApi("com.lotus.sametime.lookup.LookupComp");

        buddyListService = (BLService)session.getCompApi("com.lotus.sametime.buddylist.BLComp");
        
        // The user info service is set only when the server minor version is at least 7500;
        // otherwise it stays null, and the address book and image requests return early.
        if(SametimeService.minorVersion >= 7500){
          userInfoService = (UserInfoService)session.getCompApi("com.lotus.sametime.userinfo.UserInfoComp");
          
          userInfoService = new UserInfoComp(session);
        }

        // The subclass's initFileTransferSupport runs first; then extended attribute 6 is
        // advertised for this user, and transfers are reported to FileTransferListener2.
        if(supportsFileXfer()){
          this.initFileTransferSupport();
          fileTransferService = (FileTransferService)session.getCompApi("com.lotus.sametime.filetransfer.FileTransferComp");
          STExtendedAttribute attr1 = new STExtendedAttribute(6);
          int[] ids = { 6 };

          awarenessService.setAttrFilter(ids);
          awarenessService.changeMyAttr(attr1);

          fileTransferListener = new net.rim.protocol.im.service.sametime.listeners.FileTransferListener2(this);
          fileTransferService.addFileTransferServiceListener(fileTransferListener);
        }

        // With broadcast support, extended attribute 9014 is advertised and announcements are
        // handled by AnnouncementHandler.
        if(supportsBroadcast()){
          announcementService = (AnnouncementService) session.getCompApi("com.lotus.sametime.announcement.AnnouncementComp");
          STExtendedAttribute attr2 = new STExtendedAttribute(9014);
          int[] ids = { 9014 };

          awarenessService.setAttrFilter(ids);
          awarenessService.changeMyAttr(attr2);
          announcementListener = new net.rim.protocol.im.service.sametime.listeners.AnnouncementHandler(this);
          announcementService.addAnnouncementListener(announcementListener);
        }

        // Location changes are reported to a new LocationChangeListener, which is not stored in a
        // field.
        if(supportsLocation()){
          locationService = (LocationService) session.getCompApi("com.lotus.sametime.location.LocationComp");
          locationService.addLocationServiceListener( new net.rim.protocol.im.service.sametime.listeners.LocationChangeListener(this));
        }

      }catch(Exception ex){
        String[] values = new String[2];
        values[0] = "";
        values[1] = stateMachine.getCurrentState().getName();
        stateMachine.transitionTo(new FailedLoginTask(), (Object[]) values);
        stateMachine.prepare();
        stateMachine.execute();
       }

    }

  // *********** Logout Request **************
  /**
   * Waits for a pending login unless the session is ready, then moves
   * the session to the logging out state.
   * @param id
   */
  @Override
  public void onLogout(String id) {
    // The base class handles the request first.
    super.onLogout(id);
        
    if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    {
        Logger2.log(LogService.LEVEL_ALL,"Logout for: "+getDeviceIdentificationString());
        if (stateMachine!=null)
            Logger2.log(LogService.LEVEL_ALL,"onLogout state "+getDeviceIdentificationString()+" is : "+stateMachine.getCurrentState().getName());   
    }

        // Unless the state is LoginFailure, which is reached after a successful login, the call
        // waits up to waitTimeout for a pending login to settle. loggedIn, loggedOut and cleanup
        // wake it early.
        if (stateMachine==null||!stateMachine.getCurrentState().getName().equals((new LoginFailure()).getName()))
        {
        synchronized(_loginMonitor){
            try {
                _loginMonitor.wait(SametimeService.waitTimeout);
            } catch (InterruptedException e) {
                if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                    Logger2.log(LogService.LEVEL_ALL,"onLogout: "+e.getMessage());   
                }
            }
        }
    }
        // When no login was ever requested there is no state machine, and nothing further happens.
        if (stateMachine!=null)
        {
        stateMachine.transitionTo(new LoggingOutState());
        stateMachine.prepare();
        stateMachine.execute();
    }
  }

  // *********** Message Request - IMs from device **************
  /**
   * Device is trying to send a single user IM. The connection to the server
   * should of already been established.
   */
  @Override
  public void onMessage(String account,
       String fromLoginId, String toLoginId, String devConversationId, String message,
       Integer feature) {
    
    STObject to;
    String toId = null;

    // Messages are dropped silently when no contact list is available.
    if(getContactManager() == null) return;

    // An unresolved recipient is answered with code 112 for the device's conversation id.
    to = buddyController.lookupUser(toLoginId);


    if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
        Logger2.log(LogService.LEVEL_ALL,"---------------- SessionLogin, onMessage, chatId =  "
                    + devConversationId + " from " + fromLoginId + " to " + toLoginId );
    }

    if(to == null){
      serverListener.sendNamed(112, devConversationId, null);
      return;
    } else if(to instanceof STUser){
      _lock.lock();
      try{
        // _busy is set under the lock, and the finally block clears it and signals, so a waiting
        // onInviteParticipantRequest resumes only after the send.
        _busy = true;

        toId = to.getId().getId();

        // When the server id differs from the login id the device used, the device is told the
        // mapping through sendOptions, and the contact is watched so its presence is available.
        if(!toLoginId.equals(toId)){
          startDormantMode();
          //make sure we have presence
          if(buddyController.findContact(toId) == null){
            buddyController.watchContact((STUser)to, null);
          }
          serverListener.sendOptions(0, null, 1, new String[] {toId}, new String[] {toLoginId}, new int[] {0});
          endDormantMode();
        }

        // Lookup order: by the device's conversation id, then by the pair of participants.
        BuddyListAccess chat = null;
        if(devConversationId != null){
          chat = SametimeService.getInstance().getChatCache().getChat(devConversationId);

          if(chat == null){
            //Backup plan in case the device and the proxy have become out of sync
            chat = SametimeService.getInstance().getChatCache().findChatByParticipants(getLoginId(), toId);
          }
        }else{
          chat = SametimeService.getInstance().getChatCache().findChatByParticipants(getLoginId(), toId);
        }

        // A missing chat, or one with status 2, is replaced by a new SingleChat under the device's
        // id or a newly generated one, and that chat is cached.
        if(chat == null || chat.getStatus() == 2) {
          //Create a new single user chat
          if(devConversationId == null) devConversationId = createConversationId();
          chat = new SingleChat(devConversationId, getLoginId(), toId);
          SametimeService.getInstance().getChatCache().addChat(chat);
          
        }

        //Create a new single user chat
        if(chat == null){
          if(devConversationId == null) devConversationId = createConversationId();
          chat = new SingleChat(devConversationId, getLoginId(), toId);
          SametimeService.getInstance().getChatCache().addChat(chat);
        }else if (chat.getStatus() == 2){
          //Chat found for userIds but it is a Multi chat.
          if(devConversationId == null) devConversationId = createConversationId();
          if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
              Logger2.log(LogService.LEVEL_ALL,"----------------  onMessage, multi chat exists " + chat.getUserId());
          }
          chat = new SingleChat(devConversationId, getLoginId(), toId);
          SametimeService.getInstance().getChatCache().addChat(chat);
        }

        // A SingleChatListener is attached only when the chat has no contact for this login yet,
        // so it is attached once per chat.
        if(((SingleChat)chat).getContact(getLoginId()) == null){
          new net.rim.protocol.im.service.sametime.listeners.SingleChatListener(this,(STUser)to,(SingleChat) chat);
        }


        // Used only for the log line.
        String fromId = (chat != null && chat.getUserId() != null)? chat.getUserId() : toId;
        Logger2.logDevice(getDeviceIdentificationString(), Logger2.getResource("ST_SEND_SINGLE_CHAT")
                                , fromId + "; "  + account +  "  --> " + to.getName());
        if(message != null){
            // The text passes through escapeLessThan; a non-zero code from the send is reported to
            // the device with the conversation id.
            int errorCode = chat.addGroup(getLoginId(), toId, escapeLessThan(message));
            if( errorCode != 0)
            {
                //Error sending message. Send error packet
                serverListener.sendNamed(errorCode, devConversationId, null);
                return;
            }
        }
      }finally{
        // Runs on the error return too, so _busy never stays set.
        _busy = false;
        _isBusy.signalAll();
        _lock.unlock();
      }
    }else{
      // Recipients that resolve to something other than a user are ignored.
      return ;
    }
  }

  // *********** Message Request - Multi Chats from Device **************
  @Override
  public void onMultiMessage(String conversationId, String sFrom, String[] destinationIds, String devConversationId, String message, Boolean anonymous, Integer serviceType) {
        
    STObject to;
    // The cache is searched with the raw device id, not with resolveConvId.
    BuddyListAccess chat = SametimeService.getInstance().getChatCache().getChat(devConversationId);
    //If chat is not in the cache assume this is an anouncement.
    if(chat == null){
        if(destinationIds == null) { 
            return;
        }
        // A chat that is not cached is sent as an announcement only when bit 0x100 is set in
        // serviceType and the announcement service exists. For example, 0x101 is sent and 0x001 is
        // dropped.
        if(serviceType != null && ((serviceType.intValue() & 0x100) != 0) && announcementService != null) {
            // Each destination is resolved in order; one that does not resolve stays null in the
            // array.
            STObject[] arr = new STObject[destinationIds.length];
            for (int i = 0; i < destinationIds.length; i++) {
                to = buddyController.lookupUser(destinationIds[i]);
                arr[i] = to;
            }
            // remote is the inverse of anonymous, and a null anonymous gives false.
            boolean remote = (anonymous == null ? false : !anonymous.booleanValue());
            String msg = message;

            announcementService.sendAnnouncement(arr, remote, msg);
        }
    }else{
        String convId = resolveConvId(devConversationId);
        if(convId == null) {
            return;
        }
        // Only status 2 chats accept the text; it is escaped for the server by formatSmileyText in
        // the device direction.
        if(chat.getStatus() == 2) {
            if(message != null) {
                chat.addGroup(getLoginId(), null, formatSmileyText(message, MultiChatMode.MULTI_CHAT_FROM_DEVICE));
            }
        }
    }
  }

  // *********** Remove Contact Request **************
  /**
   * Handles a request from a device to remove a contact.
   */
  @Override
  public void onRemoveContactRequest(String account, String originalGroup, String oldScreennameOrGroupId, 
                                     boolean lastContact) {
    // The group to remove from is chosen in this order: originalGroup, then
    // oldScreennameOrGroupId; with neither, the contact is removed from the whole list.
    int resultCode;
    
    if(getContactManager() != null){
      if(originalGroup != null) {
        resultCode = buddyController.removeContactFromGroup(originalGroup, account);
      } else if(oldScreennameOrGroupId != null) {
        resultCode = buddyController.removeContactFromGroup(oldScreennameOrGroupId, account);
      } else {
        resultCode = buddyController.removeContact(account);
      }
      // The reply repeats the inputs and carries the etag recomputed after the removal.
      serverListener.sendIdentity(resultCode, null, getEtag(buddyController.getGroups()), account,
                                  originalGroup, oldScreennameOrGroupId);
    }else{
      // Code 300 is sent when the contact list is unavailable.
      serverListener.sendIdentity(300, null, null, account,
                                  originalGroup, oldScreennameOrGroupId);
    }
  }

  // *********** Remove Group Request **************
    /**
     * Handles a request from a device to remove a group.
     */
  @Override
  public void onRemoveGroupRequest(String groupName, String groupId) {
    if(getContactManager() != null){ 
      // The group is removed by name; groupId is only repeated in the reply.
      int resultCode = buddyController.removeGroup(groupName);
      serverListener.sendDisplayName(resultCode, null, getEtag(buddyController.getGroups()), 
                                     groupName, groupId);
    }else{
      serverListener.sendDisplayName(300, null, null, groupName, groupId);
    }
  }

  // *********** Update Contact Request **************
  /**
   * Handles a request from a device to update a contact.
   *
   * @param account
   * @param group
   * @param logicalGroup
   * @param rejectReason
   * @param attributes
   */
  @Override
  public void onUpdateContactRequest(String account, String group, int logicalGroup,
                                     Integer rejectReason,
                                     Hashtable attributes) {

    int resultCode;
    if(getContactManager() != null){ //may be null if blocked pending ST server connection
      // Updates the contact without blocking, then returns the result with a fresh etag.
      resultCode = buddyController.updateContact(account, group, false);
      serverListener.sendSimple(resultCode, null, account, group, getEtag(buddyController.getGroups()));
    }else{
      serverListener.sendSimple(300, null, account, group, null);
    }
  }

  // *********** Update Group Request **************
  /**
   * Handles a request from a device to rename a group.
   *
   * @param group
   * @param oldGroup
   * @param newGroup
   */
  @Override
  public void onRenameGroupRequest(String group, String oldGroup, String newGroup) {
      int resultCode;
      if(getContactManager() != null){ //may be null if blocked pending ST server connection
          // Renames by the current group and the new name; oldGroup is only repeated in the reply.
          resultCode = buddyController.renameGroup(group, newGroup);
          serverListener.sendTriple(resultCode, null,
                                         getEtag(buddyController.getGroups()),
                                         group, oldGroup, newGroup);
      }else{
          serverListener.sendTriple(300, null, null, group, oldGroup, newGroup);
      }
  }
  
  // *********** SET PRESENCE Request **************
  /**
   * Sets the session presence
   * @param setDefaultPresence
   * @param desiredPresence   Presence to set
   * @param statusString : Status string to appear in presence update
   * @param statusAttributes : Custom status message, used when supported
   * @param tuple : Location fields
   * @param feature
   * @throws net.rim.protocol.im.exception.CwaException if not logged in
   */
  @Override
  public void onSetPresence(boolean setDefaultPresence, 
                            int desiredPresence,
                            String statusString,
                            String statusAttributes,
                            Hashtable tuple,
                            Integer feature
                            ) {
    // When there is no login, the method throws CwaException at the end, even though it is not
    // declared.
    Login login = getLogin();

    String status = null;
    // The status text is the custom status attributes when supported and non-empty, otherwise
    // statusString, otherwise an empty string.
    if(supportsCustomStatusMessage()){
      status = (statusAttributes != null && statusAttributes.length() != 0) ? statusAttributes : 
               (statusString == null) ? null : statusString;
    }else{
      status = (statusString == null) ? null : statusString;
    }
    if( status == null ) status = new String("");

    // The property improxy.mobile.status, which defaults to true, chooses which of two sets of
    // status types presences 1 to 4 map to.
    boolean basicMappings = SametimeService.getInstance().getBooleanProperty("improxy.mobile.status", true);

    if(login != null) {
      STUserStatus userStatus = login.getMyStatus();

      // With no current status the method returns without changing anything.
      if(userStatus == null){
        return;
      }

      // Location is updated only when the location service exists and a feature is given; feature
      // 4 replaces it with an empty location flagged false.
      if(locationService!=null && feature !=null) {

        if (feature.intValue()== 4){
          Location myLoc = new Location (false,"","","","","","","");
          locationService.setMyLocation(myLoc);
        }else if (tuple != null) {
          // Tuple keys pick fixed positions in the Location constructor. The array holds one slot
          // per Location field; fields missing from the tuple stay null.
          String[] tmpLoc = new String[7];
          Iterator iter = tuple.entrySet().iterator();
          while(iter.hasNext()){
            Map.Entry entry = (Map.Entry)iter.next();
            Integer elemPos = (Integer)entry.getKey();
            if (elemPos.intValue()== 4)       tmpLoc[0] = (String)entry.getValue();
              else if (elemPos.intValue()== 6) tmpLoc[1] = (String)entry.getValue();
              else if (elemPos.intValue()== 5) tmpLoc[2] = (String)entry.getValue();
              else if (elemPos.intValue()== 3) tmpLoc[3] = (String)entry.getValue();
              else if (elemPos.intValue()== 1) tmpLoc[4] = (String)entry.getValue();
              else if (elemPos.intValue()== 7) tmpLoc[5] = (String)entry.getValue();
              else if (elemPos.intValue()== 2){
                String temp = (String)entry.getValue();
                // The value for key 2 is cut at its last '-', so "abc-def-1" becomes "abc-def". A
                // value without '-' makes substring throw, and the exception leaves this method.
                tmpLoc[6] = temp.substring(0,temp.lastIndexOf("-"));
              }
            }
            // Keys that are not listed are ignored, and their Location fields stay null.
            Location myLoc = new Location(true,tmpLoc[0],tmpLoc[1],tmpLoc[2],tmpLoc[3],tmpLoc[4],tmpLoc[5],tmpLoc[6]);
            locationService.setMyLocation(myLoc);
        }
      }

      // Presence 0 keeps the current status object and changes only its type. Presences 1 to 4
      // build a new status carrying the text, and any other value uses type -32768.
      switch(desiredPresence){
        case 0:
            userStatus.setStatusType((short)0);
            break;
        case 1:
            if(basicMappings)
                userStatus = new STUserStatus((short)544, 0, status);
            else
                userStatus = new STUserStatus((short)32, 0, status);
            break;
        case 2:
            if(basicMappings)
                userStatus = new STUserStatus((short)608, 0, status);
            else
                userStatus = new STUserStatus((short)96, 0, status);
            break;
        case 3:
            if(basicMappings)
                userStatus = new STUserStatus((short)640, 0, status);
            else
                userStatus = new STUserStatus((short)128, 0, status);
            break;
        case 4:
            if(basicMappings)
                userStatus = new STUserStatus((short)520, 0, status);
            else
                userStatus = new STUserStatus((short)8, 0, status);
            break;
        default:
            userStatus = new STUserStatus((short)-32768, 0, status);
      }

      login.changeMyStatus(userStatus);
      Logger2.log(LogService.LEVEL_DEBUG, "SetPresence: "+this.getDisplayName() + Logger2.getResource("ST_PRESENCE_2") + true + Logger2.getResource("ST_PRESENCE_3") + desiredPresence);
    }else{
      throw lombok.Lombok.sneakyThrow(new net.rim.protocol.im.exception.CwaException());
    }
  }
    
  // *********** USER TYPING REQUEST **************
  /**
   * Handles that hand held is sending typing notification
   */
  @Override
  public void onTyping(String account, boolean typingBegin, String conversationId) {
      // Typing notices are dropped when no contact list is available or the account is not a user.
      if(getContactManager() == null) return;

      STObject to = buddyController.lookupUser(account);

      if(!(to instanceof STUser)) return;

      // With an unmapped id the original id is kept; only a null id leads to the participant
      // search.
      conversationId = resolveConvId(conversationId);
      BuddyListAccess chat = null;
      if(conversationId == null){
        //Fallback - look for the chat by the user
        chat = SametimeService.getInstance().getChatCache().findChatByParticipants(getLoginId(), to.getId().getId());
      }else{
        chat = SametimeService.getInstance().getChatCache().getChat(conversationId);
        if(chat == null && to instanceof STUser){
          chat = SametimeService.getInstance().getChatCache().findChatByParticipants(getLoginId(), to.getId().getId());
        }
      }

      if(chat == null) return;

      // For a single chat, a listener is attached if missing and then the account's typing status
      // is set.
      if(chat.getStatus() == 1){
        if(((SingleChat)chat).getContact(getLoginId()) == null){
          new net.rim.protocol.im.service.sametime.listeners.SingleChatListener(this,(STUser)to, (SingleChat)chat);
        }
        chat.setContactStatus(getLoginId(), account, typingBegin);
      }else{
        //Multi user chat: a null id sets typing for the whole conversation.
        chat.setContactStatus(getLoginId(), null, typingBegin);
      }
  }

    // *********** Address Book Capability  **************
  
  /**
   * Collects the contacts of the private groups and requests their
   * address book information, via HTTP or the API depending on the
   * configuration.
   * 
   * @param vars
   */
  @Override
  public void addressBookPollingRequest(BaseItem[] vars) {
    // Nothing is done for clients below version 20000 or when initServices did not set a user info
    // service.
    if(clientVersion < 20000 || userInfoService == null){
    	return;
    }

    // When improxy.addressbook.useTestData parses as true, a fixed set of test contacts is
    // requested instead of the real ones.
    String testData = RimPublicProperties.getInstance().getProperty("improxy.addressbook.useTestData","false");
    if(new Boolean(testData).booleanValue()){
      this.runAddressBookTestData();
      return;
    }

    // Only PrivateGroupNode entries count; with none of them there is nothing to request.
    int numberOfGroups = 0;
     for(int i=0; i < vars.length; i++) {
       if(vars[i] instanceof PrivateGroupNode) {
         numberOfGroups++;
       }
     }
    if (numberOfGroups == 0) {
    	return;
    }
    
    // The mode defaults to "api"; a value other than "http" or "api" sends nothing.
    String mode = RimPublicProperties.getInstance().getProperty("improxy.addressbook", "api");
    // A set, so a contact listed in two groups is requested once.
    Set ctuId = new HashSet();

    try {
	    BaseItem var;
	    Attribute2[] atts;
	    for (int i = 0; i<vars.length; i++) {
	      var = vars[i];
	      if (var instanceof PrivateGroupNode) {
	        atts = var.getEntries();
	        for (int k = 0; k<atts.length; k++) {
	          // Each entry's group value serves as the contact id for the request.
	          ctuId.add(atts[k].getGroup());
	        }
	      }
    	}

      if(mode.equalsIgnoreCase("http")) {
    	    syncAddressBookViaHttp(ctuId);
      }else if(mode.equalsIgnoreCase("api")) {
    	    syncAddressBookViaApi(ctuId);
      }
    }catch(Exception e) {
        if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL,"addressBookPollingRequest: "+e.getMessage());   
        }
        // On failure the error is logged and the collected ids are dropped.
        ctuId.clear();
    }

  }
  
  
  /**
   * Uses the same version and service gate and the same mode switch as addressBookPollingRequest,
   * but takes the contact ids directly; onAddContactRequest calls it after each add.
   */
  @Override
  public void onAddressBookRefreshRequest(String[] ctuIds) {
    if(clientVersion < 20000 || userInfoService == null){
    	return;
    }

    Set ctuId = new HashSet();

    try {
                  
            String mode = RimPublicProperties.getInstance().getProperty("improxy.addressbook", "api");

    	    // A null array throws here, and the catch below logs it.
    	    for (int i = 0; i<ctuIds.length; i++) 
    	    {
    	      ctuId.add(ctuIds[i]);
    	    }

      if(mode.equalsIgnoreCase("http")) 
      {
    	    syncAddressBookViaHttp(ctuId);
      }else if(mode.equalsIgnoreCase("api")) {
    	    syncAddressBookViaApi(ctuId);
      }
    }catch(Exception e) {
        if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL,"addressBookPollingRequest: "+e.getMessage());   
        }
        ctuId.clear();
    }
  }
  
  /**
   * Builds a state 2 request from every contact in ContactNames and submits it to the address book
   * service; failures are only logged.
   */
  private void runAddressBookTestData(){
    net.rim.protocol.im.service.sametime.addressbook.AddressBookRequestTask request = new net.rim.protocol.im.service.sametime.addressbook.AddressBookRequestTask();
    request.setService(this);
    request.setState(2);
    try{
      net.rim.protocol.im.service.sametime.addressbook.ContactNames sp = new net.rim.protocol.im.service.sametime.addressbook.ContactNames();
      for(int i = 0; i < sp.getContactCount(); i++){
        request.add(sp.getContact(i));
      }
      net.rim.protocol.im.service.sametime.addressbook.AddressBookService.submitTask(request);
    }catch(Exception ex){
        if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL,"proceedTestData: "+ex.getMessage());   
        }
    }
  }

  	/**
  	 * Gets the fileTransferService instance.
  	 * Note - should be called after service initialized. 
  	 */
    public FileTransferService getFileTransferService()
    {
        return fileTransferService;
    }

  	/**
  	 * Chats are removed from the shared cache first, while getLoginId can still answer. Listeners
  	 * are detached before their services are set to null, the session is unloaded and stopped
  	 * last, and then every waiter on _loginMonitor is woken.
  	 */
  	protected void cleanup(){
      //Caches
      if(getLoginId() != null){
        // Skipped when getLoginId returns null; before login it returns an empty string rather
        // than null.
        SametimeService.getInstance().getChatCache().removeChatsOf(this);
      }
      
      userInfoService = null;

      // After this, removeConvIdMapping sees a null map and returns.
      if(_chatIdMap != null){
        _chatIdMap.clear();
        _chatIdMap = null;
      }
      
      if(imService != null){
        imService.removeImServiceListener(this);
      }

      // The controller is cleared only when the buddy list service is also set; otherwise the
      // reference is kept.
      if(buddyController != null && buddyListService != null){
        buddyController.clear();
        buddyController = null;
      }

      buddyListService = null;
      imService = null;
      lookupService = null;
      awarenessService = null;

      if(fileTransferService != null) {
          if(fileTransferListener != null) {
              fileTransferService.removeFileTransferServiceListener(fileTransferListener);
          }
          fileTransferService = null;
          fileTransferListener = null;
          // Pending transfers in the container are dropped together with the service.
          getIMXferContainer().clearAll();
      }

      if(announcementService != null){
          if(announcementListener != null) {
              announcementService.removeAnnouncementListener(announcementListener);
        }
        announcementService = null;
        announcementListener = null;
      }

      locationService = null;
      
      if(loginService!=null){
          // Login Service
          loginService.removeLoginListener(this);
          loginService = null;
      }
      
      serverListener = null;
      
      if(session != null){
          session.unloadSession();
      }
      if(session != null){
          session.stop();
      }
      
      session = null;
      
      // Releases onLoginRequest and onLogout if either is still waiting.
      synchronized(_loginMonitor){
        _loginMonitor.notifyAll();
      }
    }
      
      
  public boolean isSessionReusable()
  {
    return true;
  }
  
  //**********************Utility Methods ==----******************
  
    public STUser getSTUser() {
        // Null before login and after cleanup, because getLogin depends on the login service.
        if(getLogin() != null) {
            return getLogin().getMyUserInstance();
    }
    return null;
  }

  /**
   * Synchronized so that two callers do not check the same candidate at once. Up to ten new ids
   * are generated while the candidate is in the chat cache; after ten tries the last one is
   * returned whether or not it is free.
   */
  public synchronized  String createConversationId()
  {
    String tmp = net.rim.protocol.im.service.ImService.generateConversationId();
    //Ensure it is not already in use
    ChatMap chatcache = SametimeService.getInstance().getChatCache();

    for(int i = 0;  chatcache.getChat(tmp) != null && i < 10; i++) {
        tmp = net.rim.protocol.im.service.ImService.generateConversationId();
        Logger2.logDevice(deviceIdentification, "Generated CONVERSTATIONID already in use: ", tmp);
    }
    Logger2.logDevice(deviceIdentification, "CONVERSTATIONID", tmp);
    return tmp;
  }

    /**
     * Return the name of the state for the session.
     */
    public String getStateName()
    {
        // Null until the first login request creates the state machine.
        if (stateMachine!=null)
        {
            return stateMachine.getCurrentState().getName();
        }
        return null;
    }

    /**
     * Retrieve User information by making an HTTP call to the server.
     */
    public void syncAddressBookViaHttp(Set ctuId) {
        // Every id goes into one state 2 request; any failure is logged and the request is
        // dropped.
        try {
            net.rim.protocol.im.service.sametime.addressbook.AddressBookRequestTask request = new net.rim.protocol.im.service.sametime.addressbook.AddressBookRequestTask();
    	    request.setService(this);
            request.setState(2);
            for (Iterator it = ctuId.iterator(); it.hasNext(); ) {
            	Object ctuID = it.next();
            	request.add(ctuID);
        	}
            net.rim.protocol.im.service.sametime.addressbook.AddressBookService.submitTask(request);
        } catch (Exception e){
            if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL,"addressBookPollingRequest: "+e.getMessage());   
            }
        }
    }

    /**
     * Retrieve User information by making request to the ST server.
     */
    public void syncAddressBookViaApi(Set ctuId) {
    	// A null or empty set sends nothing.
    	if(ctuId == null || ctuId.isEmpty()) { return; }
        try
        {
 	    // The query runs on the address book API pool; a rejected job is logged and not retried.
 	    net.rim.protocol.im.service.sametime.addressbook.AddressBookApiQueryTask task = new net.rim.protocol.im.service.sametime.addressbook.AddressBookApiQueryTask(this, ctuId);
            try
    	    {
    		SametimeService.getInstance().getRetrieveAddressBookAPIPool();
    		net.rim.protocol.im.service.sametime.addressbook.AddressBookApiPool.submitJob2(task);
    	    }
            catch (RejectedExecutionException e)
            {
                if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                    Logger2.log(LogService.LEVEL_ALL,"getAddressBookWithUserInfo: the job will not be executed");   
                }
            }
    	} catch(Exception e) {
    		if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
                Logger2.log(LogService.LEVEL_ALL,"getAddressBookWithUserInfo: "+e.getMessage());   
            }
    	}
    }

    /**
     * No default capability flags are set for this session.
     */
    public int getDefaultCapability()
    {
        return 0;
    }
    
    /**
     * Returns the loginId used to log in to the server
     */
    public String getLoginId(){
        // The id is cached after the first successful read. Before login the method returns ""
        // without caching, so later calls try again; cleanup does not reset the cached value.
        if(_loginId == null) {
            STUser user = getSTUser();
            if(user == null) return "";
            _loginId = user.getId().getId();
        }
        return _loginId;
    }

    /**
     * Fallback order is the nickname, then the name (an empty string counts as missing for both),
     * then the display name, then the login id; for example, an empty nickname and the name "Pat"
     * give "Pat". It returns "" when not logged in.
     */
    public String getDisplayName() {
        STUser user = getSTUser();
        if(user == null) return "";
        
        String name = user.getNickName();
        if(name == null || name.length() == 0) name = user.getName();
        if(name == null || name.length() == 0) name = (user.getDisplayName() == null) ? getLoginId() : user.getDisplayName();
        
        return name;
    }

    public LookupService getLookupService(){
	    return lookupService;
    }

    /**
     * Supplies the MultiChat for invitations that create or replace a chat.
     */
    abstract protected MultiChat createChat(String conversationId);

    @Override
    public net.rim.protocol.im.transfer.ServerReceiver createServerReceiver(){        
        // Incoming device transfers for this session are handled by a DeviceFileTransferListener
        // bound to it.
        return new net.rim.protocol.im.service.sametime.DeviceFileTransferListener(this);
    }

    @Override
    public void onDisplayImageRequest(String[] myLoginId, String[] official, int[] code) {
        // Image requests need client version 50000 or later and a user info service; the mode
        // switch matches the address book, and any exception is ignored.
        if(clientVersion < 50000 || userInfoService == null){
        	return;
        }
        
        String mode = RimPublicProperties.getInstance().getProperty("improxy.addressbook", "api");
            
        try {
                
         if(mode.equalsIgnoreCase("http")) 
         {
             fetchImagesViaHttp(myLoginId, official, code);
         }else if(mode.equalsIgnoreCase("api")) 
         {
             fetchImagesViaApi(myLoginId, official, code);
         }
        }catch (Exception e) {}
    }

 private void fetchImagesViaApi(String[] myLoginId, String[] official, int[] code){
 }


    /**
     * Sends the login ids in one state 1 request; failures are only logged.
     */
    private void fetchImagesViaHttp(String[] myLoginId, String[] official, int[] code){
        try{
            net.rim.protocol.im.service.sametime.addressbook.AddressBookRequestTask request = new net.rim.protocol.im.service.sametime.addressbook.AddressBookRequestTask();
            request.setService(this);
            request.setState(1);
            for(int i=0; i<myLoginId.length; i++) {
                request.add(myLoginId[i]);
            }
            net.rim.protocol.im.service.sametime.addressbook.AddressBookService.submitTask(request);
        }catch(Exception e) {
            if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL,"getImageWithHttp: "+e.getMessage());   
            }
        }
    }

    public UserInfoService getUserInfoService(){
        return userInfoService;
    }

    public LocationService getLocationService(){
        return locationService;
    }

  /**
   * Called from initServices before the file transfer component is fetched.
   */
  protected abstract void initFileTransferSupport();

  /**
   * Ids start at 1 and increase by one on each call: 1, 2, 3 and so on.
   */
  public int nextRequestId(){
    if(_seq == null){
      _seq = new AtomicInteger(0);
    }
    return _seq.incrementAndGet();
  }
    
    /**
     * Each code carries a space, mostly at the end, so a smiley matches only with it; for example,
     * "hi :)" at the very end of the text does not count, while "hi :) there" does.
     */
    private static final String[] smileyCodes = new String[] {":) ", ":-) ", "=) "," =-) ", ";) ", ";-) ", ":-( ", ":( ", ":-@ ", ":@ ", ":-D ", ":D ", ":' ", "( =o", "=0 ", "=O ", ":o ", ":0 ", ":O ", "=-o ", "=-0 ", "=-O ", ":-o ", ":-0 ", ":-O ", ":P ", "=P ", ":-P "," =-P ","8-) ", "8) ", ":-S ", ":S ", ":-$ ", ":$ ", ":/ ", ":-/ ", "(y) ", "(n) ", "/:) ", "/:-) ","=o "};
    
    /**
     * 
     *  When the text holds both an entity and a smiley: from the device, replace
     *  &amp; with &amp;amp; , &gt; with &amp;gt; and &lt; with &amp;lt;; from the
     *  server, turn the entities back into characters.
     * 
     * */
 
    public String formatSmileyText(String text,MultiChatMode mode)
    {
        // Changes the text only when two checks both pass: some '&' is followed by 'a', 'l' or
        // 'g', and some smiley code appears. For example, "x &amp; y" without a smiley is returned
        // unchanged.
        try{
            int tlen=text.length();
            boolean ampFound = false;
            for (int p= 0; p<tlen; p++)
            {
                if(text.charAt(p)=='&')
                {
                    // A '&' in the last position is skipped, so charAt never reads past the end.
                    if(p !=tlen-1 )
                    {
                        if(text.charAt(p+1)=='a'||text.charAt(p+1)=='l'||text.charAt(p+1)=='g')
                        {
                            ampFound = true;
                            break;
                        }  
                    }
                }   
            }
            
            if (ampFound==false)
                return text;            

           
            boolean smileyFound = false;
            int pos=-1;
            int i;                

            for(i=0;i<smileyCodes.length;i++)
            {
                if(text.indexOf(smileyCodes[i])!=-1)
                {
                    smileyFound = true;
                    break;
                }                  
            }
            
            if (smileyFound==false)
                return text;  
            
            if(mode==MultiChatMode.MULTI_CHAT_FROM_DEVICE)
            {
                // "&amp;" must be replaced before "&gt;" and "&lt;". Those two replacements
                // produce "&amp;gt;" and "&amp;lt;", which a later "&amp;" pass would escape a
                // second time. Example: "a &lt; b :) " becomes "a &amp;lt; b :) ".
                text =text.replaceAll("&amp;","&amp;amp;");
                text =text.replaceAll("&gt;","&amp;gt;");
                text =text.replaceAll("&lt;","&amp;lt;");                   
            }
            
            else if (mode==MultiChatMode.MULTI_CHAT_FROM_SERVER)
            {
                // "&amp;" is turned back last, so only one level of escaping is undone. "&amp;lt;"
                // holds no "&lt;" for the first two passes and ends as "&lt;", not "<".
                text =text.replaceAll("&gt;",">");
                text =text.replaceAll("&lt;","<");
                text =text.replaceAll("&amp;","&");                                
            }
            
        }
        catch (Exception e)
        {
            {
                if(Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                    Logger2.log(LogService.LEVEL_ALL, "Failed to modify the text with smileys : ");
                e.printStackTrace();
            }
            // On any exception the text is returned as far as it had been changed.
            return text;   
        }
        return text;
    }
    
    /** Puts a space after each '<' when the text holds a tag-like '<' and a smiley. */
    private String escapeLessThan(String text)
    {
        // Puts a space after every '<', including those already followed by one, but only when
        // some '<' has a non-space after it and a smiley code appears. For example, "a < b <c :) "
        // becomes "a <  b < c :) ".
        try {
          int tlen=text.length();
          boolean ampFound = false;
          for (int p= 0; p<tlen; p++)
          {
            if(text.charAt(p)=='<')
            {
              // A '<' in the last position does not count.
              if( p != tlen-1 )
              {
                if( text.charAt(p+1) != ' ' )
                {
                  ampFound = true;
                  break;
                }
              }
            }
          }

          if (ampFound==false)
            return text;

          boolean smileyFound = false;
          int pos=-1;
          int i;

          for(i= 0; i<smileyCodes.length; i++)
          {
            if(text.indexOf(smileyCodes[i])!=-1)
            {
              smileyFound = true;
              break;
            }
          }

          if (smileyFound==false)
            return text;

              text =text.replaceAll("<","< ");
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return text;
        }
        return text;
  }

  //onLookupRequest
  @Override
  public void onLookupRequest(int[] serviceTypes,
                              int requestType,
                              String[] id,
                              int[] searchTypes,
                              int maxHits,
                              Integer feature)
  {
    // id[0] has the form "types;ids", for example "1,2;alice,bob", which gives search types {1, 2}
    // and the query {alice, bob}. Without a ';' the whole string is one query with search type 1.
    String str = id[0];

    int pos = str.indexOf(";");
    int[] searchTps;
    String[] queryId;
    if(pos != -1)
    {
      String tmp = str.substring(0, pos);
      String[] tmp2 = tmp.split(",");

      searchTps = new int[tmp2.length];

      int i = 0;
      while (i < tmp2.length)
      {
        // A type that is not a number throws NumberFormatException, and the exception leaves this
        // method.
        searchTps[i] = Integer.parseInt(tmp2[i].trim());
        i++;
      }

      // The ids run up to a second ';' if there is one; text after it is ignored.
      pos = str.indexOf(";", pos + 1);
      if(pos < 0)
      {
        pos = str.length();
      }

      // Recomputes the position of the first ';' from id[0], which is the same string as str.
      tmp = str.substring(id[0].indexOf(";") + 1, pos);
      queryId = tmp.split(",");
    }
    else
    {
      searchTps = new int[] {1};
      queryId = new String[] {str};
    }

    int requestCode = 0;
    String[] foundScreenNames = null;
    String[] foundLoginIds = null;


    if(getContactManager() != null){
      STObject[] found = buddyController.resolveUser(searchTps, queryId, requestType);
      if(found != null){
        // Results are cut to maxHits; for example, 5 matches with maxHits 3 return the first 3.
        int length = java.lang.Math.min(maxHits, found.length);
        foundScreenNames = new String[length];
        foundLoginIds = new String[length];
        for(int v = 0; v < length; v++)
        {
          if(found[v] instanceof STUser)
          {
            STUser usr = ((STUser)found[v]);
            // For a user, the screen name array gets the server id and the login id array gets the
            // name, or the display name when the name is null.
            foundScreenNames[v] = usr.getId().getId();
            foundLoginIds[v] = (usr.getName() == null) ? usr.getDisplayName() : usr.getName();
          }
          else if (found[v] instanceof STGroup)
          {
            // For a group, only the name is set, and the screen name slot stays null.
            foundLoginIds[v] = ((STGroup)found[v]).getName();
          }
        }
      }
      else
      {
        // Code 9 is sent when the search returns nothing, and code 100 when no contact list is
        // available.
        requestCode = 9;
      }
    }
    else
    {
      requestCode = 100;
    }

    try
    {
      // The reply always carries the type list {1}; a failure while sending is ignored.
      serverListener.sendOptions(requestCode, null, requestType,
                        foundScreenNames, foundLoginIds,
                        new int[] {1});
      return;
    }
    catch (Exception e)
    {
    }
  }

}
