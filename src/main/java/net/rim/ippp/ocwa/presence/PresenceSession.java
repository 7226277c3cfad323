/*
 * Signs a user in to an OCWA web server by posting its logon form, then keeps a long-polling GET
 * open on the asynchronous data channel and turns returned div elements into contact and group
 * updates for the MessageSender. sendPresence logs on through executeWithAuth, which follows
 * redirects, captures the Ck session token into _userId and answers proxy challenges, then submits
 * this session to the ContactCache executor. Each run sends one poll over HttpConnection2;
 * onResponse parses the answer and resubmits run until sendText clears _loggedIn. The HttpClient,
 * SSL flag, proxy entry and local host name are static, so every new session overwrites them for
 * all.
 */
package net.rim.ippp.ocwa.presence;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.proxy.selector.ProxyEntry;
import net.rim.ippp.proxy.selector.ProxyProviderFactory;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
import net.rim.ippp.a.b.v.V.W.ssl.SslSocketFactory;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

import java.util.Base64;

/**
 * Presence request/response building and handling logic
 */
public class PresenceSession implements Session2, ResponseListener, Runnable
{
	/**
	 * Static, so each constructed session replaces the client that every other session also uses.
	 */
	private static HttpClient _client;
	/**
	 * Target host, port and scheme plus any proxy, taken from _client and passed to each
	 * executeMethod call.
	 */
	private HostConfiguration _hostConf;
	private String _userUri;
	/**
	 * Optional improxy.lcs.userdomain property; when set it replaces the domain part of userUri in
	 * the logon user name.
	 */
	private String _userDomain;
	private MessageSender _listener;
	private Future _poller;
	/**
	 * Cookies for the signed-in session, created anew on each logon and reused by executeWithAuth
	 * and by the Cookie header that run builds.
	 */
	private HttpState _state;
	/**
	 * True from a successful logon until sendText; run only polls and onResponse only resubmits
	 * while it is true.
	 */
	private boolean _loggedIn;
	/**
	 * Guards the one-off sendQuiet(0, ...) sent on the first contact entry matching the signed-in
	 * user.
	 */
	private boolean _gotRoster;
	private String _baseUrl;
	private int _transport;
	private static boolean _usesSsl;
	private String _ocwaServer;
	public long _lastActivity;
	/**
	 * Data-channel connection, created lazily by run and dropped on a null response or at
	 * sign-out.
	 */
	private HttpConnection2 _connection = null;
	
	/*
	 * Info we need to know to respond to HTTP authentication requests
	 */
	private static ProxyEntry _proxyEntry;
	/**
	 * Proxy credentials and target server for answering 407 challenges; set at the start of each
	 * sendPresence call.
	 */
	private String _proxyUser;
	private String _proxyPassword;
	private String _targetServer;
	/**
	 * Canonical name of the local host, given as the host in NTLM proxy credentials; left
	 * unchanged if the lookup fails.
	 */
	private static String _domainName;
	
	public PresenceSession(String session, String userUri, ImProcessorThread processor)
	{
		_userUri = userUri;
		_listener = new DefaultEntry(session, _userUri, processor);
		_loggedIn = false;
		_gotRoster = false;
		_ackId = 0;
		_poller = null;
		_userId = "";
		
		RimPublicProperties props = RimPublicProperties.getInstance();
		
		_ocwaServer = props.getProperty("improxy.host", "localhost");
		_transport = props.getIntProperty("improxy.transport", 2);
		// Transport 1 selects https with default port 443; any other value selects http with
		// default port 80.
		_usesSsl = _transport == 1;
		_ocwaPort = props.getIntProperty("improxy.port", _usesSsl ? 443 : 80);
		_userDomain = props.getProperty("improxy.lcs.userdomain");
		_sessionTimeout = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout", 1200000);		
		_baseUrl = String.format("%s://%s:%s", _usesSsl ? "https" : "http", _ocwaServer, _ocwaPort);
		
		try
		{
			_domainName = InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		
		if (_usesSsl)
		{
			// Registers the https scheme globally in HttpClient with SslSocketFactory and
			// _ocwaPort as its default port.
			Protocol.registerProtocol("https", new Protocol("https", new SslSocketFactory(), _ocwaPort));
		}
		
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		_client = new HttpClient(manager);
		_hostConf = _client.getHostConfiguration();
		
		_hostConf.setHost(_ocwaServer, _ocwaPort, _usesSsl ? "https" : "http");
		
		/*
		* Dig around in IPPP for a proxy entry for the OCWA server
		 */
		ProxyEntry[] conns = ProxyProviderFactory.getInstance().getActiveProvider().getProxies(RimPublicProperties.getInstance().getProperty("BESName"), _baseUrl);
		// Only the first proxy entry is used, with its SSL or plain port chosen by _usesSsl; a
		// null entry or host leaves the connection direct.
		if (conns.length > 0)
		{
			_proxyEntry = conns[0];
			if (_proxyEntry != null && (_proxyEntry.getHost() != null))
			{
				_hostConf.setProxy(_proxyEntry.getHost(), _usesSsl ? _proxyEntry.getSslPort() : _proxyEntry.getPort());
			}
		}
	}

	/**
	 * AckID for the next data-channel poll; run sends it and then increments it, and a version div
	 * overwrites it with the server's latestUpdate.
	 */
	private int _ackId;
	private long _messageId;
	private int _ocwaPort;
	/**
	 * Session token (the Ck value) taken from a redirect Location; appended to command, poll and
	 * sign-out URLs and matched as a cookie name when quoting cookie values.
	 */
	private String _userId = "";
	/**
	 * Entry for the signed-in user, holding its contacts and a map from group name to ValueGroup.
	 */
	private ImContact _conversationList;
	private int _sessionTimeout;
	/**
	 * Numeric reason set when executeWithAuth meets a redirect carrying reason= and returns null.
	 */
	private Integer _reason = null;
	
	/**
	 * Failures go to the listener by code: 103 when the service is disabled, 102 when userUri has
	 * no '@', 110 when a non-blank loginUri has no '@', and 100 when logon yields no body or
	 * throws.
	 */
	public void sendPresence(int serviceId, String session, String name, String userUri, String password, String email, int status, String loginUri)
		throws ServerException
	{
		if (!ImServices.serviceById(serviceId).isEnabled())
		{
			_listener.sendQuiet(103, "", null, null);
			return;
		}
		
		_messageId = 0;
		
		PostMethod params = null;
		
		int at = userUri.indexOf('@');
		if (at == -1)
		{
			_listener.sendQuiet(102, null, "", "");
			return;
		}
		
		String _domain, email2;
		int loginAt = loginUri == null ? -1 : loginUri.indexOf('@');
		if (loginUri == null || loginUri.trim().length() == 0)
		{
			_domain = userUri.substring(0, at);
			email2 = _userDomain == null ? userUri.substring(at + 1) : _userDomain;
		}
		else if (loginAt == -1)
		{
			_listener.sendQuiet(110, null, "", "");
			return;
		}
		else
		{
			_domain = loginUri.substring(0, loginAt);
			email2 = loginUri.substring(loginAt + 1);
		}
		
		String id = "/forms/logon.html";
		try
		{
			_proxyUser = "proxyuser";
			_proxyPassword = "<PROXY_PASSWORD>";
			_targetServer = "proxy-host.example";
			/*
			 * Build request body
			 */
			params = new PostMethod(id);
			params.setRequestBody(new NameValuePair[]
			{
				new NameValuePair("uri", userUri),
				new NameValuePair("user", email2 + "\\" + _domain),
				new NameValuePair("pw", password),
				new NameValuePair("signinas", "0"),
				new NameValuePair("SignOn", "Sign+In"),
				new NameValuePair("language", "0409"), });
			
			params.setFollowRedirects(true);
			
			// A fresh cookie state per logon, with cookie policy 2, so no cookies carry over from
			// an earlier session.
			_state = new HttpState();
			_state.setCookiePolicy(2);
			
			// A null body means the logon ended in a redirect carrying reason=; any non-null body,
			// whatever the status, is taken as success.
			String send = executeWithAuth(params, _state);
			if (send != null)
			{
				_loggedIn = true;
				// Resets the poll AckID and the command counter, creates the user's entry with the
				// default Other Contacts group, then submits run to open the data channel.
				_ackId = 0;
				_commandId = 1;
				_conversationList = new ImContact(userUri);
				_conversationList.getListenerMap().put("Other Contacts", new ListenerList("Other Contacts"));
				Thread.sleep(100);
				ContactCache.getExecutor().submit(this);
			}
			else
			{
				_listener.sendQuiet(100, null, "", null);
			}
		}
		catch (ProxyAuthException e)
		{
			// Missing proxy credentials are reported with the same code 100 as other logon
			// failures.
			_listener.sendQuiet(100, "", "", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			_listener.sendQuiet(100, "", "", null);
		}
	}
	
	/**
	 * Signs out: clears _loggedIn first so onResponse stops resubmitting run, stops the poller and
	 * data channel, then requests the sign-out handler with the session token. Request errors are
	 * printed and swallowed.
	 */
	public void sendText(String channel) throws ServerException
	{
		
		_loggedIn = false;
		String id;
		
		if (_poller != null)
		{
			_poller.cancel(true);
		}
		if (_connection != null)
		{
			_connection.disconnect();
			_connection = null;
		}
		id = "/cwa/SignOutHandler.ashx/?Ck=" + _userId;
		try
		{
			GetMethod params = new GetMethod(id);
			params.addRequestHeader("Connection", "close");
			executeWithAuth(params, _state);
			// Reached only when the sign-out request throws nothing, so the next logon repeats the
			// roster notice.
			_gotRoster = false;
		}
		catch (HttpException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ProxyAuthException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Like the other empty Session2 operations below, does nothing here; sendNotification is the
	 * only one below that sends a request.
	 */
	public void close() throws ServerException
	{
	}
	
	public void sendAck(String sSession) throws ServerException
	{
	}
	
	public void sendConversationUpdate(String session, String conversationId) throws ServerException
	{
	}
	
	public void sendMessage(String to, String recipients) throws ServerException
	{
	}

	public void sendInvite(String userUri, String userName, String message) throws ServerException
	{
	}

	public void sendStatusUpdate(String session, String contactUri, String status) throws ServerException
	{
	}

	public void sendContactUpdate(String contactUri, String name, String displayName, String conversationUri) throws ServerException
	{
	}

	public void sendUserDetails(String contactUri, String name, String firstName, String lastName, String cookie) throws ServerException
	{
	}

	public void sendGroupMessage(String userUri, String groupUri, String[] recipients, String channel, String message) throws ServerException
	{
	}

	public void setOption(String session, boolean enabled) throws ServerException
	{
	}

	public void setFlag(String contactId, boolean bv, String conversationId) throws ServerException
	{
	}

	public void sendNotification(boolean notificationEnabled, int availabilityStatus, String redirectUri) throws ServerException
	{
		// Posts a presence command whose text carries the mapped status, e.g.
		// ,LcwPresenceRequest,<status>, which sendCommand prefixes with the next command id.
		sendCommand(",LcwPresenceRequest," + PresenceStatusMapper.statusToString(availabilityStatus));
	}
	
	public void sendPrivacyUpdate(String privacyMode, boolean allowAll, String blockList) throws ServerException
	{
	}

	public void sendContactDetails(String session, String contactUri, String name, String email, String note) throws ServerException
	{
	}

	public void sendBroadcast(String[] sessions, String contentType, String imdnContent, String imdnRemoteUri, String payload) throws ServerException
	{
	}

	public void sendListUpdate(String[] addresses, String list, boolean subscribe, String email) throws ServerException
	{
	}


	public void sendRemoval(String[] contactIds, String userHandle, String listName) throws ServerException
	{
	}
	
	public MessageSender getErrorResponder()
	{
		return null;
	}
	
	public boolean isClosed()
	{
		return _loggedIn;
	}
	
	public boolean isActive()
	{
		return false;
	}
	
	/**
	 * Set once a proxy asks for Basic authentication; run then adds its own Proxy-Authorization
	 * header to data-channel requests.
	 */
	private boolean _proxyAuthenticationNeeded = false;
	
	/*
	 * Make an HTTP request.
	 * 
	 * @param params  The HTTP POST request (not really limited to POST)
	 *                object to execute.
	 * @param state  The HTTP cookie state.
	 */
	private String executeWithAuth(HttpMethod params, HttpState state) throws IOException, HttpException, ProxyAuthException
	{
		/*
		 * If the authentication token returned by the OCWA endpoint does not have
		 * quotes around it, we add them.
		 */
		if(state != null)
		{
			for (Cookie cookie: state.getCookies())
			{
				String val = cookie.getValue();
				// For example a value abc stored under the _userId name is rewritten to "abc";
				// already quoted values are left as they are.
				if (cookie.getName().equals(_userId) && !val.startsWith("\""))
				{
					cookie.setValue("\"" + val + "\"");
				}
			}
		}
		/*
		 * Execute the HTTP request
		 */
		int response = _client.executeMethod(_hostConf, params, state);
		
		/*
		 * Pull back the response body.
		 */
		String send = params.getResponseBodyAsString();
		// The body is read before the switch so each branch can release the connection and still
		// return it. 200 and unlisted statuses return that body; 302 and 407 may issue a follow-up
		// request whose result replaces it.
		switch (response)
		{
		case HttpStatus.SC_OK:
			params.releaseConnection();
			break;
		case HttpStatus.SC_MOVED_TEMPORARILY:
			Header locations = params.getResponseHeader("location");
			params.releaseConnection();
			if (locations != null)
			{
				String location = locations.getValue();
				
				/*
				 * When we get a redirect, pull the relevant cookie out of
				 * the location header and store it in a class
				 * variable for convenience.
				 */
				
				int ix1 = location.indexOf("Ck=");
				int ix2 = location.indexOf("&Ep=");
				// E.g. a Location ending ?Ck=TOKEN&Ep=1 sets _userId to TOKEN; Ck= must come after
				// position 0 and before &Ep=.
				if (ix1 > 0 && ix2 > ix1)
				{
					_userId = location.substring(ix1 + 3, ix2);
					
				}
				
				int dix = location.indexOf("reason=");
				// Everything after reason= must parse as an int, e.g. ...reason=3 stores 3, and
				// the method returns null without following the redirect; trailing text makes
				// parseInt throw NumberFormatException.
				if (dix > 0)
				{
					_reason = Integer.parseInt(location.substring(dix + 7));
					return null;
				}
				else
				{
					
					/*
					 * Send the HTTP request using the redirected location
					 */
				
					GetMethod get = new GetMethod(location);
					// Each redirect recurses, so a chain of 302 responses is followed until one
					// yields a body or a reason.
					send = executeWithAuth(get, state); // go around again
				}
			}
			// A 302 without a Location header returns the body of the redirect response itself.
			break;
		case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
			// With any of the three proxy settings unset the challenge cannot be answered, and
			// ProxyAuthException propagates to the caller.
			if(_proxyUser == null || _proxyPassword == null || _targetServer == null)
			{
				params.releaseConnection();
				throw new ProxyAuthException();
			}
			Header types = params.getResponseHeader("Proxy-Authenticate");
			params.releaseConnection();
			
			Credentials cred;
			String value = types.getValue();
			
			// Only a challenge starting with Basic or basic uses plain credentials; any other
			// scheme gets NTCredentials with _domainName as host and _targetServer as domain.
			if (value.startsWith("Basic") || value.startsWith("basic"))
			{
				/*
				 * basic authentication - simple user name and password
				 */
				cred = new UsernamePasswordCredentials(_proxyUser, _proxyPassword);
				
				_proxyAuthenticationNeeded = true;
			}
			else
			{
				/*
				 * NTLM authentication
				 */
				cred = new NTCredentials(_proxyUser, _proxyPassword, _domainName, _targetServer);
			}
			
			// Credentials are stored in the shared state under a null realm for the proxy host,
			// where the retry below reads them.
			state.setProxyCredentials(null, _proxyEntry.getHost(), cred);
			
			// The retry is rebuilt from params: a POST keeps its parameters, anything else is sent as a GET.
			HttpMethod again;
			if (params instanceof PostMethod)
			{
				PostMethod post = new PostMethod(params.getURI().toString());
				post.setRequestBody(((PostMethod) params).getParameters());
				again = post;
			}
			else
			{
				again = new GetMethod(params.getURI().toString());
			}
			// Headers set on the original request, such as Connection: close, are not copied to
			// the retry.
			again.setFollowRedirects(true);
			
			/*
			 * Go around again, this time with the proxy credentials
			 */
			send = executeWithAuth(again, state);
			break;
		default:
			params.releaseConnection();
			break;
			
		}
		return send;
		
	}

	/**
	 * Splits a data-channel body into div start tags, hands each to processDiv in order, and after
	 * the last pushes the contact list with refreshContacts; a ServerException from one div is
	 * printed and the rest still run.
	 */
	private void processXml(String target)
	{
		/*
		 * Split the response into its div elements
		 */
		if (target == null || target.length() == 0) return;
		
		
		System.out.println();
		System.out.println(target);
		
		
		int index;
		int lastindex;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
		// Only bodies starting with this exact declaration are handled. Tags are searched in a
		// lowercase copy, so <div and <DIV both match, but each is cut from the original text so
		// processDiv sees its original case.
		if (target.startsWith(xml))
		{
			lastindex = 0;
			xml = target.toLowerCase();
			while (lastindex < target.length())
			{
				index = xml.indexOf("<div", lastindex);
				if (index >= 0)
				{
					int end = xml.indexOf(">", index + 1);
					
					
					
					String div = target.substring(index, end + 1);
					try
					{
						processDiv(div);
					}
					catch (ServerException e)
					{
						e.printStackTrace();
					}
					
					lastindex = end + 1;
					// Skips any run of consecutive </div> closers directly after the tag; other
					// text is passed over by the next indexOf search.
					while (lastindex < target.length())
					{
						if (xml.startsWith("</div>", lastindex))
						{
							lastindex += 6;
						}
						else
						{
							break;
						}
					}
				}
				else
				{
					// No further div: ends the loop.
					lastindex = target.length() + 1;
				}
			}
			
			try
			{
				refreshContacts();
			}
			catch (ServerException e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/*
	 * Handles one div element of the data channel response.
	 */
	private void processDiv(String div) throws ServerException
	{
		int index;
		int end;
		if (div == null || div.length() == 0) return;
		// Tests run in order and only the first match acts. A version div carries latestUpdate,
		// e.g. latestUpdate="42" sets _ackId so the next poll sends AckID=42.
		if (div.indexOf("<DIV version=") >= 0)
		{
			end = 0;
			index = div.indexOf("latestUpdate=\"");
			if (index >= 0)
			{
				index += 14;
				_ackId = Integer.parseInt(div.substring(index, div.indexOf("\"", index)));
			}
		}
		else if (div.indexOf("<DIV type=\"presence\"") >= 0)
		{

			String action = extractAttribute(div, "action");
			String domain = extractAttribute(div, "uri");
			String displayName = extractAttribute(div, "name");
			String email = extractAttribute(div, "email");
			String status = extractAttribute(div, "availability");
			String application = extractAttribute(div, "endpointCategory");
			String image = extractAttribute(div, "iconUri");
			String note = extractAttribute(div, "note");
			String oof = extractAttribute(div, "oof");
			String idleSince = extractAttribute(div, "idleSince");
			String presence = extractAttribute(div, "presence");
			

		}
		else if (div.indexOf("<DIV type=\"acl\"") >= 0)
		{

			String action = extractAttribute(div, "action");
			String acl = extractAttribute(div, "acl");
			String users = extractAttribute(div, "users");

		}
		else if (div.indexOf("<DIV type=\"im\"") >= 0)
		{

			String action = extractAttribute(div, "action");
			String imId = extractAttribute(div, "imId");
			String inviters = extractAttribute(div, "inviters");
			String message = extractAttribute(div, "message");
			String uri = extractAttribute(div, "uri");
			String imState = extractAttribute(div, "imState");

		}
		
		else if (div.indexOf("<DIV type=\"contact\"") >= 0)
		{
			// The sip: prefix is stripped from uri. An entry whose address contains the signed-in
			// user's value updates that user's display name and status, sending the one-off roster
			// notice first; any other becomes a new contact in Other Contacts, stored under its
			// address.
			String domain = extractAttribute(div, "uri").replaceAll("sip:", "");
			String action = extractAttribute(div, "action");
			String displayName = extractAttribute(div, "name");
			String email = extractAttribute(div, "email");
			String status = extractAttribute(div, "availability");
			String application = extractAttribute(div, "endpointCategory");
			String note = extractAttribute(div, "note");
			String oof = extractAttribute(div, "oof");
			String presence = extractAttribute(div, "presence");
			
			
			if (domain.indexOf(_conversationList.getValue()) >= 0)
			{
				if (!_gotRoster)
				{
					_listener.sendQuiet(0, "", displayName, null);
					_gotRoster = true;
				}
				_conversationList.setDisplayName(displayName);
				
				PresenceStatusMapper.applyStatus(_conversationList, presence);
			}
			else
			{
				ValueGroup _group = (ValueGroup) _conversationList.getListenerMap().get(PresenceConstants.OTHER_CONTACTS_GROUP);
				ImContact contact = new ImContact(domain, displayName);
				
				PresenceStatusMapper.applyStatus(contact, presence);
				_group.accepts(contact);
				_conversationList.addContact(domain, contact);
			}
		}
		else if (div.indexOf("<DIV type=\"group\"") >= 0)
		{

			// The named group is created as a ListenerList the first time it appears. For
			// addContacts, "sip:a@x sip:b@x" splits into an empty piece, then a@x and b@x after
			// trimming; each is accepted by the named group and rejected by Other Contacts, with a
			// fresh ImContact for addresses not yet known.
			String action = extractAttribute(div, "action");
			String groupId = extractAttribute(div, "groupId");
			String name = extractAttribute(div, "name");
			String contacts = extractAttribute(div, "contacts");
			Map listenerMap = _conversationList.getListenerMap();
			
			ValueGroup group = (ValueGroup) listenerMap.get(name);
			if (group == null)
			{
				group = new ListenerList(name);
				listenerMap.put(name, group);
			}
			
			if (action.equals("addContacts"))
			{
				ValueGroup others = (ValueGroup) listenerMap.get(PresenceConstants.OTHER_CONTACTS_GROUP);
				
				for (String contact : contacts.split("sip:"))
				{
					contact = contact.trim();
					if (contact.length() > 0)
					{
						ImContact other = _conversationList.getContact(contact);
						if (other == null)
						{
							other = new ImContact(contact);
						}
						group.accepts(other);
						others.rejects(other);
					}
				}
			}
			
		}
		else if (div.indexOf("<DIV type=\"policy\"") >= 0)
		{
			
		}
		else if (div.indexOf("sessionUpdateString") >= 0)
		{
			
		}
		else if (div.indexOf("queryTimeout") >= 0)
		{
			
		}
		else if (div.indexOf("exception") >= 0 || div.indexOf("exceptionDetails") >= 0)
		{
			
		}
	}
	
	/**
	 * Returns the text between attr=" and the next quote at the first occurrence, e.g. name gives
	 * Bob for <DIV name="Bob">; null if absent.
	 */
	private String extractAttribute(String div, String attr)
	{
		int index = div.indexOf(attr + "=\"");
		if (index > -1)
		{
			index += attr.length() + 2;
			return div.substring(index, div.indexOf("\"", index));
		}
		return null;
	}
	
	/**
	 * Counter prefixed to each command package; set to 1 at logon and incremented per command.
	 */
	private int _commandId;
	
	private int nextCommandId()
	{
		return _commandId++;
	}
	
	/**
	 * Posts cmdPkg, e.g. id 3 with ,LcwPresenceRequest,X gives 3,LcwPresenceRequest,X; the
	 * response is discarded and errors are only printed.
	 */
	private void sendCommand(String cmd)
	{
		String id = "/cwa/MainCommandHandler.ashx/?Ck=" + _userId;
		try
		{
			PostMethod params = new PostMethod(id);
			params.addRequestHeader("Connection", "close");
			params.setRequestBody(new NameValuePair[]
			{
				new NameValuePair("cmdPkg", Integer.toString(nextCommandId()) + cmd)
			});
			executeWithAuth(params, _state);
			
		}
		catch (HttpException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ProxyAuthException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * One poll step on the executor, doing nothing unless logged in. Builds a Cookie header from
	 * _state, quoting the session-token cookie as executeWithAuth does, e.g. a=1; b="x"; and adds
	 * Basic proxy authorization when needed.
	 */
	public void run()
	{
		if (_loggedIn)
		{
			StringBuilder cookies = new StringBuilder();
			
			for (Cookie cookie: _state.getCookies())
			{
				String name = cookie.getName();
				String val = cookie.getValue();
				if (name.equals(_userId) && !val.startsWith("\""))
				{
					cookie.setValue("\"" + val + "\"");
				}
				
				cookies.append(name).append('=').append(cookie.getValue()).append("; ");
			}
			
			Map headers = new HashMap();
			if (cookies.length() > 0)
			{
				headers.put("Cookie", cookies.toString());
			}
			
			if (_proxyAuthenticationNeeded)
			{
				StringBuilder userpass = new StringBuilder(_proxyUser).append(':').append(_proxyPassword);
				// The Basic value is the Base64 of user:password encoded in the platform default
				// charset.
				headers.put("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(userpass.toString().getBytes()));
			}
			boolean isProxied = !(_proxyEntry == null || (_proxyEntry.getHost() == null));
			try
			{
				String location;
				
				/*
				 * If a proxy entry is found, configure the connection to
				 * use it
				 */
				if (isProxied)
				{
					// SSL through a proxy takes two steps: the first run opens the proxy
					// connection, sends CONNECT host:port with Content-Length 0 and returns; the
					// reply reaches onResponse, which resubmits run, and later runs send the GET
					// over that connection.
					if (_connection == null)
					{
						_connection = new HttpConnection2(_proxyEntry.getHost(), _usesSsl ? _proxyEntry.getSslPort() : _proxyEntry.getPort(), false, this);
						if (_usesSsl)
						{
							headers.put("Content-Length", "0");
							
							StringBuilder address = new StringBuilder();
							address.append(_ocwaServer).append(':').append(_ocwaPort);
							_connection.sendRequest("CONNECT", _ocwaServer, address.toString(), headers);
							return;
						}
					}
					// The current _ackId goes into the URL before it is incremented. Plain HTTP
					// through a proxy uses the absolute URL; over the tunnel the path stays
					// relative and a dropped connection is reconnected first.
					location = "/cwa/AsyncDataChannel.ashx?AckID=" + _ackId++ + "&Ck=" + _userId + "&UA=true";
					if(!_usesSsl)
					{
						location = _baseUrl + location;
					}
					else if (!_connection.isConnected())
					{
						_connection.reconnect();
					}
					headers.put("Proxy-Connection", "Keep-Alive");
				}
				else
				{
					if (_connection == null)
					{
						// Direct connections go straight to the server, using SSL when _usesSsl is
						// set.
						_connection = new HttpConnection2(_ocwaServer, _ocwaPort, _usesSsl, this);
					}
					location = "/cwa/AsyncDataChannel.ashx?AckID=" + _ackId++ + "&Ck=" + _userId + "&UA=true";
				}
				
				LogUtil.logMessage(4, "open get " + location);
				_connection.sendRequest("GET", _ocwaServer, location, headers);
			}
			catch (Exception e)
			{
				// Failures are logged and this step ends without resubmitting run.
				LogUtil.logException(1, e);
			}
			return;
		}
	}
	
	/**
	 * Completes one poll: a 200 body is decoded as UTF-8 and parsed, other statuses are logged,
	 * and a null response disconnects and drops the connection so the next run builds a new one.
	 * In every case run is resubmitted while _loggedIn holds, keeping the long poll going until
	 * sign-out.
	 */
	public void onResponse(HttpResponse response)
	{
		boolean goAgain = false;
		if (response != null)
		{
			if (response.getStatusAsInt() == 200)
			{
				try
				{
					processXml(new String(response.getContent(), "UTF-8"));
					goAgain = true;
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				LogUtil.logMessage(1, "OCWA open get returned status: " + response.getStatusAsInt());
			}
		}
		else
		{
			try
			{
				_connection.disconnect();
			}
			catch (Exception e)
			{
				
			}
			_connection = null;
		}
		if (_loggedIn)
		{
			ContactCache.getExecutor().submit(this);
		}
	}
	
	public long getLastActivity()
	{
		return _lastActivity;
	}
	
	public void setLastActivity(long activityClock)
	{
		_lastActivity = activityClock;
		
	}
	
	/**
	 * Pushes every group in one sendArray call, pauses 500 ms, then sends each contact's address,
	 * visibility, status and away message. An interrupt during the pause is swallowed and the
	 * contacts are still sent.
	 */
	private void refreshContacts() throws ServerException
	{
		_listener.sendArray(null,
			(ValueGroup[]) _conversationList.getListenerMap().values().toArray(new ValueGroup[0]));
		
		try
		{
			Thread.yield();
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
		}
		
		ImContact[] contacts = _conversationList.getContacts();
		for (int i = 0; i < contacts.length; i++)
		{
			ImContact contact = contacts[i];
			_listener.sendMixed(contact.getValue(), contact.isVisible(), false, contact.getStatus(),
				contact.getAwayMessage());
		}
	}
}
