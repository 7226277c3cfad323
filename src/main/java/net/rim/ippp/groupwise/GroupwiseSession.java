/*
 * Maintains one user's instant-messaging session with a GroupWise-style server. It logs in, sends
 * each request as an HTTP-like POST transaction, and turns server replies and pushed events into
 * calls on a MessageSender. The improxy.gw.usesocket property picks one of two transports once for
 * all sessions: a blocking SSL socket read by this object's own run() thread, or a
 * SocketConnection2 that delivers decoded packets to packetArrived. Every request is numbered and
 * parked in pendingTransactions until handleResponse matches the reply by transaction id and hands
 * it to the right on...Response method, which often reads local-only attributes stashed in the
 * request payload. Contacts and conferences live in hashtables indexed under more than one key,
 * and sendPresence must run first because it opens the connection and sends the login.
 */
package net.rim.ippp.groupwise;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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

import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.transport.socket.SocketConnection2;
import net.rim.ippp.transport.socket.SocketListener;
import net.rim.web.retrieval.protocol.HttpHeader;

public class GroupwiseSession implements Session2, Runnable, SocketListener {
  
  /**
   * Used only in socket mode, together with input and output; SocketConnection2 mode uses
   * connection instead.
   */
  private Socket socket = null;
  private DataInputStream input = null;
  private DataOutputStream output = null;
  /**
   * Reader threads started in socket mode all join this one group, each named after its session's
   * userName.
   */
  private static ThreadGroup threadGroup = new ThreadGroup( "GroupwiseIM" );
  private String host = null;
  /**
   * Overwritten in the constructor from improxy.port; the same host and port also go into the
   * login request's Host header.
   */
  private int port = 8300;
  /**
   * Idle limit in milliseconds that isActive compares against lastPingTime; the default of 1200000
   * is 20 minutes.
   */
  private int sessionTimeout;
  /**
   * Last number handed out by sendTransaction; it starts at 0, so the first request is numbered 1.
   */
  private int transactionId;
  /**
   * Receives every result and event; the constructor wraps the processor thread in a
   * LoginEventListener.
   */
  private MessageSender listener;
  /**
   * Requests waiting for a reply, keyed by Integer transaction id; handleResponse removes each one
   * when its reply arrives.
   */
  private Hashtable pendingTransactions;
  private UserDetails userInfo;
  /**
   * Holds each Contact under its value and, when non-empty, also under its DN, so the same object
   * may appear under two keys.
   */
  private Hashtable contacts;
  /**
   * Conversations keyed by local name and often also by the server's conference id, so a removal
   * must clear both keys.
   */
  private Hashtable conferences;
  /**
   * Folder list filled from the login reply; assignToFolder and the folder rename and delete
   * requests search it by id.
   */
  private Vector folders;
  private String userId;
  /**
   * Set right after the login request is written and cleared on logout, session end or socket
   * failure; it decides whether a disconnect gets reported.
   */
  private boolean loggedIn;
  /**
   * Sent to the server as nnmIPAddress during login; it keeps the loopback value if the local host
   * cannot be resolved.
   */
  private static String localAddress = "127.0.0.1";
  /**
   * Read once for all sessions; true selects the SSL socket with a reader thread, false selects
   * the SocketConnection2 transport.
   */
  private static boolean useSocket = false;
  /**
   * Updated by close() when it sends a ping and by setLastActivity; isActive measures idle time
   * from it.
   */
  public long lastPingTime;
  /**
   * Key of this session in ChatProvider and name of its reader thread.
   */
  public String userName;
  public SocketConnection2 connection;
  
  static {    
    useSocket = RimPublicProperties.getInstance().getBooleanProperty( "improxy.gw.usesocket", false );
    
    try {
      // A failed lookup is swallowed, which leaves localAddress at its loopback default.
      localAddress = InetAddress.getLocalHost().getHostAddress();
    }
    catch( UnknownHostException exc ) {
    }
  }
  
  /**
   * Only reads configuration and allocates empty state; no connection exists until sendPresence is
   * called.
   */
  public GroupwiseSession( String jabberId, String password, ImProcessorThread listener ) {
    this.host = RimPublicProperties.getInstance().getProperty( "improxy.host", "10.100.221.121" ); 
    this.port = RimPublicProperties.getInstance().getIntProperty( "improxy.port", 8300 ); 
    this.sessionTimeout = RimPublicProperties.getInstance().getIntProperty( "improxy.session.timeout", 1200000 );
    
    // The second argument is stored as userName. That value later keys this session in
    // ChatProvider, names the reader thread and prefixes log lines.
    this.userName = password;
    this.listener = new LoginEventListener( jabberId, userName, listener );
    
    this.pendingTransactions = new Hashtable();
    this.userInfo = null;
    this.folders = new Vector();
    
    this.userId = null;
    this.contacts = new Hashtable();
    this.conferences = new Hashtable();
  }
  
  public boolean isClosed() {
    return loggedIn;
  }
  
  public UserDetails getUserInfo() {
    return userInfo;
  }
  
  public Contact getContact( String contact ) {
    return (Contact) contacts.get( contact );
  }
  
  /**
   * Performs the login: any earlier connection is dropped, all per-session state is reset, a
   * transport is opened and a login transaction is sent. The login result arrives later through
   * handleResponse and onLoginResponse.
   */
  public void sendPresence(
    int service,
    String statusMessage,
    String prefix,
    String username,
    String password,
    String suffix,
    int presence,
    String appName
  ) throws ServerException {
    
    // close current & reset
    if( loggedIn ) {
      // loggedIn is cleared before closing, so disconnect callbacks for the old connection do not
      // report a server drop.
      loggedIn = false;
      closeConnection();
    }    
    boolean groupwise = ImServices.serviceById( service ).isGroupwise();
    
    // check if groupwise session
    if( !groupwise ) {
      // A service that is not GroupWise gets code 103, and this session is removed from
      // ChatProvider.
      getErrorResponder().sendQuiet( 103, "", username, null );
      ChatProvider.getInstance().removeSession( this.userName );
      return;
    }
    
    // Fresh collections replace the old ones, so replies, contacts or conferences from a previous
    // login cannot carry over into this one.
    pendingTransactions = new Hashtable();
    userInfo = null;
    folders = new Vector();
    userId = null;
    contacts = new Hashtable();
    conferences = new Hashtable();
    
    try {
      this.userId = username;      
      
      // open connection      
      if (useSocket) {
        SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket( host, port );
        SSLParameters sslParams = sslSocket.getSSLParameters();
        // With endpoint identification set to HTTPS, the TLS handshake also checks that the server
        // certificate matches host.
        sslParams.setEndpointIdentificationAlgorithm( "HTTPS" );
        sslSocket.setSSLParameters( sslParams );
        socket = sslSocket;
        input = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );
        output = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
        
        // The reader thread runs run(), which consumes the input stream until the socket fails.
        Thread subThread = new Thread( threadGroup, this, this.userName );
        subThread.start();
      } else {
        // The connection is constructed without waiting for it; the loop below polls isConnected.
        connection = new SocketConnection2( new InetSocketAddress(  host, port ), new MessageDecoder(), this );   
 
        // Polls up to 100 times at 200 ms each, so it waits about 20 seconds for the connection
        // before giving up.
        int attempts = 0;
        while( attempts < 100 && !connection.isConnected() ) {
          try {
            Thread.sleep( 200L );
          } catch (InterruptedException e) {
          }
          attempts++;
        }

        if (!connection.isConnected()) {
          // Code 302 is sent quietly before the IOException, which the catch below turns into a
          // ServerException.
          listener.sendQuiet( 302, "", "", null );
          connection.disconnect();
          throw new IOException( "Cannot connect to server" );
        }      
      }
      
      // send login transaction
      Vector list = new Vector();
      list.add( new ProtocolAttribute( "NM_A_SZ_USERID", 10, username ) );
      list.add( new ProtocolAttribute( "NM_A_SZ_CREDENTIALS", 10, password ) );
      list.add( new ProtocolAttribute( "NM_A_SZ_USER_AGENT", 10, "MDS%2f1%2e0%2e3+%28Windows+XP%3b+5%2e1%29" ) );
      // The build number is typed 8, while every other login field is a string of type 10.
      list.add( new ProtocolAttribute( "NM_A_UD_BUILD", 8, new Integer( 2 ) ) );
      list.add( new ProtocolAttribute( "nnmIPAddress", 10, localAddress ) );
      // Goes through sendTransaction's login branch, which adds a Host header; because of the
      // credentials, this is the one request body that is not logged.
      sendTransaction( new PendingRequest( "login", list ) );
      // loggedIn is set as soon as the request is written, before the server answers;
      // onLoginResponse clears it again on failure.
      loggedIn = true;
    }
    catch( IOException exc ) {
      LogUtil.logException( 1, exc );
      throw new ServerException( exc.getMessage() );
    }
  }
  
  /**
   * Performs the logout, and does nothing when not logged in. The session is unregistered and
   * loggedIn cleared first, so a later disconnect is not reported as a server drop. Then the
   * logout transaction is sent and the transport closed.
   */
  public void sendText( String text )
    throws ServerException {
    
    if( loggedIn ) {
      loggedIn = false;
      ChatProvider.getInstance().removeSession( this.userName );
      sendTransaction( new PendingRequest( "logout", null ) );
      closeConnection();
    }
  }
  
  /**
   * Closes whichever transport is active. In socket mode the output is flushed first, so buffered
   * requests such as logout are written before the socket closes.
   */
  public void closeConnection() {
    try {
      if (useSocket) {
        output.flush();
        output.close();
        input.close();
        socket.close();
        socket = null;
        output = null;
      }
      else if( connection != null ) {
        connection.disconnect();
        connection = null;
      }
    }
    catch( IOException exc ) {
      LogUtil.logException( 1, exc );
    }
  }
  
  /**
   * Sets this user's own status. UserDetails.mapStatus turns the online flag and presence into the
   * numeric status string, and status text is added only when it is non-empty.
   */
  public void sendNotification( boolean online, int presence, String message ) 
    throws ServerException {
    
    // check status code
    Vector v = new Vector();
    v.add( new ProtocolAttribute( "NM_A_SZ_STATUS", 10, Integer.toString( UserDetails.mapStatus( online, presence ) ) ) );
    if( message != null && message.length() > 0 ) {
      v.add( new ProtocolAttribute( "NM_A_SZ_STATUS_TEXT", 10, message ) );
    }
    sendTransaction( new PendingRequest( "setstatus", v ) );
  }
  
  public void setFlag( String param1, boolean param2, String param3 )
    throws ServerException {
  }
  
  /**
   * Answers a conference invitation with joinconf or rejectconf, naming the conference by its
   * object id inside a conversation field array.
   */
  public void sendListUpdate( String[] names, String conferenceId, boolean join, String jabberId ) 
    throws ServerException {
    
    Vector v = new Vector();
    Vector fa = new Vector();
    fa.add( new ProtocolAttribute( "NM_A_SZ_OBJECT_ID", 10, conferenceId ) );
    v.add( new ProtocolAttribute( "NM_A_FA_CONVERSATION", 9, fa ) );
    
    PendingRequest request;
    if( join ) {
      request = new PendingRequest( "joinconf", v );
      
      // add to list of current conference
      Conversation conference = new Conversation( this );
      conference.setName( conferenceId );
      conferences.put( conferenceId, conference );
    }
    else {
      request = new PendingRequest( "rejectconf", v );
    }
    sendTransaction( request );
  }
  
  /**
   * Adds a contact to the folder given by deviceId. An id containing '=' is sent as a DN, anything
   * else as a user id; getDetails and the login contact loop use the same test.
   */
  public void sendContactUpdate( String dnOrId, String deviceId, String clientInfo, String capFile ) 
    throws ServerException {
    
    Vector v = new Vector();
    v.add( new ProtocolAttribute( "NM_A_SZ_PARENT_ID", deviceId ) );
    if( dnOrId.indexOf( '=' ) != -1 ) {
      v.add( new ProtocolAttribute( "NM_A_SZ_DN", 13, dnOrId ) );
    }
    else {
      v.add( new ProtocolAttribute( "NM_A_SZ_USERID", dnOrId ) );
    }
    sendTransaction( new PendingRequest( "createcontact", v ) );
  }
  
  /**
   * Creates a folder named after the argument at top level, with parent id 0;
   * onCreateFolderResponse reads the display name back from this payload.
   */
  public void sendAck( String contact )
    throws ServerException {
    
    Vector v = new Vector();
    v.add( new ProtocolAttribute( "NM_A_SZ_PARENT_ID", "0" ) );
    v.add( new ProtocolAttribute( "NM_A_SZ_DISPLAY_NAME", contact ) );
    v.add( new ProtocolAttribute( "NM_A_SZ_SEQUENCE_NUMBER", "-1" ) );
    sendTransaction( new PendingRequest( "createfolder", v ) );
  }
  
  public void setOption( String key, boolean value )
    throws ServerException {
  }
  
  /**
   * Invites a user into a conference and creates a local Conversation when the conference id is
   * new. A user already found in an existing conversation is not invited again.
   */
  public void sendBroadcast( String[] names, String conferenceId, String xml, String jabberId, String message ) 
    throws ServerException {
    
    // look for conference
    Conversation conversation = (Conversation) conferences.get( conferenceId );
    if( conversation == null ) {
      conversation = new Conversation( this );
      conferences.put( conferenceId, conversation );
    }
    else if( conversation.findMember( jabberId ) != null ) { // already invited
      return;
    }
    
    // add/invite user
    conversation.inviteUser( jabberId, conferenceId, message );
  }
  
  /**
   * Works as a keep-alive. When logged in it records the time, sends a ping and sends an empty
   * reply; otherwise it reports code 303.
   */
  public void close()
    throws ServerException {

    if( loggedIn ) {
      lastPingTime = System.currentTimeMillis();
      sendTransaction( new PendingRequest( "ping", null ) );
      listener.sendEmpty();
    }
    else {
      listener.sendCode( 303, "" );
    }
  }
  
  /**
   * Returns true once more than sessionTimeout milliseconds have passed since lastPingTime. With
   * the default of 1200000, a ping 1200001 ms ago yields true.
   */
  public boolean isActive() {
    if( System.currentTimeMillis() - lastPingTime > sessionTimeout ) {
      return true;
    }
    return false;
  }

  /**
   * Leaves a conference, and sends nothing when conferenceId is unknown. The entry is removed
   * under both keys it may be stored under before leaveconf goes out.
   */
  public void sendRemoval( String[] jabberIds, String conferenceId, String xml ) 
    throws ServerException {

    // get conference
    Vector v = new Vector();
    Vector fa = new Vector();
    Conversation conversation = (Conversation) conferences.get( conferenceId );
    if( conversation != null ) {
      fa.add( new ProtocolAttribute( "NM_A_SZ_OBJECT_ID", conversation.getName() ) );
      
      // remove from list
      conferences.remove( conferenceId );
      if( conversation.getConferenceId() != null ) {
        conferences.remove( conversation.getConferenceId() );
      }
      
      // send leaves
      v.add( new ProtocolAttribute( "NM_A_FA_CONVERSATION", fa ) );
      sendTransaction( new PendingRequest( "leaveconf", v ) );
    }
  }
  
  /**
   * Moves a contact to the folder whose id is passed as xml, writing the contact as the old item
   * with command 2. OLD_PARENT_ID and MOVE_CONTACT_DN stay in the payload so onMoveContactResponse
   * can find the contact and report where it came from.
   */
  public void sendUserDetails( String jabberId, String property, String xml, String param1, String param2 ) 
    throws ServerException {

    Vector c = new Vector();
    Contact contact = (Contact) contacts.get( jabberId );
    contact.writeTo( c );
    
    // get move transaction
    Vector v1 = new Vector();
    v1.add( new ProtocolAttribute( "NM_A_FA_CONTACT", 2, 9, c ) );
    
    Vector v4 = new Vector();
    v4.add( new ProtocolAttribute( "NM_A_FA_CONTACT_LIST", v1 ) );
    v4.add( new ProtocolAttribute( "NM_A_SZ_SEQUENCE_NUMBER", "4294967295" ) );
    v4.add( new ProtocolAttribute( "NM_A_SZ_PARENT_ID", xml ) );

    // for on transaction received
    v4.add( new ProtocolAttribute( "OLD_PARENT_ID", 1, 10, Integer.toString( contact.getParentId() ) ) );
    v4.add( new ProtocolAttribute( "MOVE_CONTACT_DN", 1, 10, contact.getDn() ) );

    // send
    sendTransaction( new PendingRequest( "movecontact", v4 ) );
  }

  /**
   * Deletes a contact from its folder and ignores unknown user ids. REMOVE_CONTACTID and
   * REMOVE_GROUPNAME let onDeleteContactResponse report the outcome, and the presence of
   * NM_A_SZ_PARENT_ID marks this as a contact deletion rather than a folder deletion.
   */
  public void sendFolderUpdate( String userId, String className, String deviceId ) 
    throws ServerException {

    Contact contact = (Contact) contacts.get( userId );
    if( contact != null ) {
      Vector v3 = new Vector();
      v3.add( new ProtocolAttribute( "NM_A_SZ_PARENT_ID", Integer.toString( contact.getParentId() ) ) );
      v3.add( new ProtocolAttribute( "NM_A_SZ_OBJECT_ID", contact.getObjectIdString() ) );

      // used on transaction received
      v3.add( new ProtocolAttribute( "REMOVE_CONTACTID", 1, 10, userId ) );
      v3.add( new ProtocolAttribute( "REMOVE_GROUPNAME", 1, 10, deviceId ) );

      sendTransaction( new PendingRequest( "deletecontact", v3 ) );
    }
  }

  /**
   * Renames a folder. oldPosition must parse as an integer, or a NumberFormatException ends the
   * call. Folder 0 is refused with code 100, a new name already used by any folder gets 122, and
   * an unknown folder gets 100.
   */
  public void sendInvite( String oldPosition, String oldDeviceData, String newDeviceData ) 
    throws ServerException {

    // folder id must be numeric
    Integer.parseInt( oldPosition );
    if( oldPosition.equals( "0" ) ) {
      listener.sendSixAlt( 100, "", "", oldPosition, oldDeviceData, newDeviceData );
      return;
    }

    // find folder
    Folder existFolder = null;
    // The loop keeps scanning after the folder is found, so the duplicate-name check covers every
    // folder.
    for( int i = 0; i < folders.size(); i++ ) {
      Folder element = (Folder) folders.get( i );
      if( element.getValue().equals( oldPosition ) ) {
        existFolder = element;
      }
      if( element.getKey().equals( newDeviceData ) ) {
        listener.sendSixAlt( 122, "", "", oldPosition, oldDeviceData, newDeviceData );
        return;
      }
    }
    
    // update
    if( existFolder != null ) {
      Vector v3 = new Vector();
      existFolder.writeTo( v3 );

      Vector v4 = new Vector();
      v4.add( new ProtocolAttribute( "NM_A_FA_FOLDER", 2, 9, v3 ) );

      Vector v5 = new Vector();
      // A copy carries the new name, so the local folder keeps its old name until
      // onUpdateItemResponse sees success.
      Folder copy = new Folder( existFolder );
      copy.setName( newDeviceData );
      copy.writeTo( v5 );
      // The old folder goes out with command 2 and the renamed copy with command 5; GROUP and
      // GROUP_NEWNAME below are for the reply handler.
      v4.add( new ProtocolAttribute( "NM_A_FA_FOLDER", 5, 9, v5 ) );

      Vector v6 = new Vector();
      v6.add( new ProtocolAttribute( "NM_A_FA_CONTACT_LIST", v4 ) );

      // on reply
      v6.add( new ProtocolAttribute( "GROUP", 1, 2, existFolder ) );
      v6.add( new ProtocolAttribute( "GROUP_NEWNAME", 1, 10, newDeviceData ) );

      sendTransaction( new PendingRequest( "updateitem", v6 ) );
    }
    else {
      listener.sendSixAlt( 100, "", "", oldPosition, oldDeviceData, newDeviceData );
    }
  }

  /**
   * Renames a contact, and reports unknown contacts with code 100. The contact is written once
   * before and once after setDisplayName, giving the old item (command 2) and the new one (command
   * 5); the local name changes before the server answers.
   */
  public void sendConversationUpdate( String jabberId, String deviceId ) 
    throws ServerException {
    
    Contact contact = (Contact) contacts.get( jabberId );
    if( contact != null ) {
      Vector c = new Vector();
      contact.writeTo( c );
      Vector v1 = new Vector();
      v1.add( new ProtocolAttribute( "NM_A_FA_CONTACT", 2, 9, c ) );

      // set new name
      contact.setDisplayName( deviceId );
      Vector v2 = new Vector();
      contact.writeTo( v2 );
      v1.add( new ProtocolAttribute( "NM_A_FA_CONTACT", 5, 9, v2 ) );

      Vector v3 = new Vector();
      v3.add( new ProtocolAttribute( "NM_A_FA_CONTACT_LIST", v1 ) );

      // on reply check item
      v3.add( new ProtocolAttribute( "CONTACT_ID", 1, 10, jabberId ) );
      v3.add( new ProtocolAttribute( "CONTACT_NEWNAME", 1, 10, deviceId ) );

      sendTransaction( new PendingRequest( "updateitem", v3 ) );
    }
    else {
      listener.sendQuad( 100, "", jabberId, deviceId );
    }
  }

  /**
   * Deletes a folder by its id. Folder 0 is refused with code 100, and an id matching no folder
   * gets 121. Otherwise a deletecontact request without a parent id is sent, which
   * onDeleteContactResponse treats as a folder deletion.
   */
  public void sendMessage( String position, String m )
    throws ServerException {

    if( position.equals( "0" ) ) {
      listener.sendVariant( 100, "", "", position, m );
      return;
    }

    // find folder
    for( int i = 0; i < folders.size(); i++ ) {
      Folder element = (Folder) folders.get( i );
      if( element.getValue().equals( position ) ) {
        // delete request
        Vector v1 = new Vector();
        v1.add( new ProtocolAttribute( "NM_A_SZ_OBJECT_ID", position ) );
        sendTransaction( new PendingRequest( "deletecontact", v1 ) );
        // on response check folder found
        v1.add( new ProtocolAttribute( "GROUP", 1, 2, element ) );
        return;
      }
    }
    
    listener.sendVariant( 121, "", "", position, m );
  }

  public MessageSender getErrorResponder() {
    // just return main responder
    return listener;
  }

  /**
   * Sends a typing notice into a known conversation and ignores unknown ones. Type 112 means
   * typing started and 113 means it stopped, the same numbers dispatchEvent treats as typing
   * events.
   */
  public void sendPrivacyUpdate( String userId, boolean join, String m ) 
    throws ServerException {

    Vector v = new Vector();
    Vector fa = new Vector();

    // find conversation
    Conversation conversation = (Conversation) conferences.get( m );
    if( conversation != null ) {
      // send event
      fa.add( new ProtocolAttribute( "NM_A_SZ_OBJECT_ID", 10, conversation.getName() ) );
      fa.add( new ProtocolAttribute( "NM_A_SZ_TYPE", 10, join ? "112" : "113" ) );
      v.add( new ProtocolAttribute( "NM_A_FA_CONVERSATION", 9, fa ) );

      sendTransaction( new PendingRequest( "sendtyping", v ) );
    }
  }

  /**
   * Requests user details. A value containing '=' is sent as a DN, a known contact is sent by its
   * DN, and anything else by user id. REQUEST_CONTEXT and REQUEST_GUID travel in the payload so
   * onGetDetailsResponse knows which pending action and conversation to finish.
   */
  public void getDetails( String dnOrId, String conferenceId, String field ) 
    throws ServerException {
    
    Vector v2 = new Vector();
    if( dnOrId.indexOf( '=' ) != -1 ) {
      v2.add( new ProtocolAttribute( "NM_A_SZ_DN", 13, dnOrId ) );
    } 
    else {
      Contact contact = (Contact) contacts.get( dnOrId );
      if( contact != null ) {
        v2.add( new ProtocolAttribute( "NM_A_SZ_DN", 13, contact.getDn() ) );
      }
      else {
        v2.add( new ProtocolAttribute( "NM_A_SZ_USERID", dnOrId ) );
      }
    }
    v2.add( new ProtocolAttribute( "REQUEST_CONTEXT", 1, 10, field ) );
    v2.add( new ProtocolAttribute( "REQUEST_GUID", 1, 10, conferenceId ) );

    sendTransaction( new PendingRequest( "getdetails", v2 ) );
  }

  /**
   * Numbers and writes one request. It is synchronized because caller threads and the reply
   * handlers (through getdetails and getstatus) both send requests, and neither ids nor bytes may
   * interleave. For example, id 7 named ping produces the line POST /ping HTTP/1.0, a blank line,
   * the attributes, then a closing CRLF.
   */
  public synchronized void sendTransaction( PendingRequest request )
    throws ServerException {

    // get transaction data
    String transaction = request.getName();
    AbstractCollection data = request.getPayload();
    if( data == null ) {
      // A request without a payload gets a private vector, so the transaction id can still be
      // appended.
      data = new Vector();
    }
    transactionId++;
    request.setState( transactionId );
    data.add( new ProtocolAttribute( "NM_A_SZ_TRANSACTION_ID", 10, Integer.toString( transactionId ) ) );
    
    // get message bytes
    StringBuffer sb = new StringBuffer();
    sb.append( "POST /" ).append( transaction ).append( " HTTP/1.0\r\n" );
    // Only login carries a Host header; the double CRLF ends the header block before the
    // attributes.
    if( transaction.equals( "login" ) ) {
      sb.append( "Host: " ).append( host ).append( ':' ).append( port ).append( "\r\n\r\n" );
    }
    else {
      sb.append( "\r\n" );
    }
    Iterator i = data.iterator();
    while( i.hasNext() ) {
      sb.append( i.next().toString() );
    }
    sb.append( "\r\n" );
    // The request is registered before it is written, so even a very quick reply finds it in
    // pendingTransactions.
    pendingTransactions.put( new Integer( transactionId ), request );
    
    // send message
    try {
      // the login body carries credentials, so only its name is logged
      LogUtil.logMessage( 3, userName + " sending: " + ( transaction.equals( "login" ) ? transaction : sb.toString() ) );
      writeBytes( sb.toString().getBytes( "UTF-8" ) );
    }
    catch( IOException exc ) {
      throw new ServerException( exc.getMessage() );
    }
  }

  /**
   * Writes through whichever transport is active. It throws an IOException when that transport is
   * not open, and sendTransaction turns this into a ServerException.
   */
  private void writeBytes( byte[] message )
    throws IOException {
    
    if (useSocket) {
      if( output == null ) {
        throw new IOException( "Connection not open" );
      }
      output.write( message );
      output.flush();
    } else {
      if( connection == null ) {
        throw new IOException( "Connection not open" );
      }
      connection.send( ByteBuffer.wrap( message ) );      
    }
  }

  /**
   * Sends a message into a conference. For an unknown conference id, a new Conversation creates
   * the conference with this first message and is then registered under that id.
   */
  public void sendSearchResults( String userlevel, String user, String jabberId, String conference, String message ) 
    throws ServerException {
    
    Conversation conversation = (Conversation) conferences.get( conference );
    if( conversation != null ) {
      conversation.sendMessage( message );
    }
    else {
      conversation = new Conversation( this );
      conversation.createConference( jabberId, conference, message );
      conferences.put( conference, conversation );
    }
  }

  /**
   * Sends only into an existing conversation; unknown conference ids are ignored.
   */
  public void sendGroupMessage( String jabberId, String subject, String[] users, String conference, String message ) 
    throws ServerException {
    
    Conversation conversation = (Conversation) conferences.get( conference );
    if( conversation != null ) {
      conversation.sendMessage( message );
    }
  }

  /**
   * Reader loop for socket mode. Each frame starts with four bytes: the text HTTP marks a
   * transaction reply, and anything else is a little-endian event number, so bytes 6C 00 00 00
   * give event 108. The loop ends only through an exception, after which the session is
   * unregistered.
   */
  public void run() {
    try {
      byte[] buf = new byte[ 4 ];
      while( true ) {
        input.readFully( buf );
        if( buf[ 0 ] == 'H' && buf[ 1 ] == 'T'
            && buf[ 2 ] == 'T' && buf[ 3 ] == 'P' ) {
          // process http response
          handleHttpResponse();
        }
        else {
          // process event
          dispatchEvent( ( buf[ 3 ] << 24 ) | ( buf[ 2 ] << 16 ) | ( buf[ 1 ] << 8 ) | buf[ 0 ] );
        }
      }
    }
    catch( SocketException exc ) {
      // A socket error after logout or session end is expected, so it is logged only while still
      // logged in.
      if( loggedIn ) {
        LogUtil.logException( 1, exc );
        loggedIn = false;
      }
    }
    catch( Throwable exc ) {
      LogUtil.logException( 1, exc );
    }
    
    ChatProvider.getInstance().removeSession( this.userName );
  }
  
  /**
   * Reads a length-prefixed string: a little-endian 32-bit length (-1 is a protocol error), then
   * that many bytes decoded as UTF-8 with one trailing zero byte dropped. For length 6 and the
   * bytes alice followed by 0, the result is alice.
   */
  private String readString()
    throws IOException {

    int len = ChatProvider.readInt32LittleEndian( input );
    if( len == -1 ) {
      throw new IOException( "NMERR_PROTOCOL" );
    }
    byte[] buf = new byte[ len ];
    input.readFully( buf );
    if( len > 0 && buf[ len - 1 ] == 0 ) {
      len--;
    }
    return new String( buf, 0, len, "UTF-8" );
  }

  private static String readTrimmedLine( InputStream input )
    throws IOException {

    // strip whitespace & '\r'
    return readLine( input ).trim();
  }

  /**
   * Reads bytes up to a newline, skipping carriage returns and turning each byte into one char.
   * End of stream simply ends the line, so callers get an empty or partial string instead of an
   * error.
   */
  private static String readLine( InputStream input )
    throws IOException {

    // read string
    boolean finish = true;
    StringBuffer sb = new StringBuffer( 80 );
    while( finish ) {
      int c = input.read();
      switch( c ) {
        case '\n':
        case -1:
          finish = false;
          break;
        case '\r':
          break;
        default:
          sb.append( (char) c );
      }
    }
    return sb.toString();
  }

  /**
   * Parses a pushed event in socket mode into a vector with the same layout packetArrived
   * receives, then calls the handler. Events outside 101 to 121 are protocol errors. Every event
   * starts with the source string at index 0, and an event in range without a case is read no
   * further.
   */
  private void dispatchEvent( int event )
    throws IOException, ServerException {

    // check event valid range
    if( event < 101 || event > 121 ) { // NMERR_PROTOCOL
      throw new IOException( "NMERR_PROTOCOL");
    }
    
    // process event
    LogUtil.logMessage( 4, "Received event: " + event );
    Vector v = new Vector();
    v.add( readString() );
    switch( event ) {
      case 103:
        // For a status change, index 1 holds the status as an unsigned 16-bit little-endian value
        // and index 2 holds the status text.
        v.add( new Integer( ChatProvider.readUInt16LittleEndian( input ) ) );
        v.add( readString() );
        handleStatusChange( v );
        break;

      case 106:
        v.add( readString() );
        // The 32-bit value at index 2 is only checked by the handlers to be numeric.
        v.add( new Integer( ChatProvider.readInt32LittleEndian( input ) ) );
        handleConferenceReply( v, true );
        break;

      case 107:
        v.add( readString() );
        v.add( new Integer( ChatProvider.readInt32LittleEndian( input ) ) );
        handleConfLeave( v );
        break;

      case 114:
      case 115:
        // Only the source string is read for session-end events; the event number alone picks the
        // reply code.
        handleSessionEnd( v, event );
        break;

      case 105:
        v.add( readString() );
        handleUnknown( v );
        break;

      case 108:
        v.add( readString() );
        v.add( new Integer( ChatProvider.readInt32LittleEndian( input ) ) );   
        v.add( readString() );
        
        handleMessage( v, false );
        break;

      case 121:
        v.add( readString() );
        v.add( new Integer( ChatProvider.readInt32LittleEndian( input ) ) );    
        v.add( readString() );

        handleMessage( v, true );
        break;

      case 112:
        v.add( readString() );
        handleTyping( v, true );
        break;

      case 113:
        v.add( readString() );
        handleTyping( v, false );
        break;

      case 118:
        v.add( readString() );
        handleInvite( v );
        break;

      case 117:
        v.add( readString() );
        v.add( readString() );
        handlePresence( v );
        break;

      case 119:
        v.add( readString() );
        handleConferenceReply( v, false );
        break;
    }
  }

  /**
   * Ends the session on event 114 or 115. The client hears 114 as code 104 and 115 as code 303,
   * but only when this object is still the registered, logged-in session, so a replaced session
   * stays silent. Both transports are then torn down.
   */
  private void handleSessionEnd( Vector v, int event )
    throws IOException, ServerException {
    
    // has session changed?
    GroupwiseSession existingSession = (GroupwiseSession) ChatProvider.getInstance().getSession( this.userName );
    if( existingSession == this ) {
      if( loggedIn ) {
        switch( event ) {
          case 114:
            listener.sendCode( 104, "" );
            break;
          case 115:
            listener.sendCode( 303, "" );
            break;
        }
        ChatProvider.getInstance().removeSession( this.userName );
      }
    }
    
    // close existing connection
    loggedIn = false;
    if( connection != null ) {
      connection.disconnect();
      connection = null;
    }
    // In SocketConnection2 mode socket is null and nothing more needs closing.
    if( socket == null ) {
      return;
    }
    try {
      output.close();
      input.close();
      socket.close();
      socket = null;
      output = null;
    }
    catch( IOException exc ) {
      LogUtil.logException( 1, exc );
      throw new ServerException( exc.getMessage() );
    }
  }

  /**
   * Reports a contact's presence, with status at index 1 and status text at index 2. The dn at
   * index 0 must belong to a known contact; otherwise the event is ignored.
   */
  private void handlePresence( Vector v )
    throws IOException, ServerException {

    // get item
    String dn = v.elementAt( 0 ).toString();
    String status = v.elementAt( 1 ).toString();
    String statusFreeText = v.elementAt( 2 ).toString();

    // check contact
    Contact contact = (Contact) contacts.get( dn );
    if( contact != null ) {
      listener.sendLists( 
        new String[] { contact.getValue() }, 
        new String[] { contact.getUserDetails().getFullDisplayName() }, 
        status, 
        contact.getValue(), 
        contact.getUserDetails().getFullDisplayName(), 
        statusFreeText
      );
    }
  }

  /**
   * Handles a conference invitation. An unknown inviter triggers getdetails with context
   * PENDING_CONF_INVITE_NOTIFY and the conference guid, and onGetDetailsResponse sends the notice
   * once the details arrive.
   */
  private void handleInvite( Vector v )
    throws IOException, ServerException {

    // get data
    String dn = v.elementAt( 0 ).toString();
    String guid = v.elementAt( 1 ).toString();

    // check existing conversations
    Conversation conference = (Conversation) conferences.get( guid );

    // check user
    Contact contact = (Contact) contacts.get( dn );
    if( contact == null ) {
      getDetails( dn, guid, "PENDING_CONF_INVITE_NOTIFY" );
      return;                
    }

    // check if pending
    if( conference != null && contact != null && !conference.isPending( contact ) ) {
      listener.sendFiveStrings( conference.getConferenceId(), "", "", contact.getValue(), contact.getName() );
    }
  }

  /**
   * Handles a member accepting (event 106, join true) or rejecting (event 119) a conference;
   * replies for unknown conferences are dropped. An unknown contact is fetched with getdetails
   * under context PENDING_CONF_ACCEPT or PENDING_CONF_REJECT, and onGetDetailsResponse finishes
   * the step.
   */
  private void handleConferenceReply( Vector v, boolean join )
    throws IOException, ServerException {

    // get data
    String source = v.elementAt( 0 ).toString();
    String guid = v.elementAt( 1 ).toString();

    // check groupwise existing node
    Conversation conference = (Conversation) conferences.get( guid );
    Contact contact = (Contact) contacts.get( source );
    if( join ) {
      // Only the join event carries index 2; parsing it rejects a non-numeric value with
      // NumberFormatException.
      Integer.parseInt( v.elementAt( 2 ).toString() );
    }
    if( conference != null ) {
      if( join ) {
        if( contact == null ) {
          getDetails( source, guid, "PENDING_CONF_ACCEPT" );
        }
        else {
          conference.addMember( contact );
          // call 0
          listener.sendIndexed( 0, "", conference.getConferenceId(), contact.getValue(), contact.getName() );
        }
      }
      else {
        if( contact == null ) {
          getDetails( source, guid, "PENDING_CONF_REJECT" );
        }
        else {
          conference.clearPending( contact );
          // call 100
          listener.sendIndexed( 100, "", conference.getConferenceId(), contact.getValue(), contact.getName() );
        }
      }
    }
  }

  /**
   * Delivers an incoming chat message. Index 0 is the sender, 1 the conversation guid, 2 a number
   * that must parse, and 3 the body.
   */
  private void handleMessage( Vector v, boolean raw )
    throws IOException, ServerException {

    // get data
    String source = v.elementAt( 0 ).toString();
    String guid = v.elementAt( 1 ).toString();
    Integer.parseInt( v.elementAt( 2 ).toString() );
    String m = v.elementAt( 3 ).toString();

    // decode
    if( !raw ) {
      try {
        // decode RTF
        RTFEditorKit kit = new RTFEditorKit();
        Document doc = kit.createDefaultDocument();
        kit.read( new ByteArrayInputStream( m.getBytes( "UTF-8" ) ), doc, 0 );

        // plain text
        m = doc.getText( 0, doc.getLength() ).trim();

        // check existing conversations
        Conversation conversation = (Conversation) conferences.get( guid );
        Contact contact = (Contact) contacts.get( source );
        // A message for an unknown guid opens a new local conversation named after that guid.
        if( conversation == null ) {
          // create new one
          conversation = new Conversation( this );
          conversation.setName( guid );
          conferences.put( guid, conversation );
        }

        if( contact != null ) {
          // add to list
          conversation.addMember( contact );

          // reply if available
          UserDetails userDetails = contact.getUserDetails();

          if( userDetails != null ) {
            listener.sendFiveStringsAlt( 
              contact.getValue(), 
              userDetails.getDisplayName(), 
              userInfo.getDisplayName(), 
              conversation.getConferenceId(), 
              m
            );
          }
        }
        else {
          // An unknown sender is looked up first, and the message text rides in the context after
          // the prefix. A body of hi gives the context PROCESS_EVENT_RECEIVE_MESSAGE:hi.
          getDetails( source, guid, "PROCESS_EVENT_RECEIVE_MESSAGE:" + m );
        }
      }
      catch( BadLocationException e ) {
        throw new ServerException( e.getMessage() );
      }
    }
  }

  /**
   * Handles a member leaving: the client is notified and the member removed. When removeMember
   * returns 0, the conversation is dropped under both its name and its conference id.
   */
  private void handleConfLeave( Vector v )
    throws IOException, ServerException {
    
    // get data
    String source = v.elementAt( 0 ).toString();
    String guid = v.elementAt( 1 ).toString();
    Integer.parseInt( v.elementAt( 2 ).toString() );

    // check existing conversation
    Contact contact = (Contact) contacts.get( source );
    Conversation conversation = (Conversation) conferences.get( guid );

    if( conversation != null && contact != null ) {
      // call 107
      listener.sendPairAlt( conversation.getConferenceId(), contact.getValue() );

      // remove from list
      if( conversation.removeMember( contact ) == 0 ) {
        conferences.remove( conversation.getName() );
        conferences.remove( conversation.getConferenceId() );
      }
    }
  }

  private void handleUnknown( Vector v )
    throws IOException, ServerException {

    // get data
    v.elementAt( 0 ).toString();
    v.elementAt( 1 ).toString();
  }

  /**
   * Forwards a typing start or stop for a known contact in a known conversation; anything else is
   * ignored.
   */
  private void handleTyping( Vector v, boolean activeTyping )
    throws IOException, ServerException {

    // get data
    String source = v.elementAt( 0 ).toString();
    String guid = v.elementAt( 1 ).toString();

    // check existing node
    Contact contact = (Contact) contacts.get( source );
    Conversation conversation = (Conversation) conferences.get( guid );
    if( contact != null && conversation != null ) {
      listener.sendFlag( contact.getValue(), activeTyping, conversation.getConferenceId() );
    }
  }

  /**
   * Applies a status change to a known contact's details and reports the new online state, level
   * and message; contacts without details are skipped.
   */
  private void handleStatusChange( Vector v )
    throws IOException, ServerException {
    
    // 103
    String source = v.elementAt( 0 ).toString();
    String xml = v.elementAt( 1 ).toString();
    String m = v.elementAt( 2 ).toString();

    // calculate 
    Integer presence = Integer.parseInt( xml );
    Contact contact = (Contact) contacts.get( source );
    if( contact != null ) {
      UserDetails userDetails = contact.getUserDetails();
      if( userDetails != null ) {
        userDetails.setStatus( presence.intValue() );
        userDetails.setMessageBody( m );
        
        listener.sendMixed(
          contact.getValue(), 
          userDetails.isOnline(), 
          false, 
          userDetails.getLevel(), 
          userDetails.getMessageBody()
        );
      }
    }
  }

  /**
   * Routes a transaction reply. A result code is required, or the reply is a protocol error, and
   * an empty transaction id counts as 0. The pending request is removed before dispatch, so a
   * repeated reply with the same id fails as unknown. Replies for names without a handler, such as
   * setstatus or ping, are consumed and dropped.
   */
  private void handleResponse( Vector v )
    throws IOException, ServerException {
    
    // get transaction id
    ProtocolAttribute matchedKey = ProtocolAttribute.findByTag( "NM_A_SZ_TRANSACTION_ID", v );
    ProtocolAttribute retCode = ProtocolAttribute.findByTag( "NM_A_SZ_RESULT_CODE", v );
    if( retCode != null ) {
      // Result codes are parsed as decimal text, and 0 means success for every handler.
      int result = Integer.parseInt( (String) retCode.getValue() );
      String transactId = (String) matchedKey.getValue();
      if( transactId.length() == 0 ) {
        transactId = "0";
      }
      
      // lookup pending transaction
      Integer tid = new Integer( transactId );
      PendingRequest request = (PendingRequest) pendingTransactions.get( tid );
      if( request == null ) { // invalid tran-id ?
        throw new IOException( "NMERR_PROTOCOL");
      }
      pendingTransactions.remove( tid );
      String transaction = request.getName();
      AbstractCollection payload = request.getPayload();
      LogUtil.logMessage( 3, userName + " received: " + transaction + ":" + result );
      
      // on reply
      if( transaction.equals( "login" ) ) {
        onLoginResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "createconf" ) ) {
        onCreateConferenceResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "joinconf" ) ) {
        onJoinConferenceResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "getdetails" ) ) {
        onGetDetailsResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "createcontact" ) ) {
        onCreateContactResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "getstatus" ) ) {
        onGetStatusResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "movecontact" ) ) {
        onMoveContactResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "updateitem" ) ) {
        onUpdateItemResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "createfolder" ) ) {
        onCreateFolderResponse( transaction, payload, v, result );
      }
      else if( transaction.equals( "deletecontact" ) ) {
        onDeleteContactResponse( transaction, payload, v, result );
      }
    }
    else {
      throw new IOException( "NMERR_PROTOCOL" );
    }
  }

  /**
   * Finishes login. On failure the client is told and loggedIn is cleared. On success it builds
   * the user's details, folders and contacts, reads the blocking settings, reports the user name,
   * the folder list and each contact's status, and finally sets the user online.
   */
  private void onLoginResponse( String transaction, AbstractCollection payload, AbstractCollection v, int result )
    throws IOException, ServerException {
    
    // check error
    if( result != 0 ) {
      // process expected error codes
      switch( result ) {
        // For these two codes a quiet 102 goes out first. The generic 100 notice below follows for
        // every failure, with the code in hex, so 53516 appears as Unknown error: d10c.
        case 53516:
        case 53577:
          listener.sendQuiet( 102, "", userId, null );
          break;
      }
      
      // generic - add the unknown error code to message
      listener.sendQuiet( 100, "Unknown error: " + Integer.toHexString( result ), userId, null );
      loggedIn = false;
      return;
    } // result != 0 

    // 0 - success
    userInfo = new UserDetails( v );

    // create folders
    ProtocolAttribute attribute = ProtocolAttribute.findByTag( "NM_A_FA_CONTACT_LIST", v );
    if( attribute != null ) {
      // Folders and contacts come from the same contact-list attribute; folders are parsed first
      // so assignToFolder can place each contact.
      folders = Folder.parseFolders( (AbstractCollection) attribute.getValue() );

      // assign contacts
      Iterator i = ProtocolAttribute.filterByTag( "NM_A_FA_CONTACT", (AbstractCollection) attribute.getValue() ).iterator();
      while( i.hasNext() ) {
        ProtocolAttribute element = (ProtocolAttribute) i.next();
        Contact contact = new Contact( (Vector) element.getValue() );
        assignToFolder( contact );
        contacts.put( contact.getValue(), contact );

        // also index by DN
        if( contact.getDn().length() > 0 ) {
          contacts.put( contact.getDn(), contact );
        }
      }
    }
    else {
      // defaults
      folders = new Vector();
      // Without a contact list, a single default Folder is used.
      folders.add( new Folder() );
    }

    // parse nnmLockedAttrList for nnmBlocking
    attribute = ProtocolAttribute.findByTag( "nnmLockedAttrList", v );
    if( attribute != null ) {
      // nnmLockedAttrList may be one string (type 10) or an array (type 12 or 9); finding
      // nnmBlocking in it sets the user's visible flag.
      if( attribute.getValueType() == 10 && ((String) attribute.getValue()).equals( "nnmBlocking" ) ) {
        userInfo.setVisible( true );
      }
      else if( attribute.getValueType() == 12 || attribute.getValueType() == 9 ) { // array
        Iterator i = ((AbstractCollection) attribute.getValue()).iterator();
        while( i.hasNext() ) {
          ProtocolAttribute element = (ProtocolAttribute) i.next();
          if( ((String) element.getValue()).equals( "nnmBlocking" ) ) {
            userInfo.setVisible( true);
            break;
          }
        }
      }
    }

    // parse nnmBlocking property
    attribute = ProtocolAttribute.findByTag( "nnmBlocking", v );
    if( attribute != null ) {
      if( attribute.getValueType() == 10 ) {
        // A single string value must parse as an integer; any non-zero value here, or any non-zero
        // array element below, sets selected.
        if( Integer.parseInt( (String) attribute.getValue() ) != 0 ) {
          userInfo.setSelected( true );
        }
      }
      else if( attribute.getValueType() == 12 || attribute.getValueType() == 9 ) {// array
        Iterator i = ((AbstractCollection) attribute.getValue()).iterator();
        while( i.hasNext() ) {
          ProtocolAttribute element = (ProtocolAttribute) i.next();
          if( Integer.parseInt( (String) element.getValue() ) != 0 ) { // found
            userInfo.setSelected( true );
          }
        }
      }
    }

    // check allow list
    attribute = ProtocolAttribute.findByTag( "nnmBlockingAllowList", v );
    if( attribute != null ) {
      // The allow and deny lists are read only when typed as arrays (12); their values go to
      // getItems and getSubItems.
      if( attribute.getValueType() == 12 ) {
        Iterator i = ((AbstractCollection) attribute.getValue()).iterator();
        while( i.hasNext() ) {
          ProtocolAttribute element = (ProtocolAttribute) i.next();
          userInfo.getItems().add( element.getValue() );
        }
      }
    }

    // check deny list
    attribute = ProtocolAttribute.findByTag( "nnmBlockingDenyList", v );
    if( attribute != null ) {
      if( attribute.getValueType() == 12 ) {
        Iterator i = ((AbstractCollection) attribute.getValue()).iterator();
        while( i.hasNext() ) {
          ProtocolAttribute element = (ProtocolAttribute) i.next();
          userInfo.getSubItems().add( element.getValue() );
        }
      }
    }

    // user info (check empty)
    String fullDisplayName = userInfo.getFullDisplayName();
    // An empty full display name is replaced by the login user id in the success notice.
    listener.sendQuiet( 0, "", fullDisplayName.length() == 0 ? userId : fullDisplayName, null );

    // folders
    if( folders != null ) {
      listener.sendArray( "", (ValueGroup[]) folders.toArray( new Folder[] {} ) );
    }

    // contact status
    Enumeration e = contacts.keys();
    while( e.hasMoreElements() ) {
      String key = (String) e.nextElement();
      // Keys containing '=' are DN duplicates of the same contacts, so skipping them reports each
      // contact once.
      if( key.indexOf( '=' ) != -1 ) { // DN or ID?
        continue;
      }

      // has user details?
      Contact contact = (Contact) contacts.get( key );
      UserDetails userDetails = contact.getUserDetails();
      if( userDetails != null ) {
        listener.sendMixed(
          contact.getValue(), 
          userDetails.isOnline(), 
          false, 
          userDetails.getLevel(), 
          userDetails.getMessageBody()
        );
      }
    }

    // my status
    sendNotification( true, 1, null );
  }

  /**
   * Finishes folder creation, taking the name from the outgoing NM_A_SZ_DISPLAY_NAME. On success,
   * the folders parsed from the reply (except the first) are appended to the local list and the
   * new folder id is reported. Otherwise code 100 is reported with an empty id.
   */
  private void onCreateFolderResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {

    ProtocolAttribute folder = ProtocolAttribute.findByTag( "NM_A_SZ_OBJECT_ID", incoming );
    ProtocolAttribute displayName = ProtocolAttribute.findByTag( "NM_A_SZ_DISPLAY_NAME", outgoing );
    if( result == 0 && folder != null ) {
      // update folders
      Vector list = Folder.parseFolders(
        (AbstractCollection) ProtocolAttribute.findByTag( "NM_A_FA_CONTACT_LIST", incoming ).getValue() 
      );
      // remove first (all list items)
      list.remove( 0 );
      folders.addAll( list );
      
      // add device
      listener.sendFiveFields( 0, "", "", (String) displayName.getValue(), (String) folder.getValue() );
    }
    else {
      listener.sendFiveFields( 100, "", "", (String) displayName.getValue(), "" );
    }
  }

  /**
   * Handles both kinds of updateitem reply. CONTACT_ID with CONTACT_NEWNAME marks a contact rename
   * from sendConversationUpdate, and GROUP with GROUP_NEWNAME marks a folder rename from
   * sendInvite.
   */
  private void onUpdateItemResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {
    
    // object update?
    ProtocolAttribute userId = ProtocolAttribute.findByTag( "CONTACT_ID", outgoing );
    ProtocolAttribute newName = ProtocolAttribute.findByTag( "CONTACT_NEWNAME", outgoing );
    if( userId != null && newName != null ) {
      if( result == 0 ) {
        // call 0
        listener.sendQuad( 0, "", (String) userId.getValue(), (String) newName.getValue() );
      }
      else {
        // call 100
        listener.sendQuad( 100, "", (String) userId.getValue(), (String) newName.getValue() );
      }
      return;
    }

    // folder rename
    userId = ProtocolAttribute.findByTag( "GROUP", outgoing );
    newName = ProtocolAttribute.findByTag( "GROUP_NEWNAME", outgoing );
    if( userId != null && newName != null ) {
      Folder folder = (Folder) userId.getValue();
      if( result == 0 ) {
        // call 0
        listener.sendSixAlt( 0, "", "", folder.getValue(), "", (String) newName.getValue() );
        // The local folder is renamed only here, on success.
        folder.setName( (String) newName.getValue() );
      }
      else {
        // call 100
        listener.sendSixAlt( 100, "", "", folder.getValue(), "", (String) newName.getValue() );
      }
    }
  }

  /**
   * Finishes a contact move; on failure it reports code 100 with the old folder. On success the
   * contact's sequence number comes from the command-5 entries of the returned list and its parent
   * id from the NM_A_SZ_PARENT_ID that was sent, and both old and new folder ids are reported.
   */
  private void onMoveContactResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {

    // get original data
    ProtocolAttribute originalDeviceId = ProtocolAttribute.findByTag( "OLD_PARENT_ID", outgoing );
    ProtocolAttribute dn = ProtocolAttribute.findByTag( "MOVE_CONTACT_DN", outgoing );
    Contact contact = (Contact) contacts.get( dn.getValue() );
    if( result == 0 ) {
      // get contacts to reassign
      ProtocolAttribute deviceId = ProtocolAttribute.findByTag( "NM_A_SZ_PARENT_ID", outgoing );
      ProtocolAttribute contactList = ProtocolAttribute.findByTag( "NM_A_FA_CONTACT_LIST", incoming );

      // update sequence
      Iterator i = ProtocolAttribute.filterByTag( "NM_A_FA_CONTACT", (AbstractCollection) contactList.getValue() ).iterator();
      while( i.hasNext() ) {
        ProtocolAttribute element = (ProtocolAttribute) i.next();
        if( element.getCommand() == 5 ) {
          ProtocolAttribute seq = ProtocolAttribute.findByTag( "NM_A_SZ_SEQUENCE_NUMBER", (AbstractCollection) element.getValue() );
          if( seq != null ) {
            contact.setSequenceNumber( Integer.parseInt( (String) seq.getValue() ) );
          }
        }
      }

      // change device id
      contact.setParentId( Integer.parseInt( (String) deviceId.getValue() ) );
      listener.sendEightAlt( 0, "", "", contact.getValue(), (String) originalDeviceId.getValue(), (String) deviceId.getValue(), "", "" );
    }
    else {
      listener.sendEightAlt( 100, "", "", contact.getValue(), (String) originalDeviceId.getValue(), "", "", "" );
    }
  }

  /**
   * Handles the getstatus request sent after a contact is created. The contact is found by the DN
   * in the request and its status updated; a missing status text clears the message.
   */
  private void onGetStatusResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {
    
    // get type
    ProtocolAttribute userId = ProtocolAttribute.findByTag( "NM_A_SZ_DN", outgoing );
    ProtocolAttribute presence = ProtocolAttribute.findByTag( "NM_A_SZ_STATUS", incoming );
    ProtocolAttribute statusText = ProtocolAttribute.findByTag( "NM_A_SZ_STATUS_TEXT", incoming );
    if( userId != null && presence != null ) {
      Contact contact = (Contact) contacts.get( userId.getValue() );
      if( contact != null ) {
        UserDetails userDetails = contact.getUserDetails();
        if( userDetails != null ) {
          // update status
          userDetails.setStatus( Integer.parseInt( (String) presence.getValue() ) );
          if( statusText != null ) {
            userDetails.setMessageBody( (String) statusText.getValue() );
          }
          else {
            userDetails.setMessageBody( "" );
          }
          
          listener.sendMixed(
            contact.getValue(), 
            userDetails.isOnline(), 
            false, 
            userDetails.getLevel(), 
            userDetails.getMessageBody()
          );
        } // got user details
      } // got contact
    } // userid
  }

  /**
   * Adds every returned user to contacts under its id and DN. If the request carried
   * REQUEST_CONTEXT, it then completes the pending action that context names inside the
   * conversation given by REQUEST_GUID.
   */
  private void onGetDetailsResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {

    AbstractCollection col = ProtocolAttribute.filterByTag( "NM_A_FA_RESULTS", incoming );
    if( col != null ) {
      Iterator i = col.iterator();
      while( i.hasNext() ) {
        ProtocolAttribute attribute = (ProtocolAttribute) i.next();
        UserDetails details = new UserDetails( (Vector) attribute.getValue() );
        Contact contact = new Contact( details );
        contacts.put( contact.getValue(), contact );

        if( contact.getDn().length() > 0 ) {
          contacts.put( contact.getDn(), contact );
        }

        // are we working on pending ?
        ProtocolAttribute context = ProtocolAttribute.findByTag( "REQUEST_CONTEXT", outgoing );
        if( context == null ) { // no
          continue;
        }

        String conversationId = (String) ProtocolAttribute.findByTag( "REQUEST_GUID", outgoing ).getValue();
        Conversation conversation = (Conversation) conferences.get( conversationId );
        if( conversation == null ) {
          // A conversation that has disappeared ends processing here, including for any remaining
          // results.
          return;
        }
        
        String requestContext = (String) context.getValue();
        if( requestContext.equals( "PENDING_CONF_INVITE_NOTIFY" ) ) {
          listener.sendFiveStrings( conversation.getConferenceId(), "", "", contact.getValue(), contact.getName() );
        }
        else if( requestContext.equals( "PENDING_CONF_ACCEPT" ) ) {
          // add member
          conversation.addMember( contact );

          // notify as accepted
          listener.sendIndexed( 0, "", conversation.getConferenceId(), contact.getValue(), contact.getName() );
        }
        else if( requestContext.equals( "PENDING_CONF_REJECT" ) ) {
          // clear request
          conversation.clearPending( contact );

          // notify as rejected
          listener.sendIndexed( 100, "", conversation.getConferenceId(), contact.getValue(), contact.getName() );
        }
        else if( requestContext.equals( "PROCESS_JOIN_CONF_RESPONSE" ) ) { // add request
          conversation.addMember( contact );
        }
        else if( requestContext.startsWith( "PROCESS_EVENT_RECEIVE_MESSAGE:" ) ) { // occurs on message sent by untraced node, so we need grab details
          // add member
          conversation.addMember( contact );

          // present message
          String message = requestContext.substring( "PROCESS_EVENT_RECEIVE_MESSAGE:".length() );
          // The message text is whatever follows the PROCESS_EVENT_RECEIVE_MESSAGE: prefix that
          // handleMessage put in the context.
          listener.sendFiveStringsAlt( contact.getValue(), contact.getName(), userInfo.getDisplayName(), conversation.getConferenceId(), message );
        }
      } // while
    } // col != null
  }

  /**
   * Finishes contact creation, reading the id back from the outgoing DN or, failing that, the user
   * id. On success, each contact under NM_A_FA_RESULTS and NM_A_FA_CONTACT_LIST is placed in a
   * folder, indexed by DN and id, given any returned user details and reported with its folder. A
   * getstatus request for its presence follows.
   */
  private void onCreateContactResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {
    
    // get pending id
    ProtocolAttribute dnOrId = ProtocolAttribute.findByTag( "NM_A_SZ_DN", outgoing );
    if( dnOrId == null ) {
      dnOrId = ProtocolAttribute.findByTag( "NM_A_SZ_USERID", outgoing );
    }

    if( result == 0 ) { // add to list
      // get results NM_A_FA_RESULTS/NM_A_FA_CONTACT_LIST/NM_A_FA_CONTACT
      ProtocolAttribute userId = ProtocolAttribute.findByTag( "NM_A_FA_RESULTS", incoming );
      if( userId != null ) {
        ProtocolAttribute capFile = ProtocolAttribute.findByTag( "NM_A_FA_CONTACT_LIST", (AbstractCollection) userId.getValue() );
        if( capFile != null ) {
          // create contact
          Iterator i = ProtocolAttribute.filterByTag( "NM_A_FA_CONTACT", (AbstractCollection) capFile.getValue() ).iterator();
          while( i.hasNext() ) {
            ProtocolAttribute element = (ProtocolAttribute) i.next();
            Contact contact = new Contact( (Vector) element.getValue() );
            Folder folder = assignToFolder( contact );

            // also index by DN
            String dn = contact.getDn();
            if( dn.length() > 0 ) {
              contacts.put( contact.getDn(), contact );
            }

            // does this contain new user details?
            capFile = ProtocolAttribute.findByTag( "NM_A_FA_USER_DETAILS", (AbstractCollection) userId.getValue() );
            UserDetails userDetails = null;
            if( capFile != null ) {
              userDetails = new UserDetails( (AbstractCollection) capFile.getValue() );
              if( userDetails.getDn().length() == 0 ) {
                // Details without a DN inherit the contact's DN, so later lookups by DN still
                // work.
                userDetails.setDn( dn );
              }
              contact.setUserDetails( userDetails );
            }

            // store
            contacts.put( contact.getValue(), contact );

            // report new user 0
            listener.sendEightFields( 
              0, 
              "", 
              "", 
              contact.getName(), 
              contact.getValue(), 
              (String) dnOrId.getValue(), 
              folder.getValue(), 
              folder.getKey()
            );

            // check presence (get status)
            Vector v = new Vector();
            v.add( new ProtocolAttribute( "NM_A_SZ_DN", 13, contact.getDn() ) );
            sendTransaction( new PendingRequest( "getstatus", v ) );
          }
        } // capFile != null 
      }
    }
    else { // alternative response
      // On failure, code 100 is reported only when the request's parent id and contact id are both
      // present.
      ProtocolAttribute deviceId = ProtocolAttribute.findByTag( "NM_A_SZ_PARENT_ID", outgoing );
      if( deviceId != null && dnOrId != null ) {
        listener.sendEightFields( 100, "", "", "", (String) dnOrId.getValue(), (String) dnOrId.getValue(), (String) deviceId.getValue(), "" );
      }
    }
  }

  /**
   * Finishes conference creation, and only when the request carried DEVICE_CONTEXT. The
   * conversation stored under it takes the server's object id as its name and is also indexed
   * under that id. Every DN in the request except the user's own becomes a member; then pending
   * joins are flushed and the invitations in the request are sent.
   */
  private void onCreateConferenceResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {
    
    // get identifier from response
    ProtocolAttribute fa = ProtocolAttribute.findByTag( "NM_A_FA_CONVERSATION", incoming );
    if( fa != null ) {
      ProtocolAttribute objectId = ProtocolAttribute.findByTag( "NM_A_SZ_OBJECT_ID", (AbstractCollection) fa.getValue() );

      // copy across DN data
      ProtocolAttribute deviceContext = ProtocolAttribute.findByTag( "DEVICE_CONTEXT", outgoing );
      if( deviceContext != null && objectId != null ) {
        String guid = (String) deviceContext.getValue();
        String conferenceId = (String) objectId.getValue();
        // add identifier
        Conversation conversation = (Conversation) conferences.get( guid );
        conversation.setName( conferenceId );
        conferences.put( conferenceId, conversation );

        // add to list
        Iterator i = ProtocolAttribute.filterByTag( "NM_A_SZ_DN", outgoing ).iterator();
        while( i.hasNext() ) {
          ProtocolAttribute element = (ProtocolAttribute) i.next();
          String dn = (String) element.getValue();
          if( !dn.equals( userInfo.getDn() ) ) {
            conversation.addMember( (Contact) contacts.get( dn ) );
          }
        }

        // flush outstanding joins
        conversation.flushPendingJoins();
        conversation.inviteFromAttributes( outgoing );
      }
    }
  }

  /**
   * Fills a joined conference's member list from the DNs in the reply, skipping the user's own DN.
   * Unknown members are fetched with getdetails and added later under PROCESS_JOIN_CONF_RESPONSE.
   */
  private void onJoinConferenceResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {

    // get contacts
    ProtocolAttribute contactList = ProtocolAttribute.findByTag( "NM_A_FA_CONTACT_LIST", incoming );
    ProtocolAttribute fa = ProtocolAttribute.findByTag( "NM_A_FA_CONVERSATION", outgoing );
    String conferenceId = (String) ProtocolAttribute.findByTag( "NM_A_SZ_OBJECT_ID", (AbstractCollection) fa.getValue() ).getValue();

    // get list
    Conversation conversation = (Conversation) conferences.get( conferenceId );
    if( contactList != null && conversation != null ) {
      AbstractCollection members = ProtocolAttribute.filterByTag( "NM_A_SZ_DN", (AbstractCollection) contactList.getValue() );
      if( members != null ) {
        Iterator i = members.iterator();
        while( i.hasNext() ) {
          // create missing
          ProtocolAttribute element = (ProtocolAttribute) i.next();
          String dn = (String) element.getValue();
          if( dn.equals( userInfo.getDn() ) ) {
            // ignore - as myself
            continue;
          }

          // add to list
          Contact contact = (Contact) contacts.get( dn );
          if( contact == null ) {
            getDetails( dn, conferenceId, "PROCESS_JOIN_CONF_RESPONSE" );
          }
          else {
            conversation.addMember( contact );
          }
        } // while
      } // members 
    }
  }

  /**
   * A NM_A_SZ_PARENT_ID in the request marks a contact deletion from sendFolderUpdate; without it,
   * this is a folder deletion from sendMessage, whose GROUP attribute names the Folder.
   */
  private void onDeleteContactResponse( String transaction, AbstractCollection outgoing, AbstractCollection incoming, int result )
    throws IOException, ServerException {

    ProtocolAttribute parentId = ProtocolAttribute.findByTag( "NM_A_SZ_PARENT_ID", outgoing );
    if( parentId != null ) { // user
      // get data
      ProtocolAttribute userId = ProtocolAttribute.findByTag( "REMOVE_CONTACTID", outgoing );
      ProtocolAttribute deviceId = ProtocolAttribute.findByTag( "REMOVE_GROUPNAME", outgoing );
      Contact contact = (Contact) contacts.get( userId.getValue() );
      // On success the contact is removed under both its id and its DN before the outcome is
      // reported with its folder id.
      if( result == 0 ) {
        // remove contact
        contacts.remove( contact.getValue() );
        // check for DN or userid, could be duplicate - be careful
        contacts.remove( contact.getDn() );

        // send response
        listener.sendSix( 0, "", "", contact.getValue(), Integer.toString( contact.getParentId() ), (String) deviceId.getValue() );
      }
      else {
        listener.sendSix( 100, "", "", contact.getValue(), Integer.toString( contact.getParentId() ), (String) deviceId.getValue() );
      }
    } // parentId
    else { // device
      Folder folder = (Folder) ProtocolAttribute.findByTag( "GROUP", outgoing ).getValue();
      // The folder leaves the local list whatever the result code.
      folders.remove( folder );

      if( result == 0 ) {
        // call 0
        listener.sendVariant( 0, "", "", folder.getValue(), folder.getKey() );
      }
      else {
        // call 100
        listener.sendVariant( 100, "", "", folder.getValue(), folder.getKey() );
      }
    }
  }

  /**
   * Parses a transaction reply in socket mode. run() has already consumed the four bytes HTTP, so
   * the status line looks like /1.0 200 OK and the code is the text between the first two spaces,
   * here 200. A line without spaces keeps the default of 200.
   */
  private void handleHttpResponse()
    throws IOException, ServerException {    

    // process http result code
    String buf = readTrimmedLine( input );
    int retCode = 200;
    int j = buf.indexOf( ' ' );
    if( j != -1 ) {
      int k = buf.indexOf( ' ', j + 1 );
      retCode = Integer.parseInt( k == -1 ? buf.substring( j + 1 ) : buf.substring( j + 1, k ) );
    }

    // get headers -> to vector
    buf = readTrimmedLine( input );
    Vector v = new Vector();
    // Headers are collected up to the blank line and parsed into HttpHeader objects, but they are
    // not used further.
    while( buf.length() > 0 ) {
      HttpHeader hdr = new HttpHeader();
      hdr.parseFromString( buf );
      v.add( hdr );
      buf = readTrimmedLine( input );
    }

    // process result code
    if( retCode == 301 ) {
      return;
    }

    // process result
    Vector v2 = ProtocolAttribute.readAttributes( input, -1 );
    handleResponse( v2 );
  }
  
  /**
   * Places a contact in the folder whose numeric id equals its parent id, falling back to folder
   * 0. With folders 0, 3 and 5, a contact with parent 5 lands in folder 5, while one with parent 9
   * is logged and placed in folder 0. Returns null when nothing matches and no folder 0 exists.
   */
  private Folder assignToFolder( Contact contact ) {
    
    // assign contact to proper folder
    Folder defaultFolder = null;
    int parentId = contact.getParentId();
    for( int i = 0; i < folders.size(); i++ ) {
      Folder folder = (Folder) folders.elementAt( i );
      // Every folder id must be numeric, or parseInt throws here.
      int current = Integer.parseInt( folder.getValue() );
      
      // set default folder
      if( current == 0 ) {
        defaultFolder = folder;
      }
      
      // check folder
      if( current == parentId ) {
        folder.accepts( contact );
        return folder;
      }
    }
    LogUtil.logMessage( 1, "Cannot find folder: " + parentId );

    // no folders, put in default
    if( defaultFolder != null ) {
      defaultFolder.accepts( contact );
    }
    return defaultFolder;
  }

  public void packetSent( SocketConnection2 connection, ByteBuffer buffer ) {
  }

  /**
   * SocketConnection2 callback. A CountedList carries a pushed event, whose count is the event
   * number and whose items already follow dispatchEvent's layout; a NamedList carries a
   * transaction reply; any other object is ignored. Every exception is logged and swallowed so the
   * connection keeps delivering.
   */
  public void packetArrived( SocketConnection2 connection, Object buffer ) {
    
    try {
      if( buffer instanceof CountedList ) {
        CountedList responseMessage = (CountedList) buffer;
        int event = responseMessage.getCount();
        LogUtil.logMessage( 3, userName + " received event: " + event );

        Vector v = responseMessage.getItems();
        
        // process result
        switch( event ) {
          case 103:
            handleStatusChange( v );
            break;
  
          case 106:
            handleConferenceReply( v, true );
            break;
  
          case 107:
            handleConfLeave( v );
            break;
  
          case 114:
          case 115:
            handleSessionEnd( v, event );
            break;
  
          case 105:
            handleUnknown( v );
            break;
  
          case 108:
            handleMessage( v, false );
            break;
  
          case 121:
            handleMessage( v, true );
            break;
  
          case 112:
            handleTyping( v, true );
            break;
  
          case 113:
            handleTyping( v, false );
            break;
  
          case 118:
            handleInvite( v );
            break;
  
          case 117:
            handlePresence( v );
            break;
  
          case 119:
            handleConferenceReply( v, false );
            break;
        }
      }
      else if( buffer instanceof NamedList ) {
        NamedList loginResponse = (NamedList)buffer;
        handleResponse( loginResponse.getValues() );
      }
    }
    catch( Throwable ex ) {
      LogUtil.logException( 1, ex );
    }
  }

  /**
   * Transport failure: the error is logged only while still logged in, and the session is always
   * unregistered.
   */
  public void socketException( SocketConnection2 connection, Exception exc ) {
    if( loggedIn ) {
      LogUtil.logException( 1, exc );
      loggedIn = false;
    }
    ChatProvider.getInstance().removeSession( this.userName );
  }

  public void socketConnected( SocketConnection2 connection ) {
  }

  /**
   * Reports code 303 only when this is still the registered, logged-in session. A failure to
   * notify is ignored, so loggedIn is still cleared.
   */
  public void socketDisconnected( SocketConnection2 connection ) {
    // has session changed?
    GroupwiseSession existingSession = (GroupwiseSession) ChatProvider.getInstance().getSession( this.userName );
    if( existingSession == this ) {
      if( loggedIn ) {
        try {
          listener.sendCode( 303, "Server disconnected" );
        } catch (ServerException e) {        
        }
        ChatProvider.getInstance().removeSession( this.userName );
      }
    }
    
    loggedIn = false;
  }

  /**
   * lastPingTime doubles as the activity stamp that isActive reads.
   */
  public long getLastActivity() {
    return lastPingTime;
  }

  public void setLastActivity( long lastActivity ) {
    lastPingTime = lastActivity;
  }

}
