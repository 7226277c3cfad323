package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;
import javax.security.auth.Subject;
import net.rim.device.api.im.contacts.group.Group2;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.HttpProxySelector;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * One device's CWA session: it signs in over HTTP, then turns device commands into CwaRequests
 * batches stamped with the session id.
 */
public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {

  private BigInteger ackId;
  private ScheduledFuture pendingTask;
  private int errorCount;
  private int connectAttempts;
  private int authAttempts;
  private int authAttempts2;
  private final String baseUrl;
  ContactList sessionStore;
  private boolean contactsSynced;
  private final List pendingRequests;
  private String serverDomain;
  private long pollWaitMillis = 0L;
  private HttpClient httpClient;
  private final HostConfiguration hostConfig;
  private HttpState httpState;
  private String loginUser;
  private String loginPassword;
  private String authDomain;
  private AuthenticatedProxy proxy;
  private boolean formsOnly = false;
  private Subject subject;
  private boolean formsAuthentication;
  private int getCount;
  private LoginTracker syncState;
  private String cwaTicket;
  private BigInteger sid;
  private static final BigInteger zeroId = new BigInteger("0");
  private AtomicLong nextId;
  private String signInData;
  private final ObjectFactory objectFactory;
  private int lastDeviceState = 0;

  private void signinAndInitiateSession(final HttpMethod httpMethod, long homeCountry) {
    try {
      synchronized(this) {
        // Counters are reset under the session lock, so each sign-in starts from zero attempts.
        errorCount = 0;
        authAttempts = 0;
      
        final String rsp = (String) processHttpClientRequest(httpMethod, null, null, true);
      
        // a failed logon is reported in the LogonFailure header
        final Header logonFailure = httpMethod.getResponseHeader("LogonFailure");
        if (logonFailure != null) {
          // The header is checked before the body, so a failure code always raises even if a body
          // came back. 2, 11 and 12 map to specific exceptions; any other code maps to
          // CwaServerException.
          final int logonFailureErrorCode = convertStringToInt(logonFailure.getValue());
          log(4, "CWA Logon Failure code", logonFailureErrorCode);
          switch (logonFailureErrorCode) {
          case 2:
            throw new InvalidCredentialsException();
          case 11:
            throw new AccountLockedException();
          case 12:
            throw new PasswordExpiredException();
          default:
            throw new CwaServerException(logonFailureErrorCode + " (CWA server error code)");
          }
        }
      
        // A null body is neither an error nor a login: the method returns with loggedIn still
        // false.
        if (rsp != null) {
          processCwaResponses(rsp, null);
          // processCwaResponses is expected to fill cwaTicket. init() clears it, so a ticket from
          // an earlier login cannot satisfy this check.
          if (cwaTicket == null) {
            throw new CwaServerException("CWA server did not return a cwaTicket in signon response");
          }
        
          if (signInData != null) {
            CwaRequests initiateSessionRequest = objectFactory.createCwaRequests();
            // No session exists yet, so the initiate request carries sid zero.
            initiateSessionRequest.setSid(zeroId);
          
            initiateSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsInitiateSession(buildInitiateSessionRequest(homeCountry)));
            sendRequest(initiateSessionRequest);
              
            // A positive sid after sendRequest marks an established session. loggedIn, success
            // reporting, the contact store and the open GET are set up only then. If sid stays
            // zero, nothing is reported and no exception is raised.
            if (sid != null && sid.compareTo(zeroId) > 0) {
              loggedIn = true;
              reportToMonitoring(OperationResult.SUCCESS, 0, null);
              sessionStore = new ContactList(userId);  
              issueOpenGet();
            }
          } 
          else {
            log(2, "Sign-in Name", userId + ", does not match SIP URI of authenticating user; login failed");
            kickout(306);
          }
        }
      }
    }
    catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }
  
  private String formsBasedAuthentication(String password, long homeCountry) {    
    try {
      log(3, "Trying forms based authentication", account);
      formsAuthentication = true;
      // init() replaces httpState with a new one. Keeping the old state carries over cookies and
      // credentials gathered before the switch to forms logon. formsAuthentication is set before
      // init() because init() does not reset it.
      HttpState hs = httpState;
      init();
      httpState = hs;

      StringBuilder urlBuffer = new StringBuilder();
      urlBuffer.append(baseUrl).append("/forms/logon.html");
      String formsLoginUrl = urlBuffer.toString();
      
      log(100, "IM Proxy -> CWA Server", formsLoginUrl);
      selectProxy(formsLoginUrl);
      
      final PostMethod postMethod = new PostMethod(formsLoginUrl);
      try {
        CwaRequests authenticationRequest = objectFactory.createCwaRequests();
        authenticationRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsLogon(buildLogonRequest(account, password)));
        byte[] bytes = marshalRequest(authenticationRequest, Logger2.isLoggingEnabled(100));

        if (Logger2.isVerbose()) {
          log(4, "IM Proxy -> CWA Server", maskPasswordContent(new String(bytes)));
        }
        
        postMethod.setRequestEntity(new ByteArrayRequestEntity(bytes));
        postMethod.addRequestHeader("Content-Type", "");
        // Credentials travel in the request body, so HttpClient must not answer authentication
        // challenges on this method.
        postMethod.setDoAuthentication(false);
        signinAndInitiateSession(postMethod, homeCountry);
      }
      catch (InvalidCredentialsException e) {
        // There is one retry only, with sessionCookie as the account name and only when it
        // differs. A second InvalidCredentialsException propagates out of
        // signinAndInitiateSession. The changed account is kept.
        if (sessionCookie != null && !account.equals(sessionCookie)) {
          log(3, "Trying forms based authentication again with", account);
          account = sessionCookie;
          CwaRequests authenticationRequest = objectFactory.createCwaRequests();
          authenticationRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsLogon(buildLogonRequest(account, password)));
          byte[] bytes = marshalRequest(authenticationRequest, Logger2.isLoggingEnabled(100));
          
          if (Logger2.isVerbose()) {
            log(4, "IM Proxy -> CWA Server", maskPasswordContent(new String(bytes)));
          }

          postMethod.setRequestEntity(new ByteArrayRequestEntity(bytes));
          postMethod.addRequestHeader("Content-Type", "");
          postMethod.setDoAuthentication(false);
          signinAndInitiateSession(postMethod, homeCountry);
        }
        else
          throw e;
      }
      
      return formsLoginUrl;
    }
    catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  private void selectProxy(final String loginUrl) {
    try {
      // The first active authenticated HTTP proxy that answers a HEAD probe wins. A proxy whose
      // probe throws IOException is marked inactive, the proxy host is cleared, and the next
      // candidate is tried. If none qualifies, the login fields keep their earlier values.
      for (Proxy proxy : (List<Proxy>) HttpProxySelector.getInstance().select(new URI(loginUrl))) {
        if ((proxy.type() == Proxy.Type.HTTP) && (proxy instanceof AuthenticatedProxy)) {
          AuthenticatedProxy p = (AuthenticatedProxy) proxy;
          if (p.isActive()) {
            hostConfig.setProxy(p.getHostname(), p.getPort());
            log(4, "use proxy", proxy.toString());
            HeadMethod head = null;
            try {
              head = new HeadMethod(loginUrl);
              httpClient.executeMethod(hostConfig, head, httpState);
            }
            catch (IOException ioe) {
              p.setActive(false);
              hostConfig.setProxyHost(null);
              continue;
            }
            finally {
              // The probe's connection is released whether the HEAD succeeds or fails.
              if (head != null) {
                head.releaseConnection();
              }
            }

            this.proxy = p;
            String proxyUserName = this.proxy.getUsername();
            if (proxyUserName != null) {
              int atPos = proxyUserName.indexOf('@');
              if (atPos == -1) {
                int slashPos = proxyUserName.indexOf('\\');
                if (slashPos == -1) {
                  authDomain = null;
                  loginUser = proxyUserName;
                }
                else {
                  authDomain = proxyUserName.substring(0, slashPos);
                  loginUser = proxyUserName.substring(slashPos + 1);
                }
              }
              else {
                loginUser = proxyUserName.substring(0, atPos);
                authDomain = proxyUserName.substring(atPos + 1);
              }
            }
            loginPassword = this.proxy.getPassword();    
            return;
          }
        }
      }
    }
    catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }
  
  @Override
  public void onLogout(String message) {
    try {
      // TerminateSession is sent only for an established session. releaseResource runs in any
      // case, even if the send throws.
      if (sid != null && sid.compareTo(zeroId) > 0) { 
        CwaRequests terminateSessionRequest = objectFactory.createCwaRequests();
        terminateSessionRequest.setSid(sid);        
        terminateSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsTerminateSession(buildTerminateSessionRequest()));
        sendRequest(terminateSessionRequest);
      }
    } 
    finally {
      releaseResource();
    }
  }
  
  synchronized public void releaseResource() {
    // loggedIn is cleared first, then the pending job is cancelled, the service entry removed and
    // the connection closed.
    loggedIn = false;
    cancelFutureJob();
    CwaService.getInstance().removeSession(deviceIdentification, this);
    closeHttpConnection();
  }

  private void cancelFutureJob() {
    if (pendingTask != null) {
      // cancel(true) also interrupts a task already running. purge then drops cancelled tasks from
      // the shared executor's queue.
      pendingTask.cancel(true);
      pendingTask = null;
    }
    CwaService.getScheduledExecutor().purge();
  }
    
  /**
   * This resets every per-login field. sid returns to zero, which onLogout and the login check
   * read as "no session". httpState and syncState become new objects, but formsAuthentication is
   * left as it is.
   */
  private void init() {
    loggedIn = false;
    contactsSynced = false;
    formsOnly = false;
    pendingRequests.clear();
    errorCount = 0;
    authAttempts = 0;
    connectAttempts = 0;
    authAttempts2 = 0;
    ackId = zeroId;
    getCount = 0;
    pollWaitMillis = 0L;
    subject = null;
    httpState = new HttpState();
    syncState = new LoginTracker(this);
    cwaTicket = null;
    sid = zeroId;
    nextId = new AtomicLong(0L);
    lastDeviceState = 0;
  }
  
  @Override
  public void onKeepAlive() {
    // A keep-alive on a session that is not logged in ends it with code 303.
    if (!isLoggedIn())
      kickout(303);
  }
  
  private boolean isGroupInvalid(String iGroupName) {
    // Null, blank, "~" and the two built-in list names (in any case) cannot be used as group
    // names.
    return iGroupName == null 
           || iGroupName.trim().length() == 0 
           || "~".equals(iGroupName) 
           || "All Contacts".equalsIgnoreCase(iGroupName) 
           || "Other Contacts".equalsIgnoreCase(iGroupName); 
  }

  // /////////////////////////////////////////////////////////////////////////
  // Group commands
  
  @Override
  public void onAddGroupRequest(final String iGroupName, Boolean iGroupExpanded) {
    String groupName = iGroupName;
    
    // The rejection is reported with the requested name, but creation still goes ahead under a
    // generated name.
    if (isGroupInvalid(groupName)) {
      serverListener.sendAddGroupResponse(121, null, null, groupName, groupName);
      groupName = "New Group";
    }
      
    // pick a group name that is not taken yet
    int index = 0;
    // For example, if "Work" is taken, 122 is reported and "New Group" is tried next. If that is
    // taken too, "New Group 1" and then "New Group 2" follow. The first pass sets "New Group"
    // again, so numbering starts at 1. 122 is sent only while the name being tried does not start
    // with "New Group".
    while (sessionStore.hasGroupName(groupName)) {
      if (!groupName.startsWith("New Group"))  {
        serverListener.sendAddGroupResponse(122, null, null, groupName, groupName);
      }
      if (index == 0) {
        groupName = "New Group";
      }
      else {
        groupName = "New Group " + index;
      }
      index++;
    }
    
    CwaRequests addGroupRequest = objectFactory.createCwaRequests();
    addGroupRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    addGroupRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAddGroup(buildAddGroupRequest(groupName)));
    sendRequest(addGroupRequest);
  }

  @Override
  public void onRemoveGroupRequest(String iGroupName, String iCookie) {
    // The default group cannot be removed: 121 is sent and no request goes to the server.
    if (iGroupName.equals(CwaConstants.DEFAULT_GROUP)) {
      serverListener.sendRemoveGroupResponse(121, null, null, iGroupName, iCookie);
      return;
    }
      
    CwaRequests removeGroupRequest = objectFactory.createCwaRequests();
    removeGroupRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    removeGroupRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsDeleteGroup(buildDeleteGroupRequest(iGroupName)));
    sendRequest(removeGroupRequest);
  }

  @Override
  public void onRenameGroupRequest(String iOldName, String iCookie, String iNewName) {
    // The default group cannot be renamed: 121 is sent and no request goes to the server.
    if (iOldName.equals(CwaConstants.DEFAULT_GROUP)) {
      serverListener.sendRenameGroupResponse(121, null, null, iOldName, iCookie, iNewName);
      return;
    }
    
    CwaRequests renameGroupRequest = objectFactory.createCwaRequests();
    renameGroupRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    renameGroupRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateGroup(buildUpdateGroupRequest(iOldName, iNewName)));
    sendRequest(renameGroupRequest);    
  }
  
  // /////////////////////////////////////////////////////////////////////////
  // Contact commands
  
  @Override
  public void onAddContactRequest(String contact, String groupId, String categoryId, String restrictedAfk, int redirectMethod, String requestId, Integer presenceAccessLevel) {
    // The default group skips the group and category checks; any other group needs both to be
    // known. A null groupId gets 121.
    if (groupId != null && (groupId.equals(CwaConstants.DEFAULT_GROUP) || (sessionStore.hasGroup(groupId) && sessionStore.hasCategory(categoryId)))) {

      if (contact == null) {
        serverListener.sendAddContactResponse(110, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        return;
      }
      else if (!AddressValidator.isValid(contact)) {
        serverListener.sendAddContactResponse(110, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        return;
      }
    
      // at most one '@', neither first nor last
      int indexAt1 = contact.indexOf('@');
      int indexAt2 = contact.lastIndexOf('@');
      // This rejects "@x", "x@" and "a@b@c". A name with no '@' passes and gets the server domain
      // below.
      if (indexAt1 == 0 || (indexAt1 != -1 && (indexAt1 == contact.length() - 1 || indexAt1 != indexAt2))) {
        serverListener.sendAddContactResponse(110, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        return;
      }

      // add a "local" domain to the buddy address if not provided.
      if (indexAt1 == -1) {
        // For example, "alice" becomes "alice@" followed by serverDomain.
        contact = contact + "@" + serverDomain;
      }
    
      // If the contact is already in this group, 111 is reported and the full group list is resent
      // to the device.
      if (sessionStore.isInGroup(contact, groupId)) {
        serverListener.sendAddContactResponse(111, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        Group2[] gr = getClientGroups();
        serverListener.sendGroups(getEtag(gr), gr);
        return;
      }
      
      int atPos = contact.indexOf('@');
      String sipContact = "sip:" + contact.substring(0, atPos + 1) + contact.substring(atPos + 1).toLowerCase();
      
      CwaRequests addContactRequest = objectFactory.createCwaRequests();
      addContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId

      if (sessionStore.getContact(contact) == null) {
        addContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAddContact(buildAddContactRequest(sipContact, groupId)));
        // The unsubscribe goes out as its own request before the add batch is sent at the end. The
        // presence query rides in the same batch as the add.
        if (sessionStore.findSubscription(contact) != null) {
          addContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsQueryPresence(buildQueryPresenceRequest(sipContact)));
          List sipAddresses = new ArrayList();
          sipAddresses.add(sipContact);
          CwaRequests unSubscribePresenceRequest = objectFactory.createCwaRequests();
          unSubscribePresenceRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
          unSubscribePresenceRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUnSubscribePresence(buildUnSubscribePresenceRequest(sipAddresses)));
          sendRequest(unSubscribePresenceRequest);
        }  
      }  
      else {
        // contact added to some subgroup(s)
        final Set groups = sessionStore.getGroups(contact);
        // add the new group to existing ones
        groups.add(groupId);
        addContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAddContact(buildUpdateContactRequest(sipContact, groups)));
      }
      sendRequest(addContactRequest);     
      return;
    }
    serverListener.sendAddContactResponse(121, null, null, null, contact, null, groupId, categoryId, 0, null, null);
  }

  @Override
  public void onMoveContactRequest(String bpsItem, String bpsGroupId, String newGroupId, String requestId, String newCategoryId) {
    if (isGroupInvalid(newGroupId)) {
      serverListener.sendMoveContactResponse(121, null, null, bpsItem, bpsGroupId, newGroupId, requestId, newCategoryId);
      return;
    }
    
    String contact = "sip:" + bpsItem;    
    
    CwaRequests updateContactRequest = objectFactory.createCwaRequests();
    updateContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    
    // contact has been removed from some subgroup and added to another one
    Set groups = sessionStore.getGroups(bpsItem);
    // replace the old group with the new one
    groups.remove(bpsGroupId);
    groups.add(newGroupId);
    updateContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContact(buildUpdateContactRequest(contact, groups)));
    sendRequest(updateContactRequest);
  }

  @Override
  public void onAcceptContactResponse(String bpsItem, boolean bpsAuthorized, String bpsRequestId, boolean accepted, Integer presenceAccessLevel) {
    CwaRequests acceptContactRequest = objectFactory.createCwaRequests();
    acceptContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    acceptContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAcknowledgeSubscriber(buildAcknowledgeSubscriberRequest(bpsItem)));
    // The acknowledge is always sent. The container update is added only when an access level came
    // with the packet.
    if (presenceAccessLevel == null) {
      Logger2.log(2, "Unexpected AcceptContactResponse packet from device (no presenceAccessLevel)");
    }
    else
      acceptContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContainer(buildUpdateContainerRequest(bpsItem, getCwaPresenceAccessLevel(presenceAccessLevel))));
    sendRequest(acceptContactRequest);
  }

  @Override
  public void onRemoveContactRequest(String item, String groupId, String requestId, boolean allGroups) {
    String contact = "sip:" + item;

    CwaRequests removeContactRequest = objectFactory.createCwaRequests();
    removeContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    
    // A null groupId deletes the contact entirely. Otherwise only this one group is dropped from
    // its membership.
    if (groupId == null) {
      removeContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsDeleteContact(buildDeleteContactRequest(contact)));
    } else {
      // contact removed from a subgroup - just update the contact
      Set groups = sessionStore.getGroups(item);
      // remove this contact from the particular group
      groups.remove(groupId);
      removeContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContact(buildUpdateContactRequest(contact, groups)));
    }
    sendRequest(removeContactRequest);
  }

  @Override
  public void onBlockContactRequest(String bpsItem, boolean bpsBlock, int bpsBlockAfk) {
    Logger2.log(2, "Received BlockContactRequest packet from device. Not supported by this server.");
  }

  @Override
  public void onSetPresence(boolean isPersistent, int state, String message, String urlFromRequest, Hashtable userLocations, Integer presenceAccessLevel) throws CwaException {
    try {
      // A persistent -1 marks the device active again (lastDeviceState 0) and publishes machine
      // state 3500. A non-persistent -1 is only stored and publishes nothing.
      if (state == -1 && isPersistent) {
        lastDeviceState = 0;
        sendRequest(buildMachineStatePublishSelfPresenceRequest(3500L).getBytes("UTF-8"));
      }
    
      // Only non-persistent states are remembered; isDeviceActive reads this value.
      if (!isPersistent) {
        lastDeviceState = state;
      }
        
      if (state > -1) {
        String publishSelfPresenceRequest;
        
        // States 14 and 15 publish machine state 5000, and a non-persistent state 5 publishes
        // 15500. Every other state publishes basic presence with the message, sending "" when it
        // is null.
        if (state != 14 && state != 15) { 
          if (state == 5 && !isPersistent) {
            publishSelfPresenceRequest = buildMachineStatePublishSelfPresenceRequest(15500L);
          }
          else {
            publishSelfPresenceRequest = buildBasicPublishSelfPresenceRequest(state, message == null ? "" : fixTextFromDeviceToServer(message), urlFromRequest);
          }
        }
        else {
          publishSelfPresenceRequest = buildMachineStatePublishSelfPresenceRequest(5000L);
        }
      
        sendRequest(publishSelfPresenceRequest.getBytes("UTF-8"));
      }
    
      // handle location based presence
      if (presenceAccessLevel != null) {
        // Levels 8 and 1 publish the first location tagged 1, and level 4 publishes an empty
        // location. Other levels publish no location.
        if (presenceAccessLevel.intValue() != 8 && presenceAccessLevel.intValue() != 1) {
          if (presenceAccessLevel.intValue() == 4) {
            sendRequest(buildLocationPublishSelfPresenceRequest("").getBytes("UTF-8"));
          }
        } 
        else if (userLocations != null && userLocations.size() > 0) {
          for (Object item : userLocations.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Integer thetag = (Integer) entry.getKey();
            String location = (String) entry.getValue();
            if (thetag.intValue() == 1) {
              sendRequest(buildLocationPublishSelfPresenceRequest(location).getBytes("UTF-8"));
              break;
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Every failure, including the checked encoding exception from getBytes, reaches the caller
      // as a CwaException that carries only the message.
      throw new CwaException(e.getMessage());
    }
  }
  
  /**
   * This is true when the last non-persistent state was 0, or after a persistent -1 reset.
   */
  private boolean isDeviceActive() {
    return lastDeviceState == 0;
  }

  @Override
  public void onSetAlert(String contact, boolean haveAlert) {
    super.onSetAlert(contact, haveAlert);

    // The user's own entry is never updated. Failures are logged, not thrown.
    if (!contact.equals(sessionStore.getUserId())) {
      String fullContact = "sip:" + contact;
      CwaRequests updateContactRequest = objectFactory.createCwaRequests();
      updateContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
      try {
        updateContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContact(buildUpdateContactRequest(fullContact, haveAlert)));
        sendRequest(updateContactRequest);
      }
      catch (CwaException ce) {
        log(1, "ServerException", ce.getMessage());
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////////
  // Chat commands
  
  @Override
  public void onTyping(String bpsIdentity, boolean isTyping, String bpsSessionKey) {
    // Without a key in the packet, the key stored for the identity is used. If there is none,
    // nothing is sent.
    if (bpsSessionKey == null) {
      bpsSessionKey = sessionStore.getSessionKey(bpsIdentity);
      if (bpsSessionKey == null) {
        Logger2.log(4, Logger2.getResource("CWA_FAILED_REQUEST_TYPING"));
        return;
      }
    }
    String conversationId = sessionStore.getConversationId(bpsSessionKey);
    if (conversationId != null) {
      CwaRequests notifyComposingRequest = objectFactory.createCwaRequests();
      notifyComposingRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
      notifyComposingRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildNotifyComposingRequest(conversationId, isTyping)));
      sendRequest(notifyComposingRequest);
    }
  }
  
  @Override
  public void onMessage(String bpsItem, String bpsSessionKey, String contact, String participantID, String message, Integer nackErrorData) {
    if (CwaService.getInstance().isShutdown()) {
      return;
    }
    // A missing participantID falls back to the stored key. A known one is stored for the contact
    // for later lookups.
    if (participantID == null) { 
      participantID = sessionStore.getSessionKey(contact);
    }
    if (participantID != null && contact != null) {
      sessionStore.setSessionKey(contact, participantID);
    }

    Contact2 user = sessionStore.getContact(contact);
    
    // the contact may not receive messages: drop the message and report an error instead
    if (user != null && (!user.isAuthorized() || (user.getStatus() == 3 && sessionStore.getSessionKey(contact) == null))) {
      String dropAddress = participantID;
      if (dropAddress == null) {
        dropAddress = sessionStore.resolveAddress(contact);
      }
      serverListener.sendChatError(354, dropAddress, null);
      return;
    }
    
    String conversationId = sessionStore.getConversationId(participantID);
    if (conversationId != null) {
      // A pending conversation is accepted even when the message is empty.
      if (sessionStore.isPendingAccept(conversationId)) {
        // this session had not been accepted.  Accept it before sending message
        CwaRequests acceptIMSessionRequest = objectFactory.createCwaRequests();
        acceptIMSessionRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
        acceptIMSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildAcceptImSessionRequest(conversationId)));
        sendRequest(acceptIMSessionRequest);
        sessionStore.setAccepted(conversationId);
      }
      
      if (message != null && message.length() > 0) {
        if (sessionStore.isSessionReady(conversationId)) {
          CwaRequests sendMessageRequest = objectFactory.createCwaRequests();
          sendMessageRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
          sendMessageRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildSendMessageRequest(conversationId, fixTextFromDeviceToServer(message))));
          sendRequest(sendMessageRequest);
        }
        else if (message != null && message.length() > 0) {
          // session not ready yet - keep the message for later
          sessionStore.queueMessage(participantID, message);
        }
      }
    }
    else if (contact != null && message != null && message.length() > 0) {
      // no conversation yet - start a new one with this message
      CwaRequests initiateIMSessionRequest = objectFactory.createCwaRequests();
      initiateIMSessionRequest.setSid(sid); 
      initiateIMSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildInitiateImSessionRequest(contact, fixTextFromDeviceToServer(message), participantID)));
      sendRequest(initiateIMSessionRequest);
    }
  }

  private String fixTextFromDeviceToServer(String msg) {
    String crnlMsg = msg;
    // Text is converted only when it has no CRLF at all, so "a\nb" becomes "a\r\nb". Text that
    // mixes CRLF and bare LF is left unchanged.
    if (msg.indexOf("\r\n") == -1 && msg.indexOf('\n') != -1) {
      // LF-only line breaks - convert to CRLF
      crnlMsg = msg.replaceAll("\n", "\r\n");
    }
    return crnlMsg;
  }
  
  private String fixTextFromServerToDevice(String msg) {
    String crnlMsg = msg;
    // "a\r\nb" becomes "a\nb"; a lone CR is kept.
    if (msg.indexOf("\r\n") != -1) {
      // CRLF line breaks - convert to LF
      crnlMsg = msg.replaceAll("\r\n", "\n");
    }
    return crnlMsg;
  }
}
