/*
 * Logs a device user into an HTTP-based IM web service, then keeps a long-poll data channel open
 * and turns its XML div replies into group, contact and presence updates for the server listener.
 * The constructor reads host, port, transport and timeout properties and points a shared
 * HttpClient at that host, through the first configured HTTP proxy if there is one. onLoginRequest
 * posts a form login through processRequest, which follows 302 redirects, captures the session
 * cookie name from the Ck= parameter and answers 407 proxy challenges; on success it submits this
 * object to the executor. run opens an asynchronous GET through Http, and httpResponse parses the
 * reply with processResponse and processDiv, then resubmits run for as long as isLogin stays true.
 * Commands such as presence changes are posted by sendRequest with a rising command package
 * number, and onLogout stops the loop, closes the channel and calls the sign-out handler.
 */
package net.rim.protocol.im.service.ocwa;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.thread.IMPacketProcessor;
import net.rim.utility.transport.ssl.httpclient.HttpClientSSLProtocolSocketFactory;
import net.rim.web.httpproxy.HttpProxy;
import net.rim.web.httpproxy.HttpProxyManager;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

import java.util.Base64;

/**
 * Most session callbacks have empty bodies; only login, logout and presence setting send anything
 * to the server.
 */
public class SessionLogin implements IMSessionCallback, HttpResponseCallback, Runnable
{
  /**
   * Only read and written through getLastDeviceAccess and setLastDeviceAccess.
   */
  protected long lastDeviceAccess;
  private String deviceIdentificationString;
  private IMServerListener serverListener;
  private boolean isLogin;
  /**
   * Makes sure the successful login response goes out once, on the first contact div for the
   * user's own address; onLogout resets it so a later login sends it again.
   */
  private boolean isLoginResponseSent;
  /**
   * Set from latestUpdate in a version div and post-incremented every time run builds a
   * data-channel URL.
   */
  private int ackId;
  /**
   * Set to 1 at login; nextCmdPkg hands out 1, 2, 3 and so on, one per command.
   */
  private int cmdPkg;
  private Future jobHandle = null;
  /**
   * Created anew at each login and then shared by every later request of the session, so the
   * cookies and proxy credentials from the login flow carry over.
   */
  private HttpState state;
  /**
   * Static, so it is shared by all instances and replaced whenever a new instance is constructed.
   */
  private static HttpProxy proxy;
  private String proxyUsername;
  private String proxyPassword;
  private String proxyNtlmDomain;
  /**
   * Used as the workstation name in NTLM proxy credentials.
   */
  private static String localHostName;
  /**
   * The data-channel connection; run creates it lazily, and logout or a null response closes it
   * and sets it to null.
   */
  private Http http = null;

  /**
   * Set when a proxy challenge asks for Basic, so run can add a Proxy-Authorization header itself
   * on the Http channel, which does not use HttpState.
   */
  private boolean basicProxyAuth = false;

  private String strOcwaUrl;
  private ContactImpl myContact;
  /**
   * Learned from the Ck= parameter of a redirect; it names the cookie whose value gets quoted and
   * is appended to every handler URL.
   */
  private String userCookieRandomName = "";
  private String improxyhost;
  private int improxyport;
  private int improxytransport;
  private String improxydefaultdomain;
  private int deltams;
  /**
   * Static like proxy and useHttps: each constructor builds a new client and overwrites the one
   * every instance uses.
   */
  private static HttpClient hc; 
  private HostConfiguration hostconf;
  private static boolean useHttps;
  private long lastKeepAlive;
  /**
   * Filled when a redirect carries reason=, which also makes processRequest return null.
   */
  private Integer reason = null;

  public SessionLogin(String accountName, String deviceIdentificationString, IMPacketProcessor processor) {
    this.deviceIdentificationString = deviceIdentificationString;
    this.serverListener = new SessionStatusListener(accountName, this.deviceIdentificationString, processor);
    this.isLogin = false;
    this.isLoginResponseSent = false;
    this.ackId = 0;
    this.jobHandle = null;
    this.userCookieRandomName = "";

    RimPublicProperties props = RimPublicProperties.getInstance();
    improxyhost = props.getProperty("improxy.host", "localhost");
     
    // A transport value of 1 selects HTTPS and the default of 2 gives HTTP; the default port then
    // follows, 443 for HTTPS and 80 for HTTP.
    improxytransport = props.getIntProperty("improxy.transport", 0x2);
    useHttps = improxytransport == 1;
    improxyport = props.getIntProperty("improxy.port", useHttps ? 443 : 80);
                     
    improxydefaultdomain = props.getProperty("improxy.lcs.userdomain");
    deltams = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout", 20 * 60 * 1000);
     
    strOcwaUrl = String.format("%s://%s:%s", useHttps ? "https" : "http", this.improxyhost, this.improxyport);

    try {
      // If the lookup fails, localHostName keeps whatever an earlier instance stored.
      localHostName = InetAddress.getLocalHost().getCanonicalHostName();
    } catch (UnknownHostException e) {
      e.printStackTrace();         
    }

    if (useHttps) { 
      // Registers the https scheme globally with the SSL socket factory and the configured port as
      // its default.
      Protocol.registerProtocol("https", new Protocol("https", new HttpClientSSLProtocolSocketFactory(), improxyport));
    }

    // A multi-threaded manager lets the single shared client serve requests from the login,
    // command and logout paths concurrently.
    MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
    hc = new HttpClient(manager);

    hostconf = hc.getHostConfiguration();
    hostconf.setHost(improxyhost, improxyport, useHttps ? "https" : "http"); 

    HttpProxyManager proxyManager = HttpProxyManager.getInstance();       
    // Asks for the proxies that apply to this server name and service URL; only the first entry is
    // used.
    HttpProxy[] proxyList = proxyManager.getActiveHttpProxyConfiguration()
      .getProxies(RimPublicProperties.getInstance().getProperty("BESName"), strOcwaUrl);
            
    if (proxyList.length > 0) {
      proxy = proxyList[0];

      if (proxy != null && proxy.getHostname() != null) {
        // The proxy's secure port is used for HTTPS and its plain port otherwise.
        hostconf.setProxy(proxy.getHostname(),
          useHttps ? proxy.getSecurePort() : proxy.getPort());
      }
    }
  }

  public void onLoginRequest(int protocol, String imAddress, String devicePin, String sipAddress, String password, String dbUri, int priority, String credentialid)
    throws ServerException
  {
    // When this check returns false, the method replies with code 103 and stops before any network
    // call.
    if (IMServiceFactory.getService(protocol).checkMaxSessionsReached() == false) {
	  serverListener.onLoginResponse(103, "", null, null);
	  return;
	}
    lastKeepAlive = 0;

    // The SIP address must contain '@'; if it does not, the reply is code 102.
    int i = sipAddress.indexOf('@');
    if (i == -1)
    {
      serverListener.onLoginResponse(102, null, "", "");
      return;
    }

    int j = credentialid == null ? -1 : credentialid.indexOf('@');
    String username;
    String domain;
    if ((credentialid == null) || (credentialid.trim().length() == 0))
    {
      username = sipAddress.substring(0, i);
      domain = sipAddress.substring(i + 1);
      if (improxydefaultdomain != null)
        domain = improxydefaultdomain; 
    } else {
      // A non-blank credential id without '@' is refused with code 110.
      if (j == -1)
      {
        serverListener.onLoginResponse(110, null, "", "");
        return;
      }
      username = credentialid.substring(0, j);
      domain = credentialid.substring(j + 1);
    }

    String loginuri = "/forms/logon.html";
    try {
      // All three proxy fields must be non-null for processRequest to answer a 407 challenge.
      proxyUsername = "PROXY_USERNAME";
      proxyPassword = "PROXY_PASSWORD";
      proxyNtlmDomain = "proxydomain.example";
		   
      PostMethod logonRequest = new PostMethod(loginuri);
      NameValuePair[] nvps = {new NameValuePair("uri", sipAddress), 
        new NameValuePair("user", new StringBuilder(domain).append("\\").append(username).toString()), 
          new NameValuePair("pw", password), 
          new NameValuePair("signinas", "0"), 
          new NameValuePair("SignOn", "Sign+In"), 
          new NameValuePair("language", "0409")};
      logonRequest.setRequestBody(nvps);
      logonRequest.setFollowRedirects(true);
		 
      state = new HttpState();
      // Each login starts with a fresh cookie and credential state.
      state.setCookiePolicy(2);
		 
      // A non-null result means the login flow ended in a 200, possibly after redirects or a proxy
      // retry; a redirect with reason= or any status other than 200, 302 and 407 gives null.
      String str = processRequest(logonRequest, state);
      if (str != null) {
        // Only the local state is set here; the login response itself is sent later by processDiv,
        // when the user's own contact div arrives.
        isLogin = true;
        ackId = 0;
        cmdPkg = 1;
			 
        myContact = new ContactImpl(sipAddress);
        // New buddies land in "Other Contacts" until a group div moves them into a named group.
        myContact.getGroups().put("Other Contacts", new GroupImpl("Other Contacts"));

        Thread.sleep(100L);
        // Starts the data-channel loop: run opens the GET, and httpResponse resubmits run after
        // each reply.
        OcwaService.getExecutor().submit(this);
      }
      else {
        serverListener.onLoginResponse(100, null, "", null);
      }
    } catch (ProxyException pe) {
      serverListener.onLoginResponse(100, "", "", null);
    } catch (Exception e) {
      e.printStackTrace();
      serverListener.onLoginResponse(100, "", "", null);
    }
  }

  public void onLogout(String reason) throws ServerException
  {
    // Cleared first so httpResponse stops resubmitting run.
    isLogin = false;
    if (jobHandle != null) {
        jobHandle.cancel(true);
    }
    if (http != null) {
      http.close();
      http = null;
    }
	  
    // The sign-out handler needs the session cookie name in its Ck parameter.
    String loginuri = "/cwa/SignOutHandler.ashx/?Ck=" + userCookieRandomName;
    try {
      GetMethod logoutRequest = new GetMethod(loginuri);
      logoutRequest.addRequestHeader("Connection", "close");      
      processRequest(logoutRequest, state);
      // Reset only when the sign-out request throws none of the caught exceptions.
      isLoginResponseSent = false;
    } catch (HttpException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ProxyException e) {
      e.printStackTrace();
    }
  }

  public void onKeepAlive() throws ServerException
  {
  }

  public void onAddGroupRequest(String groupName) throws ServerException
  {
  }

  public void onRemoveGroupRequest(String groupId, String newName) throws ServerException
  {
  }

  public void onRenameGroupRequest(String groupId, String newName, String newId) throws ServerException
  {
  }

  public void onAddContactRequest(String groupId, String contactId, String displayId, String userDefinedId) throws ServerException 
  {
  }
  
  public void onMoveContactRequest(String contactId, String displayId, String userDefinedId, String sourceGroupId, String targetGroupId) throws ServerException
  {
  }

  public void onAcceptContactResponse(String contactId, boolean block, String reason) throws ServerException
  {
  }

  public void onRemoveContactRequest(String contactId, String sourceGroupId, String targetGroupId) throws ServerException
  {
  }

  public void onRenameContactRequest(String contactId, String newName) throws ServerException
  {
  }

  public void onBlockContactRequest(String contactId, boolean userAdded) throws ServerException
  {
  }
  
  public void onSetPresence(boolean available, int statusType, String custommessage) throws ServerException
  {
	  // sendRequest puts the command number in front, so the first command after login posts
	  // "1,LcwPresenceRequest," followed by the status string; available and custommessage are not
	  // sent.
	  sendRequest(",LcwPresenceRequest" + "," + OcwaMessage.getStatusString(statusType));
  }

  public void onTyping(String conversationIdentifier, boolean isTyping, String guid) throws ServerException
  {    
  }

  public void onMessage(String conversationIdentifier, String name, String guid, String message, String dstDisplayname) throws ServerException
  {
  }

  public void onMultiMessage(String from, String messageType, String[] conversationIdentifier, String contents, String guid) throws ServerException
  {
  }

  public void onInviteParticipantRequest(String[] conversationIdentifier, String sipaddress, String cookie, String guid,
    String message) throws ServerException
  {
  }

  public IMServerListener getServerListener()
  {
	return null;    
  }

  public void onAcceptInvitationResponse(String[] conversationIdentifier, String cookie, boolean accept, String guid)
    throws ServerException
  {
  }

  public void onLeaveConversation(String[] conversationIdentifier, String cookie, String guid) throws ServerException
  {
  }

  public boolean isLoggedIn()
  {
    return isLogin;
  }

  public boolean isTimedOut()
  {
    return false;
  }

  /**
   * Executes the request, following redirects and answering proxy
   * authentication challenges.
   */
  private String processRequest(HttpMethod method, HttpState state)
    throws IOException, HttpException, ProxyException
  {
    // Before each request, the session cookie value gets wrapped in double quotes, e.g. abc
    // becomes "abc"; values that already start with a quote are left as they are.
    if (state != null) {
	    for (Cookie c : state.getCookies()) {
          String cval = c.getValue();
	      if (c.getName().equals(userCookieRandomName) && !cval.startsWith("\"")) 
	      {
			c.setValue("\"" + cval + "\"");
		  }
	    }
    }
	  
    int status = hc.executeMethod(hostconf, method, state);
    // The body is read before the connection is released, because release frees the connection for
    // reuse.
    String response = method.getResponseBodyAsString();
    switch (status) {
    case 200:
      method.releaseConnection();
      break;
    case 302:
      Header loc = method.getResponseHeader("location");
      method.releaseConnection();
      if (loc != null) {
		String redirloc = loc.getValue();
        
        // The cookie name is the text between "Ck=" and "&Ep=", e.g. "...?Ck=XYZ&Ep=1" gives XYZ;
        // both markers must be present and in that order.
        int ucndpos = redirloc.indexOf("Ck=");
        int endpos = redirloc.indexOf("&Ep=");
        if (ucndpos > 0 && endpos > ucndpos) {           
			userCookieRandomName = redirloc.substring(ucndpos + 3, endpos);            
		}

        ucndpos = redirloc.indexOf("reason=");
        if (ucndpos > 0) {          
          // Everything after "reason=" is parsed as an integer, e.g. "...reason=5" gives 5; a
          // non-numeric tail throws NumberFormatException to the caller.
          reason = Integer.parseInt(redirloc.substring(ucndpos + 7));
          return null;
        }


        // The redirect is followed as a GET with the same state, and the result of the recursive
        // call becomes this call's result.
        GetMethod laterequest = new GetMethod(redirloc);
        response = processRequest(laterequest, state);
      }
      break;
    case 407:
      // Proxy credentials are only attempted when all three proxy fields are set and none were
      // already given for this proxy; otherwise a ProxyException is thrown.
      if (proxyUsername != null && proxyPassword != null && proxyNtlmDomain != null
          && state.getProxyCredentials(null, proxy.getHostname()) == null) {
		Header chalHeader = method.getResponseHeader("Proxy-Authenticate");
		method.releaseConnection();
   
		String authType = chalHeader.getValue();
		Credentials creds;
		// A Basic challenge gets user name and password credentials; any other scheme gets NTLM
		// credentials with localHostName as the workstation.
		if ((authType.startsWith("Basic")) || (authType.startsWith("basic"))) {
		  creds = new UsernamePasswordCredentials(proxyUsername, proxyPassword);
          basicProxyAuth = true;
		} else {
		  creds = new NTCredentials(proxyUsername, proxyPassword, localHostName, proxyNtlmDomain);
		}
        
        // Stored against the proxy host, so a second 407 from the same proxy fails the check above
        // and throws ProxyException instead of retrying again.
        state.setProxyCredentials(null, proxy.getHostname(), creds);

        // The retry is rebuilt from method: a POST keeps its parameters, anything else is sent
        // as a GET.
        HttpMethod req;
        if (method instanceof PostMethod) {
          PostMethod post = new PostMethod(method.getURI().toString());
          post.setRequestBody(((PostMethod)method).getParameters());
          req = post;
        } else {
          req = new GetMethod(method.getURI().toString());
        }
        req.setFollowRedirects(true);
        response = processRequest(req, state);
      } else {
		method.releaseConnection();
        throw new ProxyException();
      }
      break;
    // Other statuses return null.
    default:
      method.releaseConnection();
      response = null;
    }
    return response;
  }

  private void processResponse(String response) {
    // A null or empty body is ignored.
    if (response == null || response.length() == 0) {
        return;
    }

    System.out.println();
    System.out.println(response);

    //<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
    String xmlheader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";    
    // Only bodies that begin with this exact XML declaration are parsed; anything else is dropped
    // without a contact-list update.
    if (response.startsWith(xmlheader)) {
      int startpos = 0;
      // The lowercased copy is used for searching, so "<DIV" and "<div" both match, while
      // substrings come from the original so processDiv sees the original case.
      String loweresp = response.toLowerCase();
      
      while (startpos < response.length()) {
        int divstartpos = loweresp.indexOf("<div", startpos);
        if (divstartpos >= 0)	{
		  // Only the opening tag is taken, from "<div" through the next ">", with all its
		  // attributes.
		  int divendpos = loweresp.indexOf(">", divstartpos + 1) + 1;
		  String div = response.substring(divstartpos, divendpos);
		  try {
            processDiv(div);
		  } catch (ServerException e) {
            e.printStackTrace();
          }

		  // Parsing resumes after the tag, and any "</div>" closings that follow it directly are
		  // skipped.
		  startpos = divendpos;

		  while (startpos < response.length() && loweresp.startsWith("</div>", startpos)) {
			startpos += 6;
		  }
        } else {
          // With no further div, startpos moves past the end and ends the loop.
          startpos = response.length() + 1;
        }
      }
      try
      {
        // After every div has been applied, the full group and buddy state is pushed to the
        // listener.
        updateContactList();
      } catch (ServerException e) {
        e.printStackTrace();
      }
    }
  }

  private void processDiv(String div) throws ServerException
  {
    if ((div == null) || (div.length() == 0)) {
        return;
    }
		
    // The tests run in order and the first match wins; they are case-sensitive and expect "<DIV"
    // with the attribute written exactly as given.
    if (div.indexOf("<DIV version=") >= 0) {
	  String version = "";
      String latestUpdate = "";

      int pos = 0;
      //1.0<root version="1.0" latestUpdate="61" />
      pos = div.indexOf("latestUpdate=\"");            
      if (pos >= 0) {
        pos += 14;
        latestUpdate = div.substring(pos, div.indexOf("\"", pos));
        // E.g. latestUpdate="61" sets ackId to 61, so the next poll asks for AckID=61 and the one
        // after that for 62.
        ackId = Integer.parseInt(latestUpdate);
      }
    }
    else if (div.indexOf("<DIV type=\"presence\"") >= 0)
    {
      String action = getValue(div, "action");
      String uri = getValue(div, "uri");
      String buddyName = getValue(div, "name");
      String email = getValue(div, "email");
      String availability = getValue(div, "availability");
      String endpointCat = getValue(div, "endpointCategory");
      String iconUri = getValue(div, "iconUri");
      String note = getValue(div, "note");
      String oof = getValue(div, "oof");
      String idleSince = getValue(div, "idleSince");
      String presence = getValue(div, "presence");
    }
    else if (div.indexOf("<DIV type=\"acl\"") >= 0)
    {
      String action = getValue(div, "action");
      String acl = getValue(div, "acl");
      String users = getValue(div, "users");
    }
    else if (div.indexOf("<DIV type=\"im\"") >= 0)
    {
      String action = getValue(div, "action");
      String imId = getValue(div, "imId");
      String inviters = getValue(div, "inviters");
      String message = getValue(div, "message");
      String uri = getValue(div, "uri");
      String imState = getValue(div, "imState");
    }
    else if (div.indexOf("<DIV type=\"contact\"") >= 0)
    {
      // The uri is stored without its "sip:" prefix, so it can be compared with the user's own id
      // and used as a buddy key.
      String uri = getValue(div,"uri").replaceAll("sip:", "");
      String action = getValue(div, "action");
      String buddyName = getValue(div, "name");
      String email = getValue(div, "email");
      String availability = getValue(div, "availability");
      String endpointCat = getValue(div, "endpointCategory");
      String note = getValue(div, "note");
      String oof = getValue(div, "oof");
      String presence = getValue(div, "presence");
	  
      // This is a substring match on the user's own id; the first match sends the login response
      // with the display name from the div.
      if (uri.indexOf(myContact.getid()) >= 0) {
				if (!isLoginResponseSent) {
					serverListener.onLoginResponse(0 , "", buddyName, null);
					isLoginResponseSent = true;
				}
				myContact.setname(buddyName);
				OcwaMessage.updateContactPresencestatus(myContact, presence);
      } else {
				// Any other contact is added to "Other Contacts" and to the buddy map under its
				// uri.
				GroupBase ocg = (GroupBase)myContact.getGroups().get("Other Contacts");
				ContactImpl cont = new ContactImpl(uri, buddyName);
				OcwaMessage.updateContactPresencestatus(cont, presence);
				ocg.addContact(cont);
				myContact.addBuddy(uri, cont);
      }           
    }
    else if (div.indexOf("<DIV type=\"group\"") >= 0)
    {
      String action = getValue(div, "action");
      String groupId = getValue(div, "groupId");
      String groupName = getValue(div, "name");		 
      String contacts = getValue(div, "contacts");

      Map groupsmap = myContact.getGroups();
      // Groups are looked up by display name, and a missing one is created and registered.
      GroupBase targetgroup = (GroupBase)groupsmap.get(groupName);
      if (targetgroup == null) {
	    targetgroup = new GroupImpl(groupName);
        groupsmap.put(groupName, targetgroup);
      }
		
      if (action.equals("addContacts")){
	    // move the contacts from Other Contacts into the target group
        GroupBase otherContacts = (GroupBase)groupsmap.get("Other Contacts");
		// Splitting on "sip:" turns "sip:a@x sip:b@x" into "", "a@x " and "b@x"; trimming and the
		// length check drop the empty part.
		String[] buddylist = contacts.split("sip:");
		 
		for (String clz : buddylist) {
		clz = clz.trim();
		if (clz.length() > 0) {
			// A known buddy object is reused so that it moves between groups; otherwise a new
			// contact is made for this group only.
			ContactImpl occ = myContact.getBuddy(clz);
			if (occ == null) {
			  occ = new ContactImpl(clz);
			}
			targetgroup.addContact(occ);
			otherContacts.removeContact(occ);
		  }
		}
      }
	}
	else if ((div.indexOf("<DIV type=\"policy\"") >= 0) || (div.indexOf("sessionUpdateString") >= 0) ||
		(div.indexOf("queryTimeout") >= 0) || (div.indexOf("exception") >= 0) || (div.indexOf("exceptionDetails") >= 0))
    {
    }
  }

  private String getValue(String response, String label)
  {
    // Finds the first label="..." and returns the text up to the next quote, e.g. name on '<DIV
    // name="Work">' gives "Work"; it returns null when the label is absent.
    int pos = response.indexOf(label + "=\"");
    if (pos > -1) {
      pos += label.length() + 2;
      return response.substring(pos, response.indexOf("\"", pos));
    }
    return null;
  }

  private int nextCmdPkg() {
    // Returns the current number and then increments it.
    return cmdPkg++;
  }
	
  private void sendRequest(String req) {
    String signoffuri = "/cwa/MainCommandHandler.ashx/?Ck=" + userCookieRandomName;
    try{      
      PostMethod request = new PostMethod(signoffuri);      
      request.addRequestHeader("Connection", "close");
      // The whole command is sent as one cmdPkg form field: the number followed by the comma-led
      // command text.
      request.setRequestBody(new NameValuePair[] { new NameValuePair("cmdPkg", Integer.toString(nextCmdPkg()) + req) });
      processRequest(request, state);
    } catch (HttpException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ProxyException e) {
      e.printStackTrace();
    }
  }
  
  public void run() {
	  // After logout, a queued run does nothing and the loop ends.
	  if (!isLogin) return;
	 
      StringBuilder cookiestr = new StringBuilder();
      
      // Http does not use HttpState, so the cookies are copied into a header by hand, with the
      // session cookie quoted as in processRequest, e.g. "A=1; B=\"x\"; ".
      for (Cookie c : state.getCookies()) {
		String name = c.getName();		
		String cval = c.getValue();
		
		if (name.equals(userCookieRandomName) && !cval.startsWith("\"")) 
		{
			c.setValue("\"" + cval + "\"");
		}
		cookiestr.append(name).append('=').append(c.getValue()).append("; ");
      }
      
      Map<String, String> requestpros = new HashMap<String, String>();
      if (cookiestr.length() > 0) {
		requestpros.put("Cookie", cookiestr.toString());
      }
      
      if (basicProxyAuth) {
		StringBuilder credentialstr = new StringBuilder(proxyUsername).append(':').append(proxyPassword);		
		// Basic proxy credentials are Base64 of "user:password".
		requestpros.put("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentialstr.toString().getBytes()));
	  }
             
      try{
		String opengeturl = null;    

        if ((proxy != null) && (proxy.getHostname() != null)) {
          if (http == null) {
            http = new Http(proxy.getHostname(), useHttps ? proxy.getSecurePort() : proxy.getPort(), false, this);
           if (useHttps) {
             requestpros.put("Content-Length", "0");

             StringBuilder storeconn = new StringBuilder();
             storeconn.append(improxyhost).append(':').append(improxyport); 
             // On the first run through an HTTPS proxy, only a CONNECT tunnel is requested;
             // httpResponse then resubmits run, which secures the tunnel and sends the GET.
             http.doMethod("CONNECT", improxyhost, storeconn.toString(), requestpros);
              return;
            }
          }

          // AckID is post-incremented, so with ackId at 61 this URL asks for 61 and the field
          // becomes 62.
          opengeturl = "/cwa/AsyncDataChannel.ashx?AckID=" + ackId++ + "&Ck=" + userCookieRandomName + "&UA=true";
          if(useHttps) {
            if (http.isSecure() == false) {
              http.secureConnection();
            }
          }else{
            opengeturl = strOcwaUrl + opengeturl;
          }                    
          // keep the proxy connection open
          requestpros.put("Proxy-Connection", "Keep-Alive");
        } else {
          if (http == null) {
            // Without a proxy, Http connects straight to the service and handles TLS itself
            // through the useHttps flag.
            http = new Http(improxyhost, improxyport, useHttps, this);
          }
          opengeturl = "/cwa/AsyncDataChannel.ashx?AckID=" + ackId++ + "&Ck=" + userCookieRandomName + "&UA=true";
        }     

        IMLogger.log(4, "open get " + opengeturl);
        // The call is asynchronous; its reply arrives through httpResponse.
        http.doMethod("GET", improxyhost, opengeturl, requestpros);  
      } catch (Exception e) {
        IMLogger.logStackTraceOfThrowable(1, e);
      }  
  }
   
  public void httpResponse(HttpResponse resp) 
  { 
    boolean loop = false;
      
    // A null response means the connection is gone; it is closed and cleared so the next run opens
    // a new one.
    if (resp == null) {
      try {
	    http.close();
      } catch(Exception e) {
      }
      http = null;
    } else {   
      // Only 200 bodies are decoded as UTF-8 and parsed; other statuses are only logged.
      if (resp.getStatusAsInt() == 200) {  
        try {
          String response = new String(resp.getContent(), "UTF-8");
          processResponse(response);
          loop = true;
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      } else {  
        IMLogger.log(1, "OCWA open get returned status: " + resp.getStatusAsInt()); 
      }
    }  
      
    // Resubmission happens whatever the outcome, which keeps the poll going until logout clears
    // isLogin.
    if (isLogin) {   
      OcwaService.getExecutor().submit(this);
    }
  }

  public long getLastDeviceAccess()
  {
    return lastDeviceAccess;
  }

  public void setLastDeviceAccess(long lastDeviceAccess)
  {
    this.lastDeviceAccess = lastDeviceAccess;
  }

  private void updateContactList() throws ServerException
  {
    GroupBase[] groups = (GroupBase[])(GroupBase[])myContact.getGroups().values().toArray(new GroupBase[0]);
    // Groups are sent first, then after a 500 ms pause one presence update per buddy; an interrupt
    // during the pause is ignored.
    serverListener.onContactListUpdate(null, groups);
    try {
      Thread.yield();
      Thread.sleep(500L);
    }
    catch (InterruptedException e) {
    }

    ContactImpl[] buddies = myContact.getBuddies();
    for (int i = 0; i < buddies.length; i++) {
      ContactImpl cont = buddies[i];
      serverListener.onUpdatePresence(cont.getid(), cont.isStatusAvailable(), false, cont.getStatusIcon(), cont.getStatusText());          
    } 
  }  
}
