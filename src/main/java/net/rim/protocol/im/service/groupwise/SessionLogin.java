/*
 * Keeps one device's instant-messaging session with a server. Device-side callbacks such as login,
 * presence, contact, group and conversation requests become NMRequest commands through
 * sendRequest, which numbers each one and keeps it until the server's reply arrives. Replies and
 * server events come back in one of two ways, chosen once per process by the improxy.gw.usesocket
 * property: through the run() reader thread over a TLS socket, or through packetArrived from an
 * SSLClientSocket. Responses are matched by transaction ID in processResponseWithFields and routed
 * by command name to a process*Response method, while events are routed by number to a
 * processEvent* method; both update the shared contact, folder and conference maps and report to
 * the IMServerListener. onLoginRequest must run first, because it opens the connection and resets
 * that state, and processLoginResponse fills the contact list that later handlers look up.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.AbstractCollection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.thread.IMPacketProcessor;
import net.rim.utility.transport.ssl.SSLClientSocket;
import net.rim.utility.transport.ssl.SSLClientSocketListener;
import net.rim.web.retrieval.protocol.HttpHeader;

/**
 * One instance serves one device, identified by _deviceIdentificationString, and registers itself
 * as the listener of its own SSLClientSocket when socket mode is off.
 */
public class SessionLogin implements IMSessionCallback, Runnable, SSLClientSocketListener {

	/**
	 * Stamped by onKeepAlive or setLastDeviceAccess and read by isTimedOut; it starts at zero, so
	 * isTimedOut reports true until it is first set.
	 */
	protected long lastDeviceAccess;
	/**
	 * These three are used only when useSocket is true; in that mode write() sends through
	 * _gwOutputStream and run() reads from _gwInputStream.
	 */
	private Socket _gwSocket = null;
	private DataInputStream _gwInputStream = null;
	private DataOutputStream _gwOutputStream = null;
	/**
	 * Every socket-mode reader thread started by onLoginRequest joins this shared group and is
	 * named after the device identification string.
	 */
	private static ThreadGroup groupwiseThreads = new ThreadGroup("GroupwiseIM");
	private String host = null;
	/**
	 * The constructor overwrites this default with the improxy.port property.
	 */
	private int port = 8300;
	/**
	 * Idle limit in milliseconds for isTimedOut, read from improxy.session.timeout; the default
	 * 1200000 is twenty minutes.
	 */
	private int deltams;
	/**
	 * Last transaction number used; sendRequest increments it before use, so the first request of
	 * an instance carries 1, and it is never reset on re-login.
	 */
	private int _transID;
	private IMServerListener _serverListener;
	/**
	 * Maps an Integer transaction ID to the NMRequest that carried it, so a reply can be paired
	 * with the command and request fields that caused it.
	 */
	private Hashtable _transactions;
	private NMUserRecord _userRecord;
	/**
	 * Contacts are stored under their id and, when non-empty, also under their DN, so one contact
	 * can appear under two keys; DN keys are recognised by containing '='.
	 */
	private Hashtable _userContacts;
	/**
	 * A conference is stored under the device context ID and, once known, also under the server
	 * conversation ID, so lookups work with either.
	 */
	private Hashtable _conferences;
	/**
	 * Holds NMFolder objects; putContactInFolder matches contacts to these by numeric folder id,
	 * with folder "0" as the fallback.
	 */
	private Vector _userGroups;
	private String _userId;
	/**
	 * Set as soon as the login request is sent, cleared on a failed login result, logout,
	 * disconnect events and socket errors.
	 */
	private boolean _isLogon;
	/**
	 * Sent to the server in the nnmIPAddress login field; it stays as the loopback address if the
	 * local host name cannot be resolved.
	 */
	private static String myIP = "127.0.0.1";
	/**
	 * Chooses between the blocking socket with its own reader thread (true) and the
	 * SSLClientSocket with callbacks (false); it is fixed for the life of the process.
	 */
	private static boolean useSocket = false;

	String _deviceIdentificationString;
	/**
	 * Used only when useSocket is false; write() sends through it and it calls back packetArrived,
	 * socketException and socketDisconnected.
	 */
	SSLClientSocket _sslClient;

	static {
		// Read once at class load, so changing the property later has no effect on any session.
		useSocket = RimPublicProperties.getInstance().getBooleanProperty("improxy.gw.usesocket", false);
		try {
			// Resolves the local host's address; on UnknownHostException the loopback default
			// stays in place.
			myIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// keep the loopback default
		}
	}

	/**
	 * Reads host, port and timeout from the public properties and creates empty state;
	 * onLoginRequest creates the state maps again, so contents from an earlier login never carry
	 * over.
	 */
	public SessionLogin(String serviceId, String deviceIdentificationString, IMPacketProcessor inboundEventsProcessor) {
	    host = RimPublicProperties.getInstance().getProperty("improxy.host","10.100.221.121");
        port = RimPublicProperties.getInstance().getIntProperty("improxy.port",8300);
        deltams = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout", 1200000);
        _deviceIdentificationString = deviceIdentificationString;
		_serverListener = new SessionStatusListener(serviceId, deviceIdentificationString, inboundEventsProcessor);
		_transactions = new Hashtable();
		_userRecord = null;
		_userGroups = new Vector();
		_userId = null;
		_userContacts = new Hashtable();
		_conferences = new Hashtable();
	}

	public boolean isLoggedIn() {
		return _isLogon;
	}

	public NMUserRecord getUserRecord() {
		return _userRecord;
	}

	public NMContact getUserContact(String key) {
		return (NMContact) _userContacts.get(key);
	}

	/**
	 * Opens a connection and sends the login command; the result arrives later in
	 * processLoginResponse, so a normal return means only that the request was sent. Connection
	 * failures are logged and rethrown as ServerException.
	 */
	public void onLoginRequest(int serviceId, String sessionId, String deviceId, String username, String password, String nickname, int requestId, String ipAddress) throws ServerException {
		// A repeated login first closes any socket-mode connection, so the old reader thread
		// stops; run() sees _gwSocket changed and does not remove the session.
		if(_isLogon) {
			disconnectFromServer();
			_isLogon = false;
		}
		// When checkMaxSessionsReached returns false the login is refused: the listener gets code
		// 103 and the session is removed from the service, and no connection is opened.
		if(!IMServiceFactory.getService(serviceId).checkMaxSessionsReached()) {
			getServerListener().onLoginResponse(103, "", username, null);
			GroupwiseService.getInstance().removeSession(_deviceIdentificationString);
		} else {
			// Fresh maps ensure no transactions, contacts, groups or conferences survive from an
			// earlier login of this instance.
			_transactions = new Hashtable();
			_userRecord = null;
			_userGroups = new Vector();
			_userId = null;
			_userContacts = new Hashtable();
			_conferences = new Hashtable();
			try {
				_userId = username;
				if (useSocket) {
					// Socket mode opens a TLS socket to the configured host and port using the
					// default factory.
					SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
					SSLParameters sslParams = sslSocket.getSSLParameters();
					// The HTTPS endpoint identification algorithm makes the handshake check the
					// server certificate against the host name.
					sslParams.setEndpointIdentificationAlgorithm("HTTPS");
					sslSocket.setSSLParameters(sslParams);
					_gwSocket = sslSocket;
					_gwInputStream = new DataInputStream(new BufferedInputStream(_gwSocket.getInputStream()));
					// The streams are buffered, so write() must flush after each request; the
					// reader thread is then started with this session as its Runnable.
					_gwOutputStream = new DataOutputStream(new BufferedOutputStream(_gwSocket.getOutputStream()));
					(new Thread(groupwiseThreads, this, _deviceIdentificationString)).start();
				} else {
					// SSLClientSocket mode: GWProtocolDecoder turns incoming bytes into GWEvent or
					// GWResponse objects delivered to packetArrived.
					_sslClient = new SSLClientSocket(new InetSocketAddress(host, port), new GWProtocolDecoder(), this);
					// Polls the connection state up to 100 times with 200 ms sleeps, so login
					// waits at most about 20 seconds for the connection before giving up.
					int counter = 0;
					while(counter < 100){
						if(_sslClient.getEstablished()){
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							//let it go
						}
						++counter;
					}
					// If still not connected, the listener gets code 302, the client is closed,
					// and the IOException becomes a ServerException at the catch below.
					if(!_sslClient.getEstablished()){
						_serverListener.onLoginResponse(302, "", "", null);
						_sslClient.close();
						throw new IOException("Cannot connect to server");						
					}
				}
				// Every value is sent as field type 10 except the build number, which is sent as
				// type 8 with an Integer value.
				Vector loginFields = new Vector();
				loginFields.add(new NMField("NM_A_SZ_USERID", 10, username));
				loginFields.add(new NMField("NM_A_SZ_CREDENTIALS", 10, password));
				loginFields.add(new NMField("NM_A_SZ_USER_AGENT", 10, "MDS%2f1%2e0%2e3+%28Windows+XP%3b+5%2e1%29"));
				loginFields.add(new NMField("NM_A_UD_BUILD", 8, new Integer(2)));
				loginFields.add(new NMField("nnmIPAddress", 10, myIP));				
				NMRequest request = new NMRequest("login", loginFields);
				// _isLogon is set only after sendRequest returns; if sending throws, the flag
				// stays false and the exception reaches the caller.
				sendRequest(request);
				_isLogon = true;
			} catch (IOException e1) {
				IMLogger.logStackTraceOfThrowable(1, e1);
				throw new ServerException(e1.getMessage());
			}
		}
	}

	/**
	 * Clears the flag and deregisters before sending logout, so a disconnect event the server then
	 * sends finds _isLogon false and produces no onServerLogout notice.
	 */
	public void onLogout(String s) throws ServerException {
		if(_isLogon) {
			_isLogon = false;
			GroupwiseService.getInstance().removeSession(_deviceIdentificationString);
			NMRequest request = new NMRequest("logout", null);
			sendRequest(request);
			disconnectFromServer();
		}
	}

	/**
	 * Does nothing in SSLClientSocket mode. In socket mode, closing the socket makes the reader
	 * thread's readFully throw, which ends run(); nulling _gwSocket keeps that thread from
	 * removing the session.
	 */
	public void disconnectFromServer() {
		try {
			if (useSocket) {
				_gwOutputStream.flush();
				_gwOutputStream.close();
				_gwInputStream.close();
				_gwSocket.close();
				_gwSocket = null;
				_gwOutputStream = null;
			}
		} catch (IOException e1) {
			IMLogger.logStackTraceOfThrowable(1, e1);
		}
	}

	/**
	 * NMUserRecord.translateBBToStatus turns the device availability and status into the server
	 * status number, sent as a decimal string; status text is added only when it is non-empty.
	 */
	public void onSetPresence(boolean availability, int status, String notAvailAlertDisplayText) throws ServerException {
		Vector presenceFields = new Vector();
		String statusStr = Integer.toString(NMUserRecord.translateBBToStatus(availability, status));
		presenceFields.add(new NMField("NM_A_SZ_STATUS", 10, statusStr));
		if(notAvailAlertDisplayText != null && notAvailAlertDisplayText.length() > 0) {
			presenceFields.add(new NMField("NM_A_SZ_STATUS_TEXT", 10, notAvailAlertDisplayText));
		}
		NMRequest request = new NMRequest("setstatus", presenceFields);
		sendRequest(request);
	}

	public void onAcceptContactResponse(String contactName, boolean accept, String reason) throws ServerException {
	}

	/**
	 * Accepting joins the conversation identified by contextId and records a new NMConference
	 * under that ID, so processJoinConfResponse can find it by the conversation ID in its request;
	 * rejecting sends rejectconf and records nothing.
	 */
	public void onAcceptInvitationResponse(String[] contacts, String contextId, boolean accepted, String reason) throws ServerException {
		NMRequest request;
		Vector params = new Vector();
		Vector conference_params = new Vector();
		conference_params.add(new NMField("NM_A_SZ_OBJECT_ID", 10, contextId));
		params.add(new NMField("NM_A_FA_CONVERSATION", 9, conference_params));
		if (accepted) {
			request = new NMRequest("joinconf", params);
			NMConference newConf = new NMConference(this);
			newConf.setConferenceID(contextId);
			_conferences.put(contextId, newConf);
		    } else {
			request = new NMRequest("rejectconf", params);
		    }
		sendRequest(request);
	}

	/**
	 * A contact string containing '=' is sent as a DN field of type 13; any other string is sent
	 * as a user ID. The group name goes in NM_A_SZ_PARENT_ID.
	 */
	public void onAddContactRequest(String contact, String groupName, String phoneNumber, String message) throws ServerException {
		Vector params = new Vector();
		params.add(new NMField("NM_A_SZ_PARENT_ID", groupName));
		if(contact.indexOf('=') != -1) {
			params.add(new NMField("NM_A_SZ_DN", 13, contact));
		} else {
			params.add(new NMField("NM_A_SZ_USERID", contact));
		}
		NMRequest request = new NMRequest("createcontact", params);
		sendRequest(request);
	}

	/**
	 * New groups are always created under parent "0" with sequence number "-1";
	 * processCreateFolderResponse reads the display name back from these request fields.
	 */
	public void onAddGroupRequest(String displayName) throws ServerException {
		Vector params = new Vector();
		params.add(new NMField("NM_A_SZ_PARENT_ID", "0"));
		params.add(new NMField("NM_A_SZ_DISPLAY_NAME", displayName));
		params.add(new NMField("NM_A_SZ_SEQUENCE_NUMBER", "-1"));
		NMRequest request = new NMRequest("createfolder", params);
		sendRequest(request);
	}

	public void onBlockContactRequest(String contactName, boolean block) throws ServerException {
	}

	/**
	 * Creates a conference on first use of the context ID; if one exists and already has this
	 * participant as a party, nothing is sent.
	 */
	public void onInviteParticipantRequest(String[] contacts, String contextId, String participantId, String participantNames, String reason) throws ServerException {
		NMConference conference = (NMConference)_conferences.get(contextId);
		if (conference==null) {
			conference = new NMConference(this);
			_conferences.put(contextId, conference);
		    } else {		
			if (conference.getParty(participantNames)!=null) {
				return;
			}					
		    }			
		conference.inviteConference(participantNames, contextId, reason);
	}

	/**
	 * While logged in, records the device access time, sends a ping and confirms to the listener;
	 * otherwise the listener is told of a logout with code 303.
	 */
	public void onKeepAlive() throws ServerException {
	    if (_isLogon) {
    		lastDeviceAccess = System.currentTimeMillis();
    		NMRequest request = new NMRequest("ping", null);
    		sendRequest(request);
    		_serverListener.onServerKeepAlive();
	    } else {
	        _serverListener.onServerLogout(303,"");
	    }
	}
	
	/**
	 * Example: lastDeviceAccess 1,000,000 and now 2,300,000 give 1,300,000 ms, which is more than
	 * the default 1,200,000, so this returns true; an exact equality still returns false.
	 */
	public boolean isTimedOut() {
	    if((System.currentTimeMillis() - lastDeviceAccess)> deltams) {
		return true;
	    } else {
		return false;
	    }
	}

	/**
	 * Removes the conference under both the requested ID and its context ID, then sends leaveconf
	 * with the server conversation ID; an unknown context sends nothing.
	 */
	public void onLeaveConversation(String[] contacts, String contextId, String participantId) throws ServerException {
		NMRequest request;
		Vector params = new Vector();
		Vector conference_params = new Vector();
        NMConference conference = (NMConference) _conferences.get(contextId);
		if (conference != null) {
            conference_params.add(new NMField("NM_A_SZ_OBJECT_ID", conference.getConferenceID()));
            _conferences.remove(contextId);
			if(conference.getContextID() != null) {
				_conferences.remove(conference.getContextID());
			}
			params.add(new NMField("NM_A_FA_CONVERSATION", conference_params));
			request = new NMRequest("leaveconf", params);
			sendRequest(request);
		}
	}

	/**
	 * Sends the contact's current fields inside a contact list entry tagged 2, with the target
	 * folder as parent. OLD_PARENT_ID and MOVE_CONTACT_DN stay in the stored request so
	 * processMoveContactResponse can find the contact and the old folder.
	 */
	public void onMoveContactRequest(String contact, String oldGroupId, String newGroupId, String displayName, String unknownFlags) throws ServerException {
		Vector contact_fields = new Vector();
		NMContact con = (NMContact) _userContacts.get(contact);
		con.addToFields(contact_fields);
		Vector list_fields = new Vector();
		list_fields.add(new NMField("NM_A_FA_CONTACT", 2, 9, contact_fields));
		Vector params = new Vector();
		params.add(new NMField("NM_A_FA_CONTACT_LIST", list_fields));
		params.add(new NMField("NM_A_SZ_SEQUENCE_NUMBER", "4294967295"));
		params.add(new NMField("NM_A_SZ_PARENT_ID", newGroupId));
		params.add(new NMField("OLD_PARENT_ID", 1, 10, Integer.toString(con.getFolderID())));
		params.add(new NMField("MOVE_CONTACT_DN", 1, 10, con.getDn()));
		NMRequest request = new NMRequest("movecontact", params);
		sendRequest(request);
	}

	/**
	 * Unknown contacts are ignored. REMOVE_CONTACTID and REMOVE_GROUPNAME are kept for
	 * processDeleteContactResponse, and the presence of NM_A_SZ_PARENT_ID is what marks this
	 * request as a contact deletion there.
	 */
	public void onRemoveContactRequest(String contact, String groupId, String groupName) throws ServerException {
		NMContact con = (NMContact) _userContacts.get(contact);
		if(con != null) {
			Vector conames = new Vector();
			conames.add(new NMField("NM_A_SZ_PARENT_ID", Integer.toString(con.getFolderID())));
			conames.add(new NMField("NM_A_SZ_OBJECT_ID", con.getInternalID()));
			conames.add(new NMField("REMOVE_CONTACTID", 1, 10, contact));
			conames.add(new NMField("REMOVE_GROUPNAME", 1, 10, groupName));
			NMRequest request = new NMRequest("deletecontact", conames);
			sendRequest(request);
		}
	}

	/**
	 * Group "0" is answered with code 100 without contacting the server, and a group ID not in
	 * _userGroups is answered with code 121. A known group is deleted through deletecontact with
	 * only its object ID, which processDeleteContactResponse treats as a folder removal.
	 */
	public void onRemoveGroupRequest(String groupId, String groupName) throws ServerException {
		if(groupId.equals("0")) {
			_serverListener.onRemoveGroupResponse(100, "", "", groupId, groupName);
			return;
		}
		for(int i = 0; i < _userGroups.size(); i++) {
			NMFolder grp = (NMFolder) _userGroups.get(i);
			if(grp.getid().equals(groupId)) {
				Vector conames = new Vector();
				conames.add(new NMField("NM_A_SZ_OBJECT_ID", groupId));
				NMRequest request = new NMRequest("deletecontact", conames);
				sendRequest(request);
				conames.add(new NMField("GROUP", 1, 2, grp));
				return;
			}
		}
		_serverListener.onRemoveGroupResponse(121, "", "", groupId, groupName);
	}

	/**
	 * The first argument is used as the contact key and the second becomes the contact's new name.
	 * Missing contacts are answered with code 100 at once.
	 */
	public void onRenameContactRequest(String sourceGroupId, String destGroupId) throws ServerException {
		NMContact con = (NMContact) _userContacts.get(sourceGroupId);
		if(con != null) {
			Vector old_contact = new Vector();
			con.addToFields(old_contact);
			Vector contacts = new Vector();
			contacts.add(new NMField("NM_A_FA_CONTACT", 2, 9, old_contact));
			// The local name changes before the request is sent, so the first addToFields captures
			// the old entry (tagged 2) and the second captures the renamed one (tagged 5).
			con.setname(destGroupId);
			Vector new_contact = new Vector();
			con.addToFields(new_contact);
			contacts.add(new NMField("NM_A_FA_CONTACT", 5, 9, new_contact));
			Vector conames = new Vector();
			conames.add(new NMField("NM_A_FA_CONTACT_LIST", contacts));
			// CONTACT_ID and CONTACT_NEWNAME let processUpdateContactResponse tell a contact
			// rename from a group rename.
			conames.add(new NMField("CONTACT_ID", 1, 10, sourceGroupId));
			conames.add(new NMField("CONTACT_NEWNAME", 1, 10, destGroupId));
			NMRequest request = new NMRequest("updateitem", conames);
			sendRequest(request);
		} else {
			_serverListener.onRenameContactResponse(100, "", sourceGroupId, destGroupId);
		}
	}

	/**
	 * Group "0" is answered with code 100, a name already used by any group with code 122, and an
	 * unknown ID with code 100; only the remaining case reaches the server.
	 */
	public void onRenameGroupRequest(String groupId, String oldName, String newName) throws ServerException {
		// Acts as validation only: a non-numeric groupId throws NumberFormatException before
		// anything else happens.
		Integer.parseInt(groupId);
		if(groupId.equals("0")) {
			_serverListener.onRenameGroupResponse(100, "", "", groupId, oldName, newName);
			return;
		}
		NMFolder tmp = null;
		for(int i = 0; i < _userGroups.size(); i++) {
			NMFolder grp = (NMFolder) _userGroups.get(i);
			if(grp.getid().equals(groupId)) {
				tmp = grp;
			}
			// The name check covers every group, including the one being renamed, so renaming a
			// group to its own current name returns code 122.
			if(grp.getname().equals(newName)) {
				_serverListener.onRenameGroupResponse(122, "", "", groupId, oldName, newName);
				return;
			}
		}
		if(tmp != null) {
			Vector old_folder = new Vector();
			tmp.addToFields(old_folder);
			Vector folders = new Vector();
			folders.add(new NMField("NM_A_FA_FOLDER", 2, 9, old_folder));
			// The rename is built on a copy, so the stored folder keeps its old name until
			// processUpdateContactResponse applies GROUP_NEWNAME after a successful reply.
			NMFolder tmp2 = new NMFolder(tmp);
			tmp2.setname(newName);
			Vector new_folder = new Vector();
			tmp2.addToFields(new_folder);
			folders.add(new NMField("NM_A_FA_FOLDER", 5, 9, new_folder));
			Vector conames = new Vector();
			conames.add(new NMField("NM_A_FA_CONTACT_LIST", folders));
			conames.add(new NMField("GROUP", 1, 2, tmp));
			conames.add(new NMField("GROUP_NEWNAME", 1, 10, newName));
			NMRequest request = new NMRequest("updateitem", conames);
			sendRequest(request);
		} else {
			_serverListener.onRenameGroupResponse(100, "", "", groupId, oldName, newName);
		}
	}

	/**
	 * Type "112" means typing started and "113" stopped, the same numbers processEvent uses for
	 * incoming typing events; unknown contexts send nothing.
	 */
	public void onTyping(String participantId, boolean typing, String contextId) throws ServerException {
		Vector params = new Vector();
		Vector conference_params = new Vector();
		NMConference conference = (NMConference) _conferences.get(contextId);
		if (conference != null) {
            conference_params.add(new NMField("NM_A_SZ_OBJECT_ID", 10, conference.getConferenceID()));
            conference_params.add(new NMField("NM_A_SZ_TYPE", 10, (typing ? "112" : "113")));
            params.add(new NMField("NM_A_FA_CONVERSATION", 9, conference_params));
            NMRequest request = new NMRequest("sendtyping", params);
            sendRequest(request);
		}
	}

	public IMServerListener getServerListener() {
		return _serverListener;
	}

	/**
	 * Resolves the participant to a DN when possible: a string with '=' is used as a DN, a known
	 * contact gives its stored DN, and anything else is sent as a user ID. REQUEST_CONTEXT and
	 * REQUEST_GUID tell processGetDetailsResponse what to do when the details arrive.
	 */
	public void sendGetDetailsRequest(String participantId, String contextId, String reason) throws ServerException {
	  	Vector params = new Vector();
	  	if(participantId.indexOf('=') != -1) {
			params.add(new NMField("NM_A_SZ_DN", 13, participantId));
	  	} else {
			NMContact c = (NMContact) _userContacts.get(participantId);
			if(c != null) {
				params.add(new NMField("NM_A_SZ_DN", 13, c.getDn()));
			} else {
				params.add(new NMField("NM_A_SZ_USERID", participantId));
			}
	  	}
	  	params.add(new NMField("REQUEST_CONTEXT", 1, 10, reason));
	  	params.add(new NMField("REQUEST_GUID", 1, 10, contextId));
	  	NMRequest request = new NMRequest("getdetails", params);
	  	sendRequest(request);
	}

	/**
	 * Synchronized so that numbering, registration and writing of one request are not interleaved
	 * with another; both device callbacks and the reader side call it.
	 */
	public synchronized void sendRequest(NMRequest request) throws ServerException {
		String cmd = request.getCmd();
		AbstractCollection fields = request.getFields();
		if(fields == null) {
			fields = new Vector();
		}
		// The transaction ID is set on the request and appended to its own fields, so the server's
		// reply can be matched in processResponseWithFields.
		_transID++;
		request.setTransID(_transID);
		fields.add(new NMField("NM_A_SZ_TRANSACTION_ID", 10, Integer.toString(_transID)));
		StringBuffer sb = new StringBuffer();
		// The wire format is an HTTP-style request line, a Host header only for login, a blank
		// line, each field's toString text and a final CRLF; for example a ping starts with "POST
		// /ping HTTP/1.0\r\n\r\n".
		sb.append("POST /").append(cmd).append(" HTTP/1.0\r\n");
		if(cmd.equals("login")) {
			sb.append("Host: ").append(host).append(':')
				.append(port).append("\r\n\r\n");
		} else {
			sb.append("\r\n");
		}
		Iterator it = fields.iterator();
		while(it.hasNext()) {
			Object field = it.next();
			sb.append(field.toString());
		}
		sb.append("\r\n"); // trailing end of fields
		// Registered before writing, so a reply that comes back quickly still finds its request.
		_transactions.put(new Integer(_transID), request);
		String toSend = sb.toString();
		try {
			// the login request carries the credentials, so only its command is logged
			IMLogger.log(3, _deviceIdentificationString + " sending: " + (cmd.equals("login") ? cmd : toSend));
			// Login text is never logged because it contains the credentials field; the bytes are
			// sent as UTF-8.
			write(toSend.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * Fails with IOException when the active transport is not open; in socket mode each write is
	 * flushed at once because the stream is buffered.
	 */
	private void write(byte[] bytes) throws IOException {
	    if (useSocket) {
		if(_gwOutputStream == null) {
		    throw new IOException("Connection not open");
		}
		_gwOutputStream.write(bytes);
		_gwOutputStream.flush();
	    } else {
		if(_sslClient == null){
		    throw new IOException("Connection not open");
		}
		_sslClient.sendPacket(ByteBuffer.wrap(bytes));
	    }
	}
	
	
	/**
	 * An existing conference gets the message directly; otherwise a new conference is started with
	 * the participant and this first message and stored under the given ID.
	 */
	public void onMessage(String messageType, String sessionId, String participantId, String conferenceId, String message) throws ServerException {
		NMConference conference = (NMConference)_conferences.get(conferenceId);
		if (conference != null) {
			conference.sendMessage(message);
		} else {
			conference = new NMConference(this);
			conference.createConference(participantId, conferenceId, message);
			_conferences.put(conferenceId, conference);
			return;
		}
	}

	/**
	 * Only existing conferences get the message; for an unknown ID nothing is sent and no error is
	 * reported.
	 */
	public void onMultiMessage(String messageType, String sessionId, String[] invitees, String conferenceId, String message) throws ServerException {
		NMConference conference = (NMConference)_conferences.get(conferenceId);
		if (conference != null) {
			conference.sendMessage(message);
		}
	}

	/**
	 * Reader loop for socket mode. It runs until an exception occurs and then removes the
	 * session, unless its socket has since been replaced or closed by this session.
	 */
	public void run() {
		// Keeps the socket this thread was started for; after a disconnect or re-login _gwSocket
		// differs, and the thread then skips logging and session removal.
		Socket socket = _gwSocket;
		try {
			int event = 0;
			byte[] dst = new byte[4];
			while(true) {
				// Each server message begins with four bytes: the text "HTTP" for a response to a
				// request, or otherwise a little-endian event number.
				_gwInputStream.readFully(dst);
				if ((dst[0]=='H')&&(dst[1]=='T')&&(dst[2]=='T')&&(dst[3]=='P')) {
					processResponse();
				} else {
					// Combines the bytes with the first as the lowest; for example bytes 108, 0,
					// 0, 0 give event 108.
					event = dst[3] << 24 |  dst[2] << 16 | dst[1] << 8| dst[0] << 0;
					processEvent(event);
				}
			}
		} catch(SocketException e) {
			// A socket error is logged and clears the login flag only while logged in on the same
			// socket.
			if(_isLogon && socket == _gwSocket) {
				IMLogger.logStackTraceOfThrowable(1, e);
				_isLogon = false;
			}
		} catch (Throwable e) {
			IMLogger.logStackTraceOfThrowable(1, e);
		}
		// Reached after any exception ends the loop; the session is removed only if no newer
		// connection has replaced this one.
		if(socket == _gwSocket) {
			GroupwiseService.getInstance().removeSession(_deviceIdentificationString);
		}
	}

	/**
	 * Reads a little-endian length and that many bytes; a negative length is a protocol error, and
	 * one trailing zero byte is dropped. For example length 6 with bytes "hello" plus 0 gives
	 * "hello".
	 */
	private String readSizeSZString() throws IOException {
		int length = GroupwiseService.readIntLE(_gwInputStream);
		if (length < 0) {
			throw new IOException("NMERR_PROTOCOL");
		} else {
			byte[] szString = readBytes(_gwInputStream, length);
			if ((length)>0 && szString[length - 1]==0) {
				--length;
			}
			return new String(szString, 0, length, "UTF-8");
		}
	}

	/**
	 * Reads in chunks of at most 8192 bytes until exactly length bytes have arrived, throwing
	 * EOFException if the stream ends first; length 0 returns an empty array.
	 */
	private static byte[] readBytes(InputStream is, int length) throws IOException {
		byte[] buf = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n == -1) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Trimming also removes leading spaces, so a status line that starts with a space still splits
	 * correctly in processResponse.
	 */
	private static String receiveLine(InputStream is) throws IOException {
		return receiveLineNoTrim(is).trim();
	}

	/**
	 * Carriage returns (13) are dropped and a line ends at a line feed (10) or end of stream, so a
	 * line cut short by end of stream is returned as read.
	 */
	private static String receiveLineNoTrim(InputStream is) throws IOException {
		int ch = 0;
		boolean read = true;
		StringBuffer sb = new StringBuffer(80);
		while(read==true) {
			switch(ch=is.read()) {
				case 13:
					break;
				case 10:
				case -1:
					read = false;
					break;
				default:
					sb.append((char)ch);
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Used by the socket reader. Event numbers outside 101 to 121 are protocol errors; every
	 * accepted event starts with a length-prefixed DN string, and each case then reads its own
	 * fields in order before calling the shared handler.
	 */
	private void processEvent(int event) throws IOException, ServerException {
		if(event < 101 || event > 121) {
			throw new IOException("NMERR_PROTOCOL");
		}
		IMLogger.log(4, "Received event: " + event);
		Vector v = new Vector();
		v.add(readSizeSZString());
		switch(event) {
			case 103:
				v.add(new Integer(GroupwiseService.readInt16LE(_gwInputStream)));
				v.add(readSizeSZString());
				processEventStatusChange(v);
				break;
			// Message events 108 and 121 carry DN, conversation ID, a 32-bit number and the
			// message text, which processEventReceiveMessage reads as elements 0 to 3.
			case 108:
				v.add(readSizeSZString());
				v.add(new Integer(GroupwiseService.readIntLE(_gwInputStream)));
				v.add(readSizeSZString());
				processEventReceiveMessage(v, false);
				break;
			case 121:
				v.add(readSizeSZString());
				v.add(new Integer(GroupwiseService.readIntLE(_gwInputStream)));
				v.add(readSizeSZString());
				processEventReceiveMessage(v, true);
				break;
			case 106:
				v.add(readSizeSZString());
				v.add(new Integer(GroupwiseService.readIntLE(_gwInputStream)));
				processEventConferenceAcceptReject(v, true);
				break;
		        case 119:
		                v.add(readSizeSZString());
		                processEventConferenceAcceptReject(v, false);
		                break;
			case 107:
				v.add(readSizeSZString());
				v.add(new Integer(GroupwiseService.readIntLE(_gwInputStream)));
				processEventConferenceLeft(v);
				break;
			case 105:
				v.add(readSizeSZString());
				processEventConferenceClosed(v);
				break;
		        case 117:
		                v.add(readSizeSZString());
		                v.add(readSizeSZString());
		                processEventConferenceInvite(v);
		                break;
		        case 118:
		                v.add(readSizeSZString());
		                processEventConferenceInviteNotify(v);
		                break;   			
			case 113:
				v.add(readSizeSZString());
				processEventTyping(v, false);
				break;
			case 112:
				v.add(readSizeSZString());
				processEventTyping(v, true);
				break;
			// Events 114 and 115 carry nothing after the DN.
			case 114:
			case 115:
				processEventDisconnect(v, event);
				break;
		}
	}

	/**
	 * Notifies the listener only if this session is still the registered one and logged in: event
	 * 114 gives code 104 and 115 gives 303, after which the session is removed.
	 */
	private void processEventDisconnect(Vector v, int event) throws IOException, ServerException {
		if(GroupwiseService.getInstance().getSession(_deviceIdentificationString) == this) {
		    if (_isLogon) {
			switch(event) {
			case 114:
				_serverListener.onServerLogout(104, "");
				break;
			case 115:
				_serverListener.onServerLogout(303, "");
				break;
			}
			GroupwiseService.getInstance().removeSession(_deviceIdentificationString);
		    }
		}
		// In SSLClientSocket mode _gwSocket is null, so only the flag is cleared; in socket mode
		// the streams and socket are closed, and a close failure becomes a ServerException.
		_isLogon = false;
		if(_gwSocket == null) {
			return;
		}
		try {
			_gwOutputStream.close();
			_gwInputStream.close();
			_gwSocket.close();
			_gwSocket = null;
			_gwOutputStream = null;
		} catch (IOException e) {
			IMLogger.logStackTraceOfThrowable(1, e);
			throw new ServerException(e.getMessage());
		}
		return;
	}

	/**
	 * Elements are DN, conversation ID and invitation message; an invite from a DN not in the
	 * contact list is ignored.
	 */
	private void processEventConferenceInvite(Vector v) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String contextID = v.elementAt(1).toString();
		String message = v.elementAt(2).toString();
		NMContact contact = (NMContact) _userContacts.get(dn);
		if (contact != null)
			_serverListener.onAcceptInvitationRequest(new String[] { contact.getid() }, new String[] { contact.getUserRecord().getFullName() }, contextID, contact.getid(), contact.getUserRecord().getFullName(), message);
	}

	/**
	 * An unknown DN triggers a details lookup tagged PENDING_CONF_INVITE_NOTIFY, and
	 * processGetDetailsResponse sends the broadcast later; for a known contact the broadcast is
	 * sent only if the conference did not already invite that contact.
	 */
	private void processEventConferenceInviteNotify(Vector v) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String contextID = v.elementAt(1).toString();
		NMConference conference = (NMConference) _conferences.get(contextID);		
		NMContact contact = (NMContact) _userContacts.get(dn);		
		if (contact==null) {
	                sendGetDetailsRequest(dn, contextID, "PENDING_CONF_INVITE_NOTIFY");
	                return;			
		}
		if (conference!=null && contact!=null) {
                    if (!conference.invited(contact)) {		
                        _serverListener.onInviteParticipantRequestBroadcast(conference.getContextID(), "", "", contact.getid(), contact.getname());                               			                		
                    } 
	        }				
	}	
	
	/**
	 * Accept events (106) carry an extra number that is only parsed, so a non-numeric value
	 * throws; reject events (119) have two elements. Events for unknown conferences are ignored.
	 */
	private void processEventConferenceAcceptReject(Vector v, boolean accept) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String contextID = v.elementAt(1).toString();
		NMConference conference = (NMConference) _conferences.get(contextID);
		NMContact contact = (NMContact) _userContacts.get(dn);
		if(accept) {
		  Integer.parseInt(v.elementAt(2).toString());
		}
		if (conference != null) {
			if (accept) {
				// An unknown contact is looked up first and processGetDetailsResponse finishes the
				// accept or reject using the PENDING_CONF tag; known contacts are added or removed
				// and reported with code 0 for accept or 100 for reject.
				if(contact == null) {
					sendGetDetailsRequest(dn, contextID, "PENDING_CONF_ACCEPT");
				} else {
					conference.addParty(contact);
					_serverListener.onInviteParticipantResponse(0, "" , conference.getContextID(), contact.getid(), contact.getname());					
				}
			} else {
				if(contact == null) {
					sendGetDetailsRequest(dn, contextID, "PENDING_CONF_REJECT");
				} else {
					conference.removeInvited(contact);
				    _serverListener.onInviteParticipantResponse(100, "" , conference.getContextID(), contact.getid(), contact.getname());					
				}
			}
		}
	}

	/**
	 * Success needs result 0 and an object ID in the reply; the listener then gets the display
	 * name from the request and the new ID from the reply, and any other outcome gives code 100
	 * with an empty ID.
	 */
	private void processCreateFolderResponse(String cmd,  AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField sc = NMField.locateField("NM_A_SZ_OBJECT_ID", response_fields);
		NMField displayName = NMField.locateField("NM_A_SZ_DISPLAY_NAME", request_fields);
		if(result == 0 && sc != null) {
			NMField cl = NMField.locateField("NM_A_FA_CONTACT_LIST", response_fields);
			Vector folders = NMFolder.createFoldersFromFields((AbstractCollection)cl.getValue());
			// The first folder built from the returned list is discarded and the rest are added to
			// _userGroups.
			folders.remove(0);
			_userGroups.addAll(folders);
			_serverListener.onAddGroupResponse(0, "", "", (String)displayName.getValue(), (String)sc.getValue());
		} else {
			_serverListener.onAddGroupResponse(100, "", "", (String)displayName.getValue(), "");
		}
	}

	/**
	 * Request fields decide the kind: CONTACT_ID and CONTACT_NEWNAME mark a contact rename, GROUP
	 * and GROUP_NEWNAME a group rename; a request with neither is ignored.
	 */
	private void processUpdateContactResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField cid = NMField.locateField("CONTACT_ID", request_fields);
		NMField cname = NMField.locateField("CONTACT_NEWNAME", request_fields);
		if(cid != null && cname != null) {
			if(result == 0) {
				_serverListener.onRenameContactResponse(0, "", (String)cid.getValue(), (String)cname.getValue());
			} else {
				_serverListener.onRenameContactResponse(100, "", (String)cid.getValue(), (String)cname.getValue());
			}
			return;
		} else {
			NMField nm = NMField.locateField("GROUP", request_fields);
			NMField gname = NMField.locateField("GROUP_NEWNAME", request_fields);
			if(nm != null && gname != null) {
				NMFolder nmf = (NMFolder) nm.getValue();
				if(result == 0) {
					_serverListener.onRenameGroupResponse(0, "", "", nmf.getid(), "", (String)gname.getValue());
					// The stored folder is renamed only on success, and only after the listener
					// has been told.
					nmf.setname((String)gname.getValue());
				} else {
					_serverListener.onRenameGroupResponse(100, "", "", nmf.getid(), "", (String)gname.getValue());
				}
				return;
			}
		}
	}

	/**
	 * On success the new folder ID from the request and any sequence number from the entry tagged
	 * 5 in the reply are stored in the contact before the listener gets code 0; failure reports
	 * code 100 with an empty new folder.
	 */
	private void processMoveContactResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField oid = NMField.locateField("OLD_PARENT_ID", request_fields);
		NMField dn = NMField.locateField("MOVE_CONTACT_DN", request_fields);
		NMContact con = (NMContact) _userContacts.get(dn.getValue());
		if(result == 0) {
			NMField pid = NMField.locateField("NM_A_SZ_PARENT_ID", request_fields);
			NMField cl = NMField.locateField("NM_A_FA_CONTACT_LIST", response_fields);
			AbstractCollection contacts = NMField.locateFields("NM_A_FA_CONTACT", (AbstractCollection)cl.getValue());
			for(Iterator it1 = contacts.iterator(); it1.hasNext();) {
				NMField nm = (NMField) it1.next();
				if(nm.getMethod() == 5) {
					AbstractCollection fields = (AbstractCollection) nm.getValue();
					NMField seq = NMField.locateField("NM_A_SZ_SEQUENCE_NUMBER", fields);
					if(seq != null) {
						con.setSeq(Integer.parseInt((String)seq.getValue()));
					}
				}
			}
			con.setFolderID(Integer.parseInt((String)pid.getValue()));
			_serverListener.onMoveContactResponse(0, "", "", con.getid(), (String)oid.getValue(), (String)pid.getValue(), "", "");
		} else {
			_serverListener.onMoveContactResponse(100, "", "", con.getid(), (String)oid.getValue(), "", "", "");
		}
	}

	/**
	 * Answers the getstatus request sent after a contact is added; missing DN or status, an
	 * unknown contact or a contact without a user record are ignored, and missing status text is
	 * stored as empty.
	 */
	private void processGetStatusResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField dn = NMField.locateField("NM_A_SZ_DN", request_fields);
		NMField status = NMField.locateField("NM_A_SZ_STATUS", response_fields);
		NMField status_text = NMField.locateField("NM_A_SZ_STATUS_TEXT", response_fields);
		if(dn != null && status != null) {
			NMContact c = (NMContact) _userContacts.get(dn.getValue());
			if(c != null) {
				NMUserRecord usr = c.getUserRecord();
				if(usr != null) {
					usr.setStatus(Integer.parseInt((String)status.getValue()));
					if(status_text != null) {
						usr.setStatusText((String)status_text.getValue());
					} else {
						usr.setStatusText("");
					}
					_serverListener.onUpdatePresence(c.getid(), usr.getStatusAvailable(), false, usr.getStatusIcon(), usr.getStatusText());
				}
			}
		}
	}

	/**
	 * Elements are DN, status number and status text; the status must parse as an integer, and
	 * changes for unknown contacts or contacts without a user record are dropped.
	 */
	private void processEventStatusChange(Vector v) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String statusStr = v.elementAt(1).toString();
		String status_text = v.elementAt(2).toString();
		int status = Integer.parseInt(statusStr);
		NMContact con = (NMContact) _userContacts.get(dn);
		if(con == null) {
			return;
		}
		NMUserRecord usr = con.getUserRecord();
		if(usr == null) {
			return;
		}
		usr.setStatus(status);
		usr.setStatusText(status_text);
		_serverListener.onUpdatePresence(con.getid(), usr.getStatusAvailable(), false, usr.getStatusIcon(),usr.getStatusText());
	}

	/**
	 * Only plain messages (event 108, encoded false) are handled; for event 121 nothing is parsed
	 * and nothing is delivered. The number in element 2 is only parsed, so a non-numeric value
	 * throws.
	 */
	private void processEventReceiveMessage(Vector v,  boolean encoded) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String contextID = v.elementAt(1).toString();
		Integer.parseInt(v.elementAt(2).toString());
		String richText = v.elementAt(3).toString();
		String bodyText = null;
//		Strip formatting codes from plain text
		 if(!encoded) {													
			// The text is read as RTF into a Swing document and its plain text, trimmed, becomes
			// the message body.
			try {
				RTFEditorKit kit = new RTFEditorKit();
				Document doc = kit.createDefaultDocument();
				byte v2[] = richText.getBytes("UTF-8");
				ByteArrayInputStream stream2 = new ByteArrayInputStream(v2);
				kit.read(stream2, doc, 0);
				bodyText = doc.getText(0, doc.getLength()).trim();
			} catch (BadLocationException e) {
				throw new ServerException(e.getMessage());
			}
			// A message for an unknown conversation creates a conference stored under that ID, so
			// later messages and replies find it.
			NMConference conference = (NMConference) _conferences.get(contextID);
			NMContact contact = (NMContact) _userContacts.get(dn);
			if(conference == null) {
				conference = new NMConference(this);
				conference.setConferenceID(contextID);
				_conferences.put(contextID, conference);
			}
			if(contact != null) {
				conference.addParty(contact);
			} else {
				// For an unknown sender the body is carried inside the details request context
				// after the PROCESS_EVENT_RECEIVE_MESSAGE: prefix, and processGetDetailsResponse
				// delivers it once the sender is known.
				sendGetDetailsRequest(dn, contextID, "PROCESS_EVENT_RECEIVE_MESSAGE:" + bodyText);
				return;
			}
			NMUserRecord usr = contact.getUserRecord();
			if(usr != null) {
				_serverListener.onServerMessage(contact.getid(), usr.getDisplayId(), _userRecord.getDisplayId(),conference.getContextID(), bodyText);
			}
		}
	}

	/**
	 * Elements are DN, conversation ID and a number that is only parsed. The listener hears of the
	 * departure first; when removeParty returns 0 the conference is dropped under both its
	 * conversation and context IDs.
	 */
	private void processEventConferenceLeft(Vector v) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String contextID = v.elementAt(1).toString();
		Integer.parseInt(v.elementAt(2).toString());
		NMContact contact = (NMContact) _userContacts.get(dn);
		NMConference conference = (NMConference) _conferences.get(contextID);
		if(conference != null && contact != null) {

			_serverListener.onLeaveConversationBroadcast(conference.getContextID(), contact.getid());
			if(conference.removeParty(contact) == 0) {
				_conferences.remove(conference.getConferenceID());
				_conferences.remove(conference.getContextID());
			}
		}
	}

	private void processEventConferenceClosed(Vector v) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String reason = v.elementAt(1).toString();
	}

	/**
	 * Typing events are forwarded only when both the contact and the conversation are known; event
	 * 112 reports typing started and 113 stopped.
	 */
	private void processEventTyping(Vector v, boolean typing) throws IOException, ServerException {
		String dn = v.elementAt(0).toString();
		String contextID = v.elementAt(1).toString();
		NMContact contact = (NMContact) _userContacts.get(dn);
		NMConference conference = (NMConference) _conferences.get(contextID);
		if (contact != null && conference != null) {
			_serverListener.onServerTyping(contact.getid(), typing, conference.getContextID());
		}
	}

	/**
	 * Builds the session from the login reply: user record, folders, contacts, privacy settings,
	 * then reports login success, the contact list and each contact's presence, and finally sets
	 * this session's own presence.
	 */
	private void processLoginResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {

		if(result != 0) {
			switch(result) {
				// Result codes 53577 and 53516 are reported as code 102; any other non-zero result
				// is reported as 100 with the code in hex, for example 4660 gives "Unknown error:
				// 1234". Either way the session is marked logged out.
				case 53577:
				case 53516:
					_serverListener.onLoginResponse(102, "", _userId, null);
					break;
				default:
					_serverListener.onLoginResponse(100, "Unknown error: " + Integer.toHexString(result), _userId, null);
					break;
			}
			_isLogon = false;
			return;
		}
		// With no contact list in the reply, the groups become a single default NMFolder and no
		// contacts are loaded.
		_userRecord = new NMUserRecord(response_fields);
		NMField cl = NMField.locateField("NM_A_FA_CONTACT_LIST", response_fields);
		if (cl != null) {
			_userGroups = NMFolder.createFoldersFromFields((AbstractCollection)cl.getValue());
			AbstractCollection contacts = NMField.locateFields("NM_A_FA_CONTACT", (AbstractCollection)cl.getValue());
			for(Iterator it1 = contacts.iterator(); it1.hasNext();) {
				NMField nm = (NMField) it1.next();
				NMContact nm_contact = new NMContact((Vector)nm.getValue());
				putContactInFolder(nm_contact);
				_userContacts.put(nm_contact.getid(), nm_contact);
				// Each contact is indexed by id and, when it has one, by DN; it is also added to
				// its folder or the fallback folder "0".
				if(nm_contact.getDn().length() > 0) {
					_userContacts.put(nm_contact.getDn(), nm_contact);
				}
			}
		} else {
			_userGroups = new Vector();
			_userGroups.add(new NMFolder());
		}
		// nnmLockedAttrList can be a single string (type 10) or a list (type 12 or 9); privacy is
		// marked locked when any entry equals nnmBlocking.
		NMField nm = NMField.locateField("nnmLockedAttrList", response_fields);
		if(nm != null) {
			if(nm.getType() == 10 && ((String)nm.getValue()).equals("nnmBlocking")) {
				_userRecord.setPrivacyLocked(true);
			} else if(nm.getType() == 12 || nm.getType() == 9) {
				for(Iterator it2 = ((AbstractCollection)nm.getValue()).iterator(); it2.hasNext();) {
					NMField _fobj = (NMField) it2.next();
					if(((String)_fobj.getValue()).equals("nnmBlocking")) {
						_userRecord.setPrivacyLocked(true);
						break;
					}
				}
			}
		}
		// nnmBlocking holds numeric strings; any non-zero value, single or in a list, turns on
		// default deny, and a non-numeric value throws.
		nm = NMField.locateField("nnmBlocking", response_fields);
		if(nm != null) {
			if(nm.getType() == 10) {
				if(Integer.parseInt((String)nm.getValue()) != 0) {
					_userRecord.setDefaultDeny(true);
				}
			} else if(nm.getType() == 12 || nm.getType() == 9) {
				for(Iterator it3 = ((AbstractCollection)nm.getValue()).iterator(); it3.hasNext();) {
					NMField _fobj = (NMField) it3.next();
					if(Integer.parseInt((String)_fobj.getValue()) != 0) {
						_userRecord.setDefaultDeny(true);
					}
				}
			}
		}
		// Allow and deny lists are read only when sent as type 12; other types are ignored.
		nm = NMField.locateField("nnmBlockingAllowList", response_fields);
		if(nm != null) {
			if(nm.getType() == 12) {
				for(Iterator it4 = ((AbstractCollection)nm.getValue()).iterator(); it4.hasNext();) {
					NMField _fobj = (NMField) it4.next();
					_userRecord.getBlockAllowList().add(_fobj.getValue());
				}
			}
		}

		nm = NMField.locateField("nnmBlockingDenyList", response_fields);

		if(nm != null) {
			if(nm.getType() == 12) {
				for(Iterator it5 = ((AbstractCollection)nm.getValue()).iterator(); it5.hasNext();) {
					NMField _fobj = (NMField) it5.next();
					_userRecord.getBlockDenyList().add(_fobj.getValue());
				}
			}
		}
		String user_name = _userRecord.getFullName();
		// An empty full name falls back to the user ID given at login.
		_serverListener.onLoginResponse(0, "", (user_name.length() == 0 ? _userId : user_name), null);
		if (_userGroups != null) {
			_serverListener.onContactListUpdate("", (GroupBase[])_userGroups.toArray(new NMFolder[0]));
		}
		// Keys containing '=' are the DN entries of contacts already reached through their id, so
		// skipping them reports each contact's presence once.
		Enumeration e = _userContacts.keys();
		while(e.hasMoreElements()) {
			String c_id = (String) e.nextElement();
			if(c_id.indexOf('=') != -1) {
				continue;
			}
			NMContact contact = (NMContact) _userContacts.get(c_id);
			NMUserRecord tmpusr = contact.getUserRecord();
			if(tmpusr != null) {
				_serverListener.onUpdatePresence(contact.getid(), tmpusr.getStatusAvailable(), false, tmpusr.getStatusIcon(),tmpusr.getStatusText());
			}
		}
		// After the login reply is handled, this session announces itself as available with status
		// 1 through a setstatus request.
		onSetPresence(true, 1, null);
	}

	/**
	 * The contact key reported on failure is the DN or user ID sent in the request. On success
	 * every contact in the results is filed, indexed, given any returned user details, reported
	 * with code 0 and followed by a getstatus request for its presence.
	 */
	private void processCreateContactResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField dn = NMField.locateField("NM_A_SZ_DN", request_fields);
		if(dn == null) {
			dn = NMField.locateField("NM_A_SZ_USERID", request_fields);
		}
		if(result == 0) {
			NMField rs = NMField.locateField("NM_A_FA_RESULTS", response_fields);
			if(rs != null) {
				NMField cs = NMField.locateField("NM_A_FA_CONTACT_LIST", (AbstractCollection)rs.getValue());
				if(cs != null) {
					AbstractCollection contacts = NMField.locateFields("NM_A_FA_CONTACT", (AbstractCollection)cs.getValue());
					for(Iterator it1 = contacts.iterator(); it1.hasNext();) {
						NMField nm = (NMField) it1.next();
						NMContact nm_contact = new NMContact((Vector)nm.getValue());
						NMFolder fname = putContactInFolder(nm_contact);
						String new_dn = nm_contact.getDn();
						// The DN index is added only for a non-empty DN; the id index is always
						// added, after any user record is attached.
						if(new_dn.length() > 0) {
							_userContacts.put(nm_contact.getDn(), nm_contact);
						}
						NMField ud = NMField.locateField("NM_A_FA_USER_DETAILS", (AbstractCollection)rs.getValue());
						NMUserRecord _nruser = null;
						if(ud != null) {
							_nruser = new NMUserRecord((AbstractCollection)ud.getValue());
							if(_nruser.getDn().length() == 0) {
								_nruser.setDn(new_dn);
							}
							nm_contact.setUserRecord(_nruser);
						}
						_userContacts.put(nm_contact.getid(), nm_contact);
						_serverListener.onAddContactResponse(0, "", "", nm_contact.getname(), nm_contact.getid(), (String)dn.getValue(), fname.getid(), fname.getname());
						Vector new_contact_params = new Vector();
						new_contact_params.add(new NMField("NM_A_SZ_DN", 13, nm_contact.getDn()));
						NMRequest request = new NMRequest("getstatus", new_contact_params);
						sendRequest(request);
					}
				}
			}
		} else {
			NMField pid = NMField.locateField("NM_A_SZ_PARENT_ID", request_fields);
			if(pid != null && dn != null) {
				_serverListener.onAddContactResponse(100, "", "", "", (String)dn.getValue(), (String)dn.getValue(), (String)pid.getValue(), "");
			}
		}
	}

	/**
	 * Links the context ID from DEVICE_CONTEXT to the server conversation ID, stores the
	 * conference under that ID too, adds every DN from the request except this user's own as a
	 * party, then sends messages and invites queued while creation was pending.
	 */
	private void processCreateConfResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField sc1 = NMField.locateField("NM_A_FA_CONVERSATION", response_fields);
		if(sc1 != null) {
			NMField sc2 = NMField.locateField("NM_A_SZ_OBJECT_ID", (AbstractCollection)sc1.getValue());
			NMField sc3 = NMField.locateField("DEVICE_CONTEXT", request_fields);
			if(sc3 != null && sc2 != null) {
				String contextid = (String) sc3.getValue();
				String conversation_id = (String) sc2.getValue();
				NMConference conference = (NMConference) _conferences.get(contextid);
				conference.setConferenceID(conversation_id);
				_conferences.put(conversation_id, conference);
				AbstractCollection dn_list = NMField.locateFields("NM_A_SZ_DN", request_fields);
				for(Iterator it1 = dn_list.iterator(); it1.hasNext();) {
					NMField dn = (NMField) it1.next();
					String dn_str = (String) dn.getValue();
					if(!dn_str.equals(_userRecord.getDn())) {
						conference.addParty((NMContact) _userContacts.get(dn_str));
					}
				}
				conference.sendPendingMessages();
				conference.sendPendingInvites(request_fields);
			}
		}
	}

	/**
	 * Adds the listed participants other than this user to the conference; DNs not in the contact
	 * list are looked up and added later via the PROCESS_JOIN_CONF_RESPONSE tag.
	 */
	private void processJoinConfResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField contact_list = NMField.locateField("NM_A_FA_CONTACT_LIST", response_fields);
		NMField conv_list = NMField.locateField("NM_A_FA_CONVERSATION", request_fields);
		AbstractCollection conv_fields = (AbstractCollection)conv_list.getValue();
		NMField conv_id = NMField.locateField("NM_A_SZ_OBJECT_ID", conv_fields);
		String conversationID = (String) conv_id.getValue();
		NMConference conference = (NMConference) _conferences.get(conversationID);
		if(contact_list != null && conference != null) {
			AbstractCollection contacts = NMField.locateFields("NM_A_SZ_DN", (AbstractCollection)contact_list.getValue());
			if(contacts != null) {
				Iterator it1 = contacts.iterator();
				while(it1.hasNext()) {
					NMField dn = (NMField) it1.next();
					String dn_str = (String) dn.getValue();
					if(!dn_str.equals(_userRecord.getDn())) {
						NMContact con = (NMContact) _userContacts.get(dn_str);
						if(con == null) {
							sendGetDetailsRequest(dn_str, conversationID, "PROCESS_JOIN_CONF_RESPONSE");
						} else {
							conference.addParty(con);
						}
					}
				}
			}
		}
	}

	/**
	 * Each result becomes a contact indexed by id and DN; the REQUEST_CONTEXT tag from the request
	 * then chooses how to finish the deferred action. If the conference named by REQUEST_GUID is
	 * gone, the method returns and skips any remaining results.
	 */
	private void processGetDetailsResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		AbstractCollection rs = NMField.locateFields("NM_A_FA_RESULTS", response_fields);
		if(rs != null) {
			for(Iterator it1 = rs.iterator(); it1.hasNext();) {
				NMField nm = (NMField) it1.next();
				NMUserRecord usr = new NMUserRecord((Vector)nm.getValue());
				NMContact contact = new NMContact(usr);
				_userContacts.put(contact.getid(), contact);
				if(contact.getDn().length() > 0) {
					_userContacts.put(contact.getDn(), contact);
				}
				NMField tmp = NMField.locateField("REQUEST_CONTEXT", request_fields);
				if(tmp != null) {
					NMField id = NMField.locateField("REQUEST_GUID", request_fields);
					String guid = (String) id.getValue();
					NMConference conference = (NMConference) _conferences.get(guid);
					if(conference == null) {
						return;
					}
					String context = (String) tmp.getValue();
					if(context.equals("PENDING_CONF_INVITE_NOTIFY")) {
					    _serverListener.onInviteParticipantRequestBroadcast(conference.getContextID(), "", "", contact.getid(), contact.getname());					
					} else if(context.equals("PENDING_CONF_ACCEPT")) {								
                                                conference.addParty(contact);
				        	_serverListener.onInviteParticipantResponse(0, "" , conference.getContextID(), contact.getid(), contact.getname());					
					} else if(context.equals("PENDING_CONF_REJECT")) {
						conference.removeInvited(contact);
				        	_serverListener.onInviteParticipantResponse(100, "" , conference.getContextID(), contact.getid(), contact.getname());					
					} else if(context.equals("PROCESS_JOIN_CONF_RESPONSE")) {
						conference.addParty(contact);
					} else if(context.startsWith("PROCESS_EVENT_RECEIVE_MESSAGE:")) {
						conference.addParty(contact);
						String msg = context.substring("PROCESS_EVENT_RECEIVE_MESSAGE:".length());
						_serverListener.onServerMessage(contact.getid(), contact.getname(), _userRecord.getDisplayId(),conference.getContextID(), msg);
					}
				}
			}
		}
	}

	/**
	 * NM_A_SZ_PARENT_ID in the request marks a contact deletion; its absence marks a folder
	 * deletion from onRemoveGroupRequest.
	 */
	private void processDeleteContactResponse(String cmd, AbstractCollection request_fields, AbstractCollection response_fields, int result) throws IOException, ServerException {
		NMField nm = NMField.locateField("NM_A_SZ_PARENT_ID", request_fields);
		if(nm != null) { // delete a contact.
			NMField cid = NMField.locateField("REMOVE_CONTACTID", request_fields);
			NMField gname = NMField.locateField("REMOVE_GROUPNAME", request_fields);
			NMContact nm_contact = (NMContact) _userContacts.get(cid.getValue());
			// On success the contact is removed under both its id and DN keys; the listener gets
			// code 0 or 100 with the contact's folder ID and the group name from the request.
			if(result == 0) {
				_userContacts.remove(nm_contact.getid());
				_userContacts.remove(nm_contact.getDn());
				_serverListener.onRemoveContactResponse(0, "", "", nm_contact.getid(), Integer.toString(nm_contact.getFolderID()), (String)gname.getValue());
			} else {
				_serverListener.onRemoveContactResponse(100, "", "", nm_contact.getid(), Integer.toString(nm_contact.getFolderID()), (String)gname.getValue());
			}
		} else { // removing a folder
			// The folder is removed from the local list whether or not the server reported
			// success.
			NMField gname = NMField.locateField("GROUP", request_fields);
			NMFolder nmf = (NMFolder) gname.getValue();
			_userGroups.remove(nmf);
			if(result == 0) {
				_serverListener.onRemoveGroupResponse(0, "", "", nmf.getid(), nmf.getname());
			} else {
				_serverListener.onRemoveGroupResponse(100, "", "", nmf.getid(), nmf.getname());
			}
		}
	}

	/**
	 * Called after run() has already consumed the "HTTP" prefix, so the status line is the rest,
	 * for example "/1.0 200", and the number after the first space is the status; a line without a
	 * space counts as 200.
	 */
	private void processResponse() throws IOException, ServerException {
		String response_str = receiveLine(_gwInputStream);
		int spaceIdx = response_str.indexOf(' ');
		int response = 200;
		if(spaceIdx != -1) {
			response = Integer.parseInt(response_str.substring(spaceIdx + 1));
		}
		response_str = receiveLine(_gwInputStream);
		Vector headers = new Vector();
		// Header lines are parsed and collected until a blank line; a 301 status ends processing
		// without reading fields.
		while(response_str.length() > 0) {
		    	HttpHeader header = new HttpHeader();
		    	header.parseFromString(response_str);
			headers.add(header); // read until end of headers
		    	response_str = receiveLine(_gwInputStream);
		}
		if(response == 301) {
			return;
		}
		Vector responseFields = NMField.readFields(_gwInputStream, -1);
		processResponseWithFields(responseFields);
	}

	/**
	 * Shared by both transports. A reply must carry a result code, and its transaction ID must
	 * match a stored request, otherwise a protocol error is thrown; an empty ID is looked up as 0.
	 */
	private void processResponseWithFields(Vector responseFields) throws IOException, ServerException {
		NMField transIDField = NMField.locateField("NM_A_SZ_TRANSACTION_ID", responseFields);
		NMField nmf = NMField.locateField("NM_A_SZ_RESULT_CODE", responseFields);
		if(nmf != null) {
			int result = Integer.parseInt((String)nmf.getValue());
			String transIDStr = (String)transIDField.getValue();
			if(transIDStr.length() <= 0) {
				transIDStr = "0";
			}
			Integer transID = new Integer(transIDStr);
			NMRequest request = (NMRequest) _transactions.get(transID);
			if(request == null) {
				throw new IOException("NMERR_PROTOCOL");
			}
			// The request is removed before dispatch, so each reply is handled once; commands with
			// no branch here, such as ping, setstatus or leaveconf, are just removed.
			_transactions.remove(transID);
			String cmd = request.getCmd();
			AbstractCollection request_fields = request.getFields();
			IMLogger.log(3, _deviceIdentificationString + " received: " + cmd + ":" + result);
			if(cmd.equals("login")) {
				processLoginResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("createconf")) {
				processCreateConfResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("joinconf")) {
				processJoinConfResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("getdetails")) {
				processGetDetailsResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("createcontact")) {
				processCreateContactResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("getstatus")) {
				processGetStatusResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("movecontact")) {
				processMoveContactResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("updateitem")) {
				processUpdateContactResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("createfolder")) {
				processCreateFolderResponse(cmd, request_fields, responseFields, result);
			} else if(cmd.equals("deletecontact")) {
				processDeleteContactResponse(cmd, request_fields, responseFields, result);
			}
		} else {
			throw new IOException("NMERR_PROTOCOL");
		}
	}

	/**
	 * Returns the folder whose numeric id equals the contact's folder ID; otherwise logs and uses
	 * folder "0". For example, folder ID 7 with folders 0 and 3 lands in 0; with no folder "0" the
	 * contact goes nowhere and null is returned.
	 */
	private NMFolder putContactInFolder(NMContact _con) {
		int cfoldernum = _con.getFolderID();
		NMFolder _folder = null;
		for(Iterator it1 = _userGroups.iterator(); it1.hasNext();) {
			NMFolder _fobj = (NMFolder) it1.next();
			int foldernum = Integer.parseInt(_fobj.getid());
			if(foldernum == 0) {
				_folder = _fobj;
			}
			if(foldernum == cfoldernum) {
				_fobj.addContact(_con);
				return _fobj;
			}
		}
		IMLogger.log(1, "Cannot find folder: " + cfoldernum);
		if(_folder != null) {
			_folder.addContact(_con);
		}
		return _folder;
	}

	public void packetSent(SSLClientSocket socket, ByteBuffer packet) {
	}
	
	/**
	 * SSLClientSocket callback carrying objects already decoded by GWProtocolDecoder; events go to
	 * the same handlers as in processEvent and responses to processResponseWithFields. Any
	 * exception is logged here and not passed on.
	 */
	public void packetArrived(SSLClientSocket socket, Object packet){
	      try{
		  if(packet instanceof GWEvent) {
		      GWEvent event = (GWEvent) packet;
		      int event_title =  event.getEvent();
		      IMLogger.log(3, _deviceIdentificationString + " received event: " + event_title);		      
		      Vector v = event.getEventData();
		      switch (event_title) {
		      case 103: processEventStatusChange(v);
			  break;
		      case 121: processEventReceiveMessage(v, true);
			  break;
		      case 108: processEventReceiveMessage(v, false);
		      break;
		      case 106: processEventConferenceAcceptReject(v, true);
			  break;		      
		      case 107: processEventConferenceLeft(v);
		      break;
		      case 105: processEventConferenceClosed(v);
		      break;
		      case 113: processEventTyping(v, false);
		      break;
		      case 112:	processEventTyping(v, true);
		      break;
		      case 119:	processEventConferenceAcceptReject(v, false);
		      break;		      
		      case 114:
		      case 115: processEventDisconnect(v, event_title);
		      break;
		      case 117: processEventConferenceInvite(v);
		      break;		      
		      case 118: processEventConferenceInviteNotify(v);
		      break;		      	
		      }; // End switch
		  } else if(packet instanceof GWResponse) {
		      GWResponse response = (GWResponse) packet;
		      AbstractCollection fields = response.getFields();
		      processResponseWithFields((Vector)fields);
		  }
	      } catch (Throwable e) {
	          IMLogger.logStackTraceOfThrowable(1, e);
	      }
	}

	/**
	 * Any socket error removes the session from the service; it is logged and the flag cleared
	 * only while logged in.
	 */
	public void socketException(SSLClientSocket socket, Exception e) {
	      if(_isLogon) {
	            IMLogger.logStackTraceOfThrowable(1, e);
	            _isLogon = false;
	        }		
		GroupwiseService.getInstance().removeSession(_deviceIdentificationString);
	}

	/**
	 * Mirrors processEventDisconnect: only the registered, logged-in session reports code 303 and
	 * is removed, and listener errors are ignored so the removal still happens.
	 */
	public void socketDisconnected(SSLClientSocket socket) {
	      if(GroupwiseService.getInstance().getSession(_deviceIdentificationString) == this) {
		  if (_isLogon) {
		      try {
			  _serverListener.onServerLogout(303, "Server disconnected"); // disconnect
		      } catch (ServerException e) {
		      }	      
		      GroupwiseService.getInstance().removeSession(_deviceIdentificationString);
		  }
	      }
	      _isLogon = false;		
	}

	public void socketConnected(SSLClientSocket socket) {		
	}

	public long getLastDeviceAccess() {
		return lastDeviceAccess;
	}

	public void setLastDeviceAccess(long lastDeviceAccess) {
		this.lastDeviceAccess = lastDeviceAccess;
	}

}
