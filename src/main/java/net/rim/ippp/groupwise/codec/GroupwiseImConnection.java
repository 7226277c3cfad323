/*
 * Bridges one user's instant-messaging session to a GroupWise server: it logs in, keeps the
 * contact list, folders, block list and conferences in memory, and turns client requests into
 * POST-style text requests and server replies into client callbacks through the session object. It
 * can use one of three transports, chosen by static configuration: a plain socket read by its own
 * thread, an NioClient, or a MINA connector with an SSL filter. Each outgoing request gets a new
 * transaction id and is kept in pendingRequests until handleResponse finds it by that id and
 * routes it to a handler by request name. Asynchronous server events arrive either as raw bytes
 * decoded in dispatchEvent or as already-decoded packets in packetArrived, and both paths reach
 * the same handle methods. The online flag, the contact index, the folders and the conference list
 * are shared by the request side and the reply side.
 */
package net.rim.ippp.groupwise.codec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.proxy.core.im.security.tls.client.socket.factory.SslSocketFactory;
import net.rim.ippp.proxy.core.im.service.ConnectionManager;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.ContactPresence;
import net.rim.ippp.proxy.core.im.service.session.ImProxyConstants;
import net.rim.ippp.im.session.ImRequestSender;
import net.rim.ippp.proxy.core.im.service.session.ImSessionBase;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.ippp.groupwise.model.parser.ParseException2;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.ippp.threading.TimedJob;
import net.rim.ippp.groupwise.codec.NioClient;
import net.rim.ippp.proxy.core.network.transport.nio.SessionListener;
import net.rim.ippp.proxy.core.network.transport.nio.ssl.SslContextProvider;
import net.rim.protocol.im.service.groupwise.NMConference;
import net.rim.protocol.im.service.groupwise.NMContact;
import net.rim.protocol.im.service.groupwise.NMField;
import net.rim.protocol.im.service.groupwise.NMFolder;
import net.rim.protocol.im.service.groupwise.NMRequest;
import net.rim.protocol.im.service.groupwise.rtf.GWRTFParser;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.threading.InOrderThreadPoolExecutor;
import net.rim.web.retrieval.protocol.HttpHeader;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;

/**
 * Each interface serves one transport: run() is the reader loop for the plain socket, the
 * SessionListener callbacks serve NioClient, and the IoHandler callbacks serve the MINA connector.
 */
public class GroupwiseImConnection extends ImSessionBase implements Runnable, SessionListener, IoHandler
{
   /**
    * Used only when useSocket is set; disconnectSocket and handleEventError null it after closing,
    * and handleEventError tests it for null to skip a second close.
    */
   private Socket socket = null;
   /**
    * Buffered reader on the plain socket; run, readString, dispatchEvent and readHttpResponse all
    * read from it on the reader thread.
    */
   private DataInputStream input = null;
   /**
    * Buffered writer on the plain socket; writeBytes flushes after every request, and a null value
    * makes writeBytes throw "Connection not open".
    */
   private DataOutputStream output = null;
   /**
    * All plain-socket reader threads are started in this group and named after the account id.
    */
   private static ThreadGroup threadGroup = new ThreadGroup("GroupwiseIM");
   /**
    * Shared by every connection; messageReceived queues each connection's packets on it, and
    * sessionClosed drops that connection's queue.
    */
   private static InOrderThreadPoolExecutor executor;
   /**
    * Read once in the static block; when false, MINA packets are handled on the I/O thread instead
    * of the executor.
    */
   private static boolean threadPoolEnabled;
   private String host = null;
   private int port = 8300;
   /**
    * Counter for outgoing requests; sendRequest increments it before each use, so the first
    * request, normally login, carries id 1.
    */
   private int transactionId;
   /**
    * Requests waiting for a reply, keyed by transaction id; handleResponse removes each entry when
    * its reply arrives and treats an unknown id as a protocol error.
    */
   private Hashtable<Integer, NMRequest> pendingRequests;
   /**
    * Own account's details, built from the login reply; null before a successful login, and later
    * handlers read its DN and display name.
    */
   private ContactInfo buddyListInfo;
   /**
    * Index from lowercased DN or user id to every entry for that user; one user can have several
    * entries, one per folder, so each key maps to a list.
    */
   private Hashtable<String, Vector<NMContact>> contactsByName;
   /**
    * Blocked users' DNs; login stores them lowercased and handleBlockResponse adds or removes them
    * as blocks change.
    */
   private HashSet<String> denyList;
   /**
    * Open conversations; conferences are looked up by conversation or context id and removed when
    * no participants and no invitees remain.
    */
   private Vector<NMConference> conferences;
   private Vector<NMFolder> folders;

   /**
    * Sent as the client address in the login request; the static block replaces the loopback
    * default with the local host's address when it resolves.
    */
   private static String localAddress = "127.0.0.1";
   /**
    * The two static flags pick the transport: useSocket wins over useSslClient, and when both are
    * false the MINA connector is used.
    */
   private static boolean useSocket = false;
   private static boolean useSslClient = false;

   /**
    * Set in applySessionParams only on the NioClient path; writeBytes throws when it is still null
    * on that path.
    */
   public NioClient nioClient;
   /**
    * The I/O pool goes at the front and the protocol pool at the end of the shared connector's
    * filter chain; both filters are shared by every MINA session.
    */
   private static ExecutorFilter ioThreadPoolFilter = new ExecutorFilter();
   private static ExecutorFilter protocolThreadPoolFilter = new ExecutorFilter();
   private static IoConnector connector;
   /**
    * The MINA session for this connection; set after the connect future completes and used by
    * writeBytes on the MINA path.
    */
   private IoSession ioSession;

   /**
    * When set, the constructor raises protocolVersion to 7 and the login request adds a
    * capabilities field with value 1.
    */
   private boolean mobileStatus = false;
   /**
    * Makes handleMessageEvent go straight to Swing's RTFEditorKit and skip GWRTFParser.
    */
   private boolean useJavaRtf = false;
   /**
    * Wire protocol level passed to both codecs and reported in the login request's build field: 2
    * by default, 7 when mobile status is on.
    */
   private int protocolVersion = 2;
   /**
    * Static, so once exceptionCaught sets it after a decoding failure, every connection built
    * afterwards stays at protocol version 2.
    */
   private static boolean protocolVersionReset = false;
   
   /**
    * Runs once per class load: reads the transport flags, builds the single MINA connector that
    * every connection shares, and resolves the local address.
    */
   static
   {
	   useSocket = GroupWiseService.getInstance().getBooleanProperty("improxy.usesocket", false);
	   useSslClient = GroupWiseService.getInstance().getBooleanProperty("improxy.usesslclient", false);
	   connector = new SocketConnector();
	   // Add the thread pool stages
       connector.getFilterChain().addFirst("ioThreadPool", ioThreadPoolFilter);
       connector.getFilterChain().addLast("protocolThreadPool", protocolThreadPoolFilter);
       
       threadPoolEnabled = GroupWiseService.getInstance().getBooleanProperty("improxy.ThreadPool.enable", true);
	   executor = GroupWiseService.getExecutor();

	   // If the local host name cannot be resolved, the loopback default is kept and the failure
	   // is ignored.
	   try
	   {
		   localAddress = InetAddress.getLocalHost().getHostAddress();
	   }
	   catch (UnknownHostException e)
	   {
	   }
	}

   /**
    * Only reads configuration and creates empty state; no network activity happens until
    * applySessionParams is called.
    */
   public GroupwiseImConnection(String userName, String accountId, PacketDispatchThread thread)
   {
      host = GroupWiseService.getInstance().getProperty("improxy.host", "127.0.0.1");
      port = GroupWiseService.getInstance().getIntProperty("improxy.port", 8300);
      mobileStatus = GroupWiseService.getInstance().getBooleanProperty("improxy.mobile.status", false);
      useJavaRtf = GroupWiseService.getInstance().getBooleanProperty("improxy.gw.use.javartf", false);

	  this.accountJid = accountId;

      // Enable mobile device status capability if configured
      if(mobileStatus && !protocolVersionReset)
      {
    	  // Version 7 is chosen only while no decoding failure has forced the reset; after that
    	  // every new connection uses version 2.
    	  protocolVersion = 7;
      }

      // The logger wraps this connection and the dispatch thread, and every result or event for
      // the client is sent through it.
      session = new ConferenceEventLogger(userName, this, thread);
      pendingRequests = new Hashtable();
      buddyListInfo = null;

      folders = new Vector<NMFolder>();
      contactsByName = new Hashtable<String, Vector<NMContact>>();

      conferences = new Vector<NMConference>();
      denyList = new HashSet<String>();
   }

   @Override public String getAccountJid()
   {
	   return accountJid;
   }
   
   public ContactInfo getBuddyListInfo()
   {
      return buddyListInfo;
   }

   /**
    * Keys are lowercased on both store and lookup, so "CN=Bob" and "cn=bob" find the same list; an
    * unknown name gives null.
    */
   public Vector<NMContact> getContacts(String dn)
   {
      return contactsByName.get(dn.toLowerCase());
   }

   /**
    * Returns the first entry stored for that name, or null when the name is unknown or its list is
    * empty; most handlers use this to map a server user id to a contact.
    */
   public DirectoryEntry getFirstContact(String dn)
   {
      Vector contacts = contactsByName.get(dn.toLowerCase());

      if (contacts != null)
      {
         if (contacts.size() > 0)
         {
            return (DirectoryEntry)contacts.firstElement();
         }
      }

      return null;
   }

   /**
    * Files an entry under its lowercased DN, creating the list when needed. When the only stored
    * entry has no parent id, it is dropped first, so a parentless entry is replaced by the next
    * entry for that DN. An entry already in the list (by equals) is not added twice.
    */
   public void addContact(DirectoryEntry directoryEntry)
   {
      Vector contacts = contactsByName.get(directoryEntry.getDn().toLowerCase());

      if (contacts == null)
      {
         contacts = new Vector();
         contactsByName.put(directoryEntry.getDn().toLowerCase(), contacts);
      }
      else if (contacts.size() == 1
         && ((DirectoryEntry) contacts.elementAt(0)).getParentId() == null)
      {
         // Drop the placeholder entry that has no parent folder
         contacts.removeAllElements();
      }

      if (!contacts.contains(directoryEntry))
      {
         contacts.add(directoryEntry);
      }
   }

   /**
    * Removes one entry from its DN's list; the list stays in the index even when it becomes empty.
    */
   public void removeContact(DirectoryEntry directoryEntry)
   {
      Vector contacts = contactsByName.get(directoryEntry.getDn().toLowerCase());

      if (contacts != null)
      {
         contacts.remove(directoryEntry);
      }
   }

   /**
    * Starts a login: drops any existing connection, checks the session limit, resets the per-login
    * state, opens the configured transport and sends the login request. The login reply is handled
    * later in handleLoginResponse.
    */
   @Override 
   public void applySessionParams(int serviceId, String ip, String userName, String userId,
         String password, String context, int sessionType, String nickname, int priority, String prefix) throws ServerException
   {
      super.applySessionParams(serviceId, ip, userName, userId, password, context, sessionType, nickname, priority, prefix);

      // A second call while online first closes the plain socket, so the new login starts on a
      // fresh connection.
      if (online)
      {
         disconnectSocket();
         online = false;
      }

      // When checkMaxSessionsReached returns false, the client gets login result 103, the session
      // is removed from the service, and no connection is opened.
      if (ServiceRegistry.getServiceById(serviceId).checkMaxSessionsReached() == false)
      {
         getRequestSender().sendLoginResult(103, null, userId, null);
         GroupWiseService.getInstance().removeSession(accountJid, this);
         return;
      }

      // The request table, account details, folders, contact index and conference list are all
      // reset here; the deny list is kept.
      pendingRequests = new Hashtable();
      buddyListInfo = null;

      folders = new Vector<NMFolder>();
      contactsByName = new Hashtable<String, Vector<NMContact>>();

      conferences = new Vector<NMConference>();

      try
      {
    	 // If plain socket, send request immediately. Otherwise
    	 // wait for the connection response.
         if (useSocket)
         {
            // The reader thread started below runs run(), which reads events and replies until the
            // socket fails.
            socket = SslSocketFactory.getInstance().createSocket(host, this.port);
 
            input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            new Thread(threadGroup, this, accountJid).start();
         }
         else if (useSslClient)
         {
        	// The NioClient gets its own decoder built for the current protocol version and
        	// reports packets back through this object's SessionListener methods.
        	nioClient = new NioClient(new InetSocketAddress(host, this.port), new EventDecoder(protocolVersion), this);
        	
            // Wait up to 40 seconds for connection to succeed. Otherwise time out
         	for(int i = 0; i < 200; i++)
        	{
        		// Polls every 200 ms for at most 200 rounds, about 40 seconds, and leaves early
        		// once connected.
        		if(nioClient.isConnected())
        		{
        			break;
        		}
        		try
				{
					Thread.sleep(200L);
				} catch (InterruptedException e)
				{
				}
        	}
         	
         	// After a timeout the client gets login result 302, the NioClient is closed, and the
         	// IOException below becomes a ServerException.
         	if(!nioClient.isConnected())
         	{
         	   session.sendLoginResult(302, null, "", null);
         	   nioClient.close();
         	   throw new IOException("Cannot connect to server");
         	}
         }
         else
         {
        	// MINA connector
        	ConnectFuture future = connector.connect(new InetSocketAddress(host, this.port), this);
        	
            // Blocks until the connect attempt finishes; sessionCreated has added the "codec"
            // filter by the time the SSL filter is placed before it.
            future.join();
        	ioSession = future.getSession(); 
        	            
            // Add the SSLFilter in front of the codec.
            SSLFilter sslFilter = new SSLFilter(SslContextProvider.getContext());
            // The proxy is the TLS client here, so the filter must run in client mode to start the
            // handshake.
            sslFilter.setUseClientMode(true);
            // Inserted by name before "codec", so received bytes are decrypted before decoding and
            // encoded requests are encrypted last.
            ioSession.getFilterChain().addBefore("codec", "sslFilter", sslFilter);
           
         }
         
         // Build login request
         Vector values = new Vector();
         // The login fields carry user id, password, user agent with version, build level and
         // local address; sendRequest adds the transaction id afterwards.
         values.add(new NmAttribute("NM_A_SZ_USERID", 10, userId));
         values.add(new NmAttribute("NM_A_SZ_CREDENTIALS", 10, password));
         values.add(new NmAttribute("NM_A_SZ_USER_AGENT", 10, "RIMBBIM/" + Version.getVersionString()));
         // Build value follows protocolVersion: 2 when the version is 2, otherwise 7.
         values.add(new NmAttribute("NM_A_UD_BUILD", 8, new Integer(protocolVersion == 2 ? 2 : 7)));
         values.add(new NmAttribute("nnmIPAddress", 10, localAddress));
         if(mobileStatus)
         {
        	 values.add(new NmAttribute("NM_A_UD_CAPABILITIES", 8, new Integer(1)));
         }

         sendRequest(new PendingRequest("login", values));
         // The flag turns true once the login request is written, before any reply; a failed login
         // reply sets it back to false.
         online = true;
      }
      catch (IOException ex)
      {
         ProxyLog.logException(1, ex);
         throw new ServerException(ex.getMessage());
      }
   }

   /**
    * Logs out only when online: the flag is cleared and the session removed before the logout
    * request is sent and the socket closed.
    */
   @Override
   public void onAuthResult(String result) throws ServerException
   {
      if (online)
      {
         // Log out and disconnect
         online = false;
         // Clearing online first means the SocketException that run() gets when the socket closes
         // is not logged as an error.
         GroupWiseService.getInstance().removeSession(accountJid, this);
         sendRequest(new PendingRequest("logout",null));
         disconnectSocket();
      }
   }

   /**
    * Does nothing for the NioClient and MINA transports; for the plain socket it flushes pending
    * output, closes both streams and the socket, and nulls them so writeBytes refuses later
    * writes.
    */
   public void disconnectSocket()
   {
      try
      {
    	  // Close socket if plain sockets used.
          if (useSocket)
          {
            output.flush();
            output.close();
            input.close();
            socket.close();
            socket = null;
            output = null;
          }
       }
       catch (IOException ex)
       {
          ProxyLog.logException(1, ex);
       }
    }

   /**
    * Sends the own presence: the status number comes from ContactInfo.nextLevel(available, show),
    * and the status text is added only when it is non-empty.
    */
   @Override public void onPresenceSent(boolean available, int show, String status) throws ServerException
   {
      Vector values = new Vector();
      values.add(new NmAttribute("NM_A_SZ_STATUS", 10, Integer.toString(ContactInfo.nextLevel(available, show))));
      if (status!=null && status.length()>0)
         values.add(new NmAttribute("NM_A_SZ_STATUS_TEXT", 10, status));
      sendRequest(new PendingRequest("setstatus", values));
   }

   /**
    * Answers a conference invitation by id: with add set it sends joinconf, otherwise rejectconf
    * and the conference is dropped locally at once. When no conference matches the id, nothing is
    * sent.
    */
   @Override public void onBulkNotify(String[] contacts, String id, boolean add, String extra) throws ServerException
   {
	      Vector values = new Vector();
	      Vector conversation = new Vector();
	      Conference conference = Conference.findConference(conferences, id);
	      PendingRequest pending = null;

	      if (conference != null)
	      {
	         conversation.add(new NmAttribute("NM_A_SZ_OBJECT_ID", 10, conference.getConversationId()));

	         values.add(new NmAttribute("NM_A_FA_CONVERSATION", 9, conversation));
	         if (add)
	            pending = new PendingRequest("joinconf", values);
	         else
	         {
	            pending = new PendingRequest("rejectconf", values);
	            conferences.remove(conference);
	         }

	         sendRequest(pending);
	      }
   }

   /**
    * Sends a createcontact request into the given folder. The CONTACT_ID entry is read back by
    * handleCreateContactResponse to name the contact in the result.
    */
   @Override public void onContactUpdated(String nickname, String group, String userId, String fullName) throws ServerException
   {
      Vector params = new Vector();
      params.add(new NmAttribute("NM_A_SZ_PARENT_ID", group));
      params.add(new NmAttribute("CONTACT_ID", 1, 10, nickname));

      Vector existingContacts = getContacts(nickname);
      DirectoryEntry existingContact = null;

      if (existingContacts != null && existingContacts.size() > 0)
         existingContact = (DirectoryEntry)existingContacts.firstElement(); 
      // A name with '=' is taken as a DN; when it is also already known, the request carries the
      // stored display name and the DN, otherwise only the name as a user id.
      if (existingContact != null && nickname.indexOf('=') != -1)
      {
         params.add(new NmAttribute("NM_A_SZ_DISPLAY_NAME", existingContact.getName()));
         params.add(new NmAttribute("NM_A_SZ_DN", 13, nickname));
      }
      else
         params.add(new NmAttribute("NM_A_SZ_USERID", nickname));
      sendRequest(new PendingRequest("createcontact", params));
   }

   /**
    * Sends a createfolder request under parent "0" with sequence number -1, using the given name
    * as the display name; handleCreateFolderResponse reads that name back from the request.
    */
   @Override public void onPresenceRequest(String nickname) throws ServerException 
   {
      Vector fields = new Vector();

      fields.add(new NmAttribute("NM_A_SZ_PARENT_ID", "0"));
      fields.add(new NmAttribute("NM_A_SZ_DISPLAY_NAME", nickname));
      fields.add(new NmAttribute("NM_A_SZ_SEQUENCE_NUMBER", "-1"));

      sendRequest(new PendingRequest("createfolder", fields));
   } 

   /**
    * Blocks or unblocks a known contact by DN; an unknown id sends nothing. Block uses a category
    * 5 deny item and unblock a category 2 deny-list entry, and handleBlockResponse tells them
    * apart by that category.
    */
   @Override public void onStatusUpdate(String jid, boolean enable) throws ServerException
   {
      DirectoryEntry directoryEntry = getFirstContact(jid);

      if (directoryEntry != null)
      {
         Vector values = new Vector();

         if (enable == true)
         {
            values.add(new NmAttribute("NM_A_SZ_BLOCKING_DENY_ITEM", 5, 13, directoryEntry.getDn()));
            values.add(new NmAttribute("NM_A_SZ_SEQUENCE_NUMBER", "-1"));
            sendRequest(new PendingRequest("createblock", values));
         }
         else
         {
            values.add(new NmAttribute("nnmBlockingDenyList", 2, 13, directoryEntry.getDn()));
            values.add(new NmAttribute("NM_A_SZ_SEQUENCE_NUMBER", "-1"));
            sendRequest(new PendingRequest("updateblocks", values));
         }
      }
   }

   /**
    * Records a conference invitation the client started, keyed by id: a new Conference is created
    * when none matches. If the initiator is already a participant, nothing changes.
    */
   @Override public void onBulkUpdate(String[] contacts, String id, String nickname, String user, String message) throws ServerException
   {
      // Handle add-on conferences
      Conference conference = Conference.findConference(conferences, id);

      if (conference == null)
      {
         conference = new Conference(this);
         ((Vector) conferences).add(conference);
      }
      else if (conference.findParticipant(user) != null)
      {
         // Early return if initiator has already joined conference
         return;
      }

      // Save initiator
      conference.invite(user, id, message);

      // Each listed DN that is not yet a participant is invited, unless it is a known contact
      // already invited.
      for (String dn : contacts)
      {
         if (conference.findParticipant(dn) == null)
         {
            DirectoryEntry directoryEntry = getFirstContact(dn);

            if (directoryEntry == null || !conference.isInvited(directoryEntry))
            {
               // Save other participant
               conference.invite(dn, id, message);
            }
         }
      }
   }

   /**
    * While online this sends a ping, records the time and tells the session; when offline the
    * client gets connection error 303, and in simulated mode a timeout counter is also increased.
    */
   @Override public void onConnected() throws ServerException
   {
	   // Send a keep-alive ping while online
       if (online)
       {
         lastActivity = System.currentTimeMillis();
         sendRequest(new PendingRequest("ping",null));
         session.notifyPingSent();
       }
       else
       {
    	  if(ImProxyConstants.simulatedMode)
    	  {
    		  StatisticsLogger.increment("ImConnectionTimeout");
    	  }
    	  session.sendConnectionError(303, null);
       }
   }

   /**
    * Leaves a conference: it is removed from the local list before leaveconf is sent, so later
    * events for it find no conference.
    */
   @Override public void onBulkStatus(String[] contacts, String id, String message) throws ServerException
   {
      Vector values = new Vector();
      Vector conversation = new Vector();
      PendingRequest pending = null;
      Conference conference = Conference.findConference(conferences, id);

      if (conference != null)
      {
         conversation.add(new NmAttribute("NM_A_SZ_OBJECT_ID", conference.getConversationId()));

         conferences.remove(conference);
         values.add(new NmAttribute("NM_A_FA_CONVERSATION", conversation));
         pending = new PendingRequest("leaveconf", values);

         sendRequest(pending);
      }
   }

   /**
    * Moves a contact to another folder. With one stored entry that entry is used; with several,
    * the one whose parent id equals newGroup is chosen. No match gives move result 100.
    */
   @Override public void onGroupChanged(String nickName, String newGroup, String newGroupName, String oldGroup, String oldGroupName) throws ServerException
   {
        DirectoryEntry contact = null;
        Vector contacts = getContacts(nickName);

        if (contacts != null)
        {
           if (contacts.size() == 1)
              contact = (DirectoryEntry) contacts.firstElement();
           else
           {
              for (Iterator i = contacts.iterator(); i.hasNext(); )
              {
                 DirectoryEntry entry = (DirectoryEntry)i.next();

                 if (entry.getParentId().equalsIgnoreCase(newGroup) == true)
                 {
                    contact = entry;
                    break;
                 }
              }
           }
        }

        // Report an error if the contact cannot be found.
        if (contact == null)
        {
           session.sendMoveContactResult(100, null, "", newGroup, oldGroup, "", "", "");
        }
        else
        {
           Vector fields = new Vector();
           contact.writeFields(fields);
           Vector params = new Vector();
           Vector contactFields = new Vector();
           contactFields.add(new NmAttribute("NM_A_FA_CONTACT", 2, 9, fields));
           params.add(new NmAttribute("NM_A_FA_CONTACT_LIST", contactFields));
           // The new sequence number is the stored one plus one, e.g. "41" becomes "42"; without a
           // stored number, 0xFFFFFFFFL, which is 4294967295, is sent.
           NmAttribute seqAttr = NmAttribute.findByName("NM_A_SZ_SEQUENCE_NUMBER", fields);
           long seqNumber = 0xFFFFFFFFL;
           if (seqAttr != null){
        	   seqNumber = Long.parseLong(seqAttr.getStringValue()) + 1;
           }
           params.add(new NmAttribute("NM_A_SZ_SEQUENCE_NUMBER", Long.toString(seqNumber)));
           params.add(new NmAttribute("NM_A_SZ_PARENT_ID", newGroupName));
           // OLD_PARENT_ID and MOVE_CONTACT stay with the request so handleMoveContactResponse can
           // update the entry and both folders once the server answers.
           params.add(new NmAttribute("OLD_PARENT_ID", 1, 10, contact.getParentId()));
           params.add(new NmAttribute("MOVE_CONTACT", 1, 2, contact));
           sendRequest(new PendingRequest("movecontact", params));
        }
   }

   /**
    * Deletes a contact from a folder. With one stored entry that entry is used; with several,
    * groupId must match an entry's parent id, and a null groupId then finds none and gives remove
    * result 100.
    */
   @Override public void onInviteReceived(String nickname, String groupId, String contextId, boolean remove) throws ServerException
   {
      DirectoryEntry contact = null;
      Vector contacts = getContacts(nickname);

      if (contacts != null)
      {
         if (contacts.size() == 1)
            contact = (DirectoryEntry) contacts.firstElement();
         else if (groupId != null)
         {
            for (Iterator i = contacts.iterator(); i.hasNext(); )
            {
               DirectoryEntry entry = (DirectoryEntry)i.next();

               if (entry.getParentId().equalsIgnoreCase(groupId) == true)
               {
                  contact = entry;
                  break;
               }
            }
         }
      }

      // Report an error if the contact cannot be found.
      if (contact == null)
      {
         session.sendRemoveContactResult(100, null, "", nickname, groupId, contextId);
      }
      else
      {
         Vector params = new Vector();
         // When groupId is null the entry's own parent id is used both as the request parent and
         // as the REMOVE_GROUPID that handleDeleteContactResponse reports back.
         params.add(new NmAttribute("NM_A_SZ_PARENT_ID", groupId != null?groupId:contact.getParentId()));
         params.add(new NmAttribute("NM_A_SZ_OBJECT_ID", contact.getObjectId()));
         params.add(new NmAttribute("REMOVE_CONTACT", 1, 2, contact));
         params.add(new NmAttribute("REMOVE_GROUPID", 1, 10, groupId!=null?groupId:contact.getParentId()));
         params.add(new NmAttribute("REMOVE_GROUPNAME", 1, 10, contextId));
         sendRequest(new PendingRequest("deletecontact", params));
      }
   }

   /**
    * Deletes a folder by id: "0" is refused with result 100 and an unknown id with 121; otherwise
    * a deletecontact request with only the object id is sent.
    */
   @Override public void onMessageFor(String groupId, String contactId) throws ServerException
   {
      if (groupId.equals("0"))
      {
         // Error delete default group
    	  session.sendRemoveGroupResult(100, null, null, groupId, contactId);
      }
      else
      {
         Folder folder = Folder.findById(folders, groupId);

         if (folder != null)
         {
            Vector params = new Vector();
            params.add(new NmAttribute("NM_A_SZ_OBJECT_ID", groupId));
            sendRequest(new PendingRequest("deletecontact", params));

            // GROUP is the entry handleDeleteContactResponse reads as the folder to drop; because
            // that request has no parent id, the reply takes the folder-delete branch.
            params.add(new NmAttribute("GROUP", 1, 2, folder));
         }
         else
         {
            session.sendRemoveGroupResult(121, null, null, groupId, contactId);
         }
      }
  }

   /**
    * Renames a contact: for each stored entry under that name, an updateitem request carries the
    * old fields as category 2 and the renamed fields as category 5. The local entry takes the new
    * name before the server answers.
    */
   @Override public void onContactRemoved(String groupId, String groupName) throws ServerException
   {
	   Vector contacts = getContacts(groupId);

      if (contacts != null)
      {
         // Unknown names get rename result 100 instead; a name with several entries sends one
         // request per entry.
         for (Iterator i = contacts.iterator(); i.hasNext(); )
         {
            Vector fields = new Vector();
            DirectoryEntry contact = (DirectoryEntry)i.next();

            contact.writeFields(fields);
            Vector contactList = new Vector();
            contactList.add(new NmAttribute("NM_A_FA_CONTACT", 2, 9, fields));
            contact.setDisplayName(groupName);
            fields = new Vector();
            contact.writeFields(fields);
            contactList.add(new NmAttribute("NM_A_FA_CONTACT", 5, 9, fields));

            Vector params = new Vector();

            params.add(new NmAttribute("NM_A_FA_CONTACT_LIST", contactList));
            params.add(new NmAttribute("CONTACT_ID", 1, 10, groupId));
            params.add(new NmAttribute("CONTACT_NEWNAME", 1, 10, groupName));
            sendRequest(new PendingRequest("updateitem", params));
         }
      }
      else
      {
         // Error no such buddy
         session.sendRenameContactResult(100, null, groupId, groupName, null);
      }
   }

   /**
    * Renames a folder: a non-numeric id throws NumberFormatException, id "0" gives result 100, an
    * unchanged name 122, and an unknown id 100.
    */
   @Override public void onContactAdded(String contactObjectId, String contactId, String groupName) throws ServerException
   {
      // Rejects a non-numeric group id
      Integer.parseInt(contactObjectId);

      // The root folder cannot be renamed
      if (contactObjectId.equals("0"))
      {
         session.sendRenameGroupResult(100, null, null, contactObjectId, contactId, groupName);
         return;
      }

      Folder folder = Folder.findById(folders, contactObjectId);

      if (folder != null && folder.getName().equals(groupName))
      {
    	 // Name unchanged
         session.sendRenameGroupResult(122, null, null, contactObjectId, contactId, groupName);
         return;
      }

      if (folder != null)
      {
         Vector fields = new Vector();

         folder.writeFields(fields);
         Vector contactList = new Vector();
         contactList.add(new NmAttribute("NM_A_FA_FOLDER", 2, 9, fields));
         Vector newFields = new Vector();
         // A copy carries the new name so the stored folder keeps its old name until
         // handleUpdateItemResponse sees a success.
         Folder updatedFolder = new Folder(folder);
         updatedFolder.setName(groupName);
         updatedFolder.writeFields(newFields);
         contactList.add(new NmAttribute("NM_A_FA_FOLDER", 5, 9, newFields));

         Vector params = new Vector();

         params.add(new NmAttribute("NM_A_FA_CONTACT_LIST", contactList));
         params.add(new NmAttribute("GROUP", 1, 2, folder));
         params.add(new NmAttribute("GROUP_NEWNAME", 1, 10, groupName));
         sendRequest(new PendingRequest("updateitem", params));
      }
      else
      {
         // Error no such group
    	 session.sendRenameGroupResult(100, null, null, contactObjectId, contactId, groupName);
      }
   }

   /**
    * Sends a typing notice into a conference found by conversation id, or, when that is null, into
    * an active conference that includes the contact; with no conference nothing is sent.
    */
   @Override public void onNotify(String contactId, boolean typing, String conversationId) throws ServerException
   {
      Vector values = new Vector();
      Vector conversation = new Vector();
      // Check if original sender is conference member (by conversationId)
      Conference conference = null;

      if (conversationId != null)
         conference = Conference.findConference(conferences, conversationId);
      else
         // Find conference with user, if any
         conference = Conference.findActiveConferenceWithParticipant(conferences, contactId);

      if (conference != null)
      {
         conversation.add(new NmAttribute("NM_A_SZ_OBJECT_ID", 10, conference.getConversationId()));
         // The type value is "112" while typing and "113" otherwise, the same numbers
         // dispatchEvent uses for incoming typing events.
         conversation.add(new NmAttribute("NM_A_SZ_TYPE", 10, typing?"112":"113"));
         values.add(new NmAttribute("NM_A_FA_CONVERSATION", 9, conversation));
         sendRequest(new PendingRequest("sendtyping", values));
      }
   }

   @Override
   public ImRequestSender getRequestSender()
   {
      return session;
   }

   /**
    * Requests user details. A name with '=' is sent as a DN, a known contact by its stored DN,
    * anything else as a user id. REQUEST_CONTEXT carries a tag that handleResponseResults checks,
    * and REQUEST_GUID the conversation id it looks up.
    */
   public void getDetails(String contact, String context, String attributeList) throws ServerException
   {
      Vector values = new Vector();

      if (contact.indexOf('=') != -1)
      {
         values.add(new NmAttribute("NM_A_SZ_DN", 13, contact));
      }
      else
      {
         DirectoryEntry directoryEntry = getFirstContact(contact);

         if (directoryEntry != null)
         {
            values.add(new NmAttribute("NM_A_SZ_DN", 13, directoryEntry.getDn()));
         }
         else
         {
            values.add(new NmAttribute("NM_A_SZ_USERID", contact));
         }
      }

      values.add(new NmAttribute("REQUEST_CONTEXT", 1, 10, attributeList));
      values.add(new NmAttribute("REQUEST_GUID", 1, 10, context));

      sendRequest(new PendingRequest("getdetails", values));
   }

   /**
    * Synchronized so the transaction counter, the pending table and the writes stay in step across
    * threads. Builds a request line, a blank line, then each item's text, stores the request under
    * its new id before writing, and wraps write failures in ServerException.
    */
   public synchronized void sendRequest(PendingRequest pendingRequest) throws ServerException
   {
      String name = pendingRequest.getName();
      AbstractCollection items = pendingRequest.getItems();

      // A request with no items gets an empty list so the transaction id can still be added.
      if (items == null)
         items = new Vector();

      transactionId++;
      pendingRequest.setStatus(transactionId);
      items.add(new NmAttribute("NM_A_SZ_TRANSACTION_ID", 10, Integer.toString(transactionId)));

      StringBuffer sb = new StringBuffer();

      // E.g. name "ping" gives "POST /ping HTTP/1.0"; only login also sends a Host header before
      // its blank line.
      sb.append("POST /").append(name).append(" HTTP/1.0\r\n");

      // Host header must be present when initiating session
      if (name.equals("login"))
         sb.append("Host: ").append(host).append(':').append(port).append("\r\n\r\n");
      else
         sb.append("\r\n");

      for (Iterator i = items.iterator(); i.hasNext();)
      {
         Object attr = i.next();

         sb.append(attr.toString());
      }

      sb.append("\r\n");
      ((Hashtable) pendingRequests).put(new Integer(transactionId), pendingRequest);

      try
      {
         String sbString = sb.toString();
         String outputString = sbString;

         // Login and sendmessage bodies are never written to the log; every other request is
         // logged in full at level 100.
         if (name.equals("login"))
         {
            outputString = "login packet <data not displayed>";
         }
         else if (name.equals("sendmessage"))
         {
            outputString = "sendmessage <data not displayed>";
         }
         ProxyLog.logAtLevel(100, accountJid + " sending: " + outputString);

         writeBytes(sbString.getBytes("UTF-8"));
      }
      catch (IOException ex)
      {
         throw new ServerException(ex.getMessage());
      }
  }

   /**
    * Writes through the transport chosen by the static flags; the plain socket is flushed after
    * each request, and a transport that was never opened throws IOException.
    */
   private void writeBytes(byte[] buffer) throws IOException
   {
	   // Plain socket
      if(useSocket)
      {
	      if (output == null)
	    	  throw new IOException("Connection not open");
	      output.write(buffer);
	      output.flush();
      }
      else if(useSslClient)
      {
	      if (nioClient == null)
	    	  throw new IOException("Connection not open");
	      nioClient.send(ByteBuffer.wrap(buffer));
      }
      else
      {
    	  ioSession.write(org.apache.mina.common.ByteBuffer.wrap(buffer));
      }
   }

   /**
    * Sends text into the conference with that conversation id; when none exists, a new Conference
    * is built from the server name, conversation id, message and conference list.
    */
   @Override public void onServerMessage(String contact, String nickName, String server, String conversationId, String message) throws ServerException
   {
      Conference conference = Conference.findConference(conferences, conversationId);

      if (conference != null)
      {
         conference.sendMessage(message);
      }
      else
      {
         conference = new Conference(this, server, conversationId, message, conferences);
      }
   }

   /**
    * Forwards the information text to the matching conference; unknown conversation ids are
    * ignored.
    */
   @Override public void onRosterUpdate(String contact, String fullName, String[] group, String conversationId, String information) throws ServerException
   {
      Conference conference = Conference.findConference(conferences, conversationId);

      if (conference != null)
      {
         conference.sendMessage(information);
      }

      return;
   }

   /**
    * Reader loop for the plain socket. Each record starts with four bytes: "HTTP" marks a reply to
    * a request, anything else is a little-endian event id.
    */
   public void run()
   {
      try
      {
         byte[] tag = new byte[4];

         while (true)
         {
            // Read 4 bytes and special-case HTTP responses
            input.readFully(tag);
            if (tag[0] == 'H' && tag[1] == 'T' && tag[2] == 'T' && tag[3] == 'P')
               readHttpResponse();
            else
            {
               // Bytes {108, 0, 0, 0} give event id 108.
               int eventId = (tag[3] << 24) | (tag[2] << 16) | (tag[1] << 8) | tag[0];

               dispatchEvent(eventId);
            }
         }
      }
      catch (SocketException ex)
      {
         // A socket error is logged only while online; after a logout the flag is already false
         // and the closing error passes silently.
         if (online)
         {
            ProxyLog.logException(1, ex);
            online = false;
         }
      }
      catch (Throwable t)
      {
         ProxyLog.logException(1, t);
      }

      // Reached after any error; the loop itself never ends otherwise, and the session is always
      // removed from the service.
      GroupWiseService.getInstance().removeSession(accountJid, this);
   }

   /**
    * Reads a length-prefixed UTF-8 string: a little-endian int length, then that many bytes. A
    * negative length is a protocol error.
    */
   private String readString() throws IOException
   {
      String value;
      int length = GroupWiseService.readLittleEndianInt(input);
      byte[] bytea;

      if (length < 0)
         throw new IOException("NMERR_PROTOCOL");

      bytea = readBytes(input, length);

      // Decrement length to skip trailing zero byte
      if (length > 0 && bytea[length - 1] == 0)
         length--;

      // A trailing zero byte is left out: 6 bytes "alice\0" give "alice", and a zero length gives
      // "".
      value = new String(bytea, 0, length, "UTF-8");

      return value;
   }

   /**
    * Reads exactly length bytes in chunks of at most 8192; e.g. 20000 bytes are read as 8192, 8192
    * and 3616. readFully throws EOFException if the stream ends early.
    */
   private static byte[] readBytes(DataInputStream in, int length) throws IOException
   {
      byte[] chunk = new byte[Math.min(length, 8192)];
      ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
      int remaining = length;

      while (remaining > 0)
      {
         int count = Math.min(remaining, chunk.length);
         in.readFully(chunk, 0, count);
         out.write(chunk, 0, count);
         remaining -= count;
      }

      return out.toByteArray();
   }

   private static String readLine(InputStream in) throws IOException
   {
      String input = readRawLine(in);

      return input.trim();
   }

   /**
    * Reads one line a byte at a time: '\r' is skipped, '\n' or end of stream ends it, and each
    * byte becomes one char, so only single-byte text survives unchanged.
    */
   private static String readRawLine(InputStream in) throws IOException
   {
      StringBuffer buffer = new StringBuffer(80);
      boolean eol = false;

      while (!eol)
      {
         int ch = in.read();

         switch (ch)
         {
            case -1:
            case '\n':
               eol = true;
               break;
            case '\r':
               break;
            default:
               buffer.append((char)ch);
        }
      }

      return buffer.toString();
   }

   /**
    * Decodes the fields of one event from the plain socket and calls its handler. Every event
    * starts with a user id string; each case then reads further fields in the order its handler
    * indexes them.
    */
   private void dispatchEvent(int eventId) throws IOException, ServerException
   {
      // Ids outside 101 to 133 end the reader loop with a protocol error; an id inside the range
      // with no case below gets no handler.
      if (eventId < 101 || eventId > 133)
         throw new IOException("NMERR_PROTOCOL");

      ProxyLog.logAtLevel(4, "Received event: " + eventId);

      Vector fields = new Vector();

      // All asynchronous events start with a UserID field
      fields.add(readString());

      switch (eventId)
      {
         // Status events read an unsigned little-endian short status and a status text, so
         // handleStatusUpdate sees three fields and no capability field.
         case 103:
            fields.add(new Integer(GroupWiseService.readLittleEndianUnsignedShort(input)));
            fields.add(readString());
            handleStatusUpdate(fields);
            break;

         case 105:
            fields.add(readString());
            handleIgnoredEvent(fields);
            break;

         case 106:
            fields.add(readString());
            fields.add(new Integer(GroupWiseService.readLittleEndianInt(input)));
            handleInviteResponse(fields, true);
            break;

         case 107:
            fields.add(readString());
            fields.add(new Integer(GroupWiseService.readLittleEndianInt(input)));
            handleParticipantLeft(fields);
            break;
            
         case 108:
            fields.add(readString());
            fields.add(new Integer(GroupWiseService.readLittleEndianInt(input)));
            fields.add(readString());
            handleMessageEvent(fields, false);
            break;

         case 112:
            fields.add(readString());
            handleTypingEvent(fields, true);
            break;
            
         case 113:
            fields.add(readString());
            handleTypingEvent(fields, false);
            break;
            
         // Both error events read no further fields and end the session through handleEventError.
         case 114:
         case 115:
            handleEventError(fields, eventId);
            break;
            
         case 117:
            fields.add(readString());
            fields.add(readString());
            handleInviteEvent(fields);
            break;
            
         case 118:
            fields.add(readString());
            handleInviteNotify(fields);
            break;
            
         case 119:
            fields.add(readString());
            handleInviteResponse(fields, false);
            break;
            
         case 121:
            fields.add(readString());
            fields.add(new Integer(GroupWiseService.readLittleEndianInt(input)));
            fields.add(readString());
            handleMessageEvent(fields, true);
            break;
      }
   }

   /**
    * Reports the error to the client only when this object is still the service's session for the
    * account and online: 114 becomes connection error 104 and 115 becomes 303. The connection is
    * always marked offline, and an open plain socket is closed.
    */
   private void handleEventError(Vector values, int eventId) throws IOException, ServerException
   {
      GroupwiseImConnection connection = (GroupwiseImConnection)
         GroupWiseService.getInstance().getSession(accountJid);

      if (connection == this && online)
      {
         switch (eventId)
         {
         case 114:
            session.sendConnectionError(104, null);
            break;
         case 115:
        	session.sendConnectionError(303, null);
            break;
         }

         GroupWiseService.getInstance().removeSession(accountJid, this);
      }

      online = false;

      if (socket == null)
      {
         return;
      }

      try
      {
         output.close();
         input.close();
         socket.close();
         socket = null;
         output = null;
      }
      catch (IOException ex)
      {
         ProxyLog.logException(1, ex);
         throw new ServerException(ex.getMessage());
      }
   }

   private void handleInviteEvent(Vector values) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String objectId = values.elementAt(1).toString();
      String inviteMsg = values.elementAt(2).toString();
      // A new conference is bound to the server's object id before anyone is told about it, so
      // later events for that id find it.
      Conference conference = new Conference(this);

      conference.setConversationId(objectId);
      ((Vector) conferences).add(conference);

      String[] userIds = new String[1];
      String[] dns = new String[1];

      DirectoryEntry directoryEntry = getFirstContact(userId);

      if (directoryEntry != null)
      {
         userIds[0] = directoryEntry.getAddress();
         dns[0] = directoryEntry.getUserDetails().getBestName();
         session.sendConferenceInvite(userIds, dns, conference.getContext().getId(), directoryEntry.getAddress(), directoryEntry.getUserDetails().getBestName(), inviteMsg);
      }
      else
      {
         // An unknown inviter is looked up first; the tag "PENDING_CONF_INVITE: " plus the
         // message, e.g. "PENDING_CONF_INVITE: hi", lets handleResponseResults send the invite
         // once details arrive.
         getDetails(userId, objectId, "PENDING_CONF_INVITE: " + inviteMsg);
      }
   }

   /**
    * Tells the client that someone was invited into a known conference; an unknown user is looked
    * up first and finished in handleResponseResults.
    */
   private void handleInviteNotify(Vector values) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String conversationId = values.elementAt(1).toString();
      Conference conference = Conference.findConference(conferences, conversationId);
      DirectoryEntry directoryEntry = getFirstContact(userId);

      if (directoryEntry == null)
      {
         getDetails(userId, conversationId, "PENDING_CONF_INVITE_NOTIFY");
         return;
      }

      if (conference != null && directoryEntry != null && !conference.isInvited(directoryEntry))
      {
         session.sendInviteNotify(conference.getContext().getId(), "", "", directoryEntry.getAddress(), directoryEntry.getName());
      }
   }

   /**
    * Handles a conference accept or decline. Accepts carry a reason code at index 2, which must
    * parse as an int. Unknown users are looked up with a tag that handleResponseResults completes
    * later.
    */
   private void handleInviteResponse(Vector values, boolean accepted) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String objectId = values.elementAt(1).toString();
      Conference conference = Conference.findConference(conferences, objectId);
      DirectoryEntry directoryEntry = getFirstContact(userId);

      // Validate the reason code
      if (accepted)
         Integer.parseInt(values.elementAt(2).toString());

      if (conference != null)
      {
         if (accepted)
         {
            if (directoryEntry == null)
            {
               getDetails(userId, objectId, "PENDING_CONF_ACCEPT");
            }
            else
            {
               conference.addParticipant(directoryEntry);
               session.sendJoinResult(0, null, conference.getContext().getId(), directoryEntry.getAddress(), directoryEntry.getName());
            }
         }
         else
         {
            if (directoryEntry == null)
            {
               getDetails(userId, objectId, "PENDING_CONF_REJECT");
            }
            else
            {
               // removeInvited returns how many invitees remain; the conference is dropped once it
               // has no participants and no invitees, and the client gets join result 100.
               int invited = conference.removeInvited(directoryEntry);

               if (conference.getParticipantCount() == 0 && invited == 0)
                  conferences.remove(conference);
               session.sendJoinResult(100, null, conference.getContext().getId(), directoryEntry.getAddress(), directoryEntry.getName());
            }
         }
      }
   }

   /**
    * Reply to createfolder. On success the folders in the reply are parsed, the first one is
    * dropped, the rest are appended, and the client gets the new etag, display name and object id.
    */
   private void handleCreateFolderResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
       NmAttribute attr = NmAttribute.findByName("NM_A_SZ_OBJECT_ID", responseItems);
       NmAttribute dispAttr = NmAttribute.findByName("NM_A_SZ_DISPLAY_NAME", requestItems);

       if (result == 0 && attr != null)
       {
          Vector contactList = Folder.parseFolders((AbstractCollection)NmAttribute.findByName("NM_A_FA_CONTACT_LIST", responseItems).getValue());
          contactList.remove(0);
          folders.addAll(contactList);

          session.sendCreateGroupResult(0, null, computeEtag(folders.toArray(new GroupRecord[0])), dispAttr.getStringValue(), attr.getStringValue());
       }
       else
       {
          // Failure codes map 53542 to 122 and 53548 to 123; any other code becomes 100.
          int error = 100;

          switch (result)
          {
             case 53542:
            	error = 122;
               break;
            case 53548:
            	error = 123;
               break;
          }
          session.sendCreateGroupResult(error, null, null, dispAttr.getStringValue(), "");
      }
   }

   /**
    * Reply to updateitem, which serves both renames. Contact renames are recognized by CONTACT_ID
    * and CONTACT_NEWNAME in the request, folder renames by GROUP and GROUP_NEWNAME; a request with
    * neither pair is ignored.
    */
   private void handleUpdateItemResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
	   // RenameContact
	    NmAttribute newName = NmAttribute.findByName("CONTACT_NEWNAME", requestItems);
	    NmAttribute buddy = NmAttribute.findByName("CONTACT_ID", requestItems);

	    if (buddy != null && newName != null)
	    {
		      if (result == 0)
		      {
	              session.sendRenameContactResult(0, null, buddy.getStringValue(), newName.getStringValue(), null);
		      }
		      else
		      {
	              session.sendRenameContactResult(100, null, buddy.getStringValue(), newName.getStringValue(), null);
		     }
		     return;
		  }

	    // RenameGroup
	    NmAttribute group = NmAttribute.findByName("GROUP", requestItems);
	    NmAttribute groupNewName = NmAttribute.findByName("GROUP_NEWNAME", requestItems);

	    if (group != null && groupNewName != null)
	    {
	       Folder folder = (Folder)group.getValue();

	       if (result == 0)
	       {
	          // The result is built before the stored folder takes its new name, so the etag is
	          // computed from the folders as they stood before the rename.
	          session.sendRenameGroupResult(0, null, computeEtag(folders.toArray(new GroupRecord[0])), folder.getLabel(), "", groupNewName.getStringValue());
	          folder.setName((String)groupNewName.getValue());
	       }
	       else
	       {
	          session.sendRenameGroupResult(100, null, null, folder.getLabel(), "", groupNewName.getStringValue());
	      }
	       return;
	    }
   }

   /**
    * Reply to movecontact. On success the entry takes the sequence number from the category 5
    * contact in the reply and the new parent id, is moved from the old folder to the new one, and
    * the client gets both parent ids.
    */
   private void handleMoveContactResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      NmAttribute oldParent = NmAttribute.findByName("OLD_PARENT_ID", requestItems);
      DirectoryEntry directoryEntry = (DirectoryEntry)NmAttribute.findByName("MOVE_CONTACT", requestItems).getValue();

      if (directoryEntry != null)
      {
         if (result == 0)
         {
            NmAttribute parent = NmAttribute.findByName("NM_A_SZ_PARENT_ID", requestItems);
            AbstractCollection contactList = (AbstractCollection)NmAttribute.findByName("NM_A_FA_CONTACT_LIST", responseItems).getValue();
            AbstractCollection contacts = NmAttribute.filterByName("NM_A_FA_CONTACT", contactList);
            for (Iterator i = contacts.iterator(); i.hasNext(); )
            {
               NmAttribute attribute = (NmAttribute)i.next();

               if (attribute.getCategory()==5)
               {
                  NmAttribute seqNumber = NmAttribute.findByName("NM_A_SZ_SEQUENCE_NUMBER", (AbstractCollection)attribute.getValue());

                  if (seqNumber != null)
                     directoryEntry.setSequenceNumber(Integer.parseInt(seqNumber.getStringValue()));
               }
            }

            directoryEntry.setParentId(parent.getStringValue());

            Folder folder = Folder.findById(folders, oldParent.getStringValue());
            if (folder!=null)
               folder.removeContact(directoryEntry);
            folder = Folder.findById(folders, parent.getStringValue());
            if (folder!=null)
               folder.addContact(directoryEntry);

            session.sendMoveContactResult(0, null, "", directoryEntry.getAddress(), (String)oldParent.getValue(), (String)parent.getValue(), "", "");
         }
         else
         {
            session.sendMoveContactResult(100, null, "", directoryEntry.getAddress(), (String)oldParent.getValue(), "", "", "");
         }
      }
   }

   /**
    * Reply to getstatus for one DN. The capability value is tested on bit 1: "3" counts as capable
    * and "2" does not. Status and text are stored on the contact and pushed to the client as
    * presence.
    */
   private void handleGetStatusResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      NmAttribute dn = NmAttribute.findByName("NM_A_SZ_DN", requestItems);
      NmAttribute status = NmAttribute.findByName("NM_A_SZ_STATUS", responseItems);
      NmAttribute statusText = NmAttribute.findByName("NM_A_SZ_STATUS_TEXT", responseItems);
      NmAttribute capabilities = NmAttribute.findByName("NM_A_UD_CAPABILITIES", responseItems);
      boolean isCapable = false;

      // Set mobile status capability
      if(capabilities != null)
      {
    	  int cap = Integer.parseInt(capabilities.getStringValue());
    	  if((cap & 1) == 1)
    	  {
    		  isCapable = true;
    	  }
      }

      if (dn != null && status != null)
      {
         DirectoryEntry directoryEntry = getFirstContact(dn.getStringValue());

         if (directoryEntry != null)
         {
            ContactInfo userInfo = directoryEntry.getUserDetails();

            if (userInfo != null)
            {
               userInfo.setStatus(Integer.parseInt((String)status.getValue()));
               if (statusText != null)
                  userInfo.setMessageBody((String)statusText.getValue());
               else
                  userInfo.setMessageBody("");
               userInfo.setCapable(isCapable);
               session.sendPresence(directoryEntry.getAddress(), userInfo.isStatusActive(), userInfo.isCapable(), userInfo.getLevel(), userInfo.getMessageBody());
            }
         }
      }
   }

   /**
    * Handles a status event. The capability field at index 3 is present only when the decoder
    * supplied it, and the result is passed on without being stored on the contact.
    */
   private void handleStatusUpdate(Vector values) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String status = values.elementAt(1).toString();
      String statusText = values.elementAt(2).toString();
      boolean isCapable = false;

      // The capabilities field (index 3) is optional
      if(values.size() > 3)
      {
    	  int cap = Integer.parseInt(values.elementAt(3).toString());
    	  if((cap & 1) == 1)
    	  {
    		  isCapable = true;
    	  }
      }

      int statusNum = Integer.parseInt(status);
      ContactInfo userInfo = null;

      DirectoryEntry directoryEntry = getFirstContact(userId);

      if (directoryEntry != null)
      {
         userInfo = directoryEntry.getUserDetails();

         if (userInfo != null)
         {
            userInfo.setStatus(statusNum);
            userInfo.setMessageBody(statusText);

            session.sendPresence(directoryEntry.getAddress(), userInfo.isStatusActive(), isCapable, userInfo.getLevel(), userInfo.getMessageBody());
         }
      }
   }

   /**
    * Turns a message event into a client message. Plain messages (event 108) are read as RTF and
    * reduced to text; encrypted ones (event 121) pass through unchanged and are sent without a
    * sender address. The conference is then found or created, and unknown senders are looked up
    * first.
    */
   private void handleMessageEvent(Vector values, boolean encrypted) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String objectId = values.elementAt(1).toString();
      Integer.parseInt(values.elementAt(2).toString());
      String message = values.elementAt(3).toString();
      String text = message;
      
      if (!encrypted)
      {
    	  boolean rftError = false;

    	  if(!useJavaRtf)
    	  {
    	      GWRTFParser parser;
		      try
		      {
		         parser = new GWRTFParser(new ByteArrayInputStream(message.getBytes()));
		         parser.parse();
		         text = parser.getText().trim();
		         // When the parser yields no text and the message does not start with "{\rtf", the
		         // raw trimmed message is used, so "hello" passes through as "hello".
		         if (text.length() == 0 && !message.startsWith("{\\rtf"))
		        	 text = message.trim();
		      }
		      catch (ParseException2 jcce)
		      {
		         ProxyLog.logAtLevel(2, jcce.getMessage());
		         rftError = true;
		      }
    	  }

    	  // Swing's RTFEditorKit is used when configured or when GWRTFParser threw; a
    	  // BadLocationException becomes a ServerException.
    	  if(useJavaRtf || rftError)
    	  {
    		  // Fall back to javax.swing.RTFEditorKit
    	      RTFEditorKit rtfEditorKit = new RTFEditorKit();
		      Document doc = rtfEditorKit.createDefaultDocument();
		      
		      try
		      {
				  rtfEditorKit.read(new ByteArrayInputStream(message.getBytes()), doc, 0);
				  text = doc.getText(0, doc.getLength()).trim();
				  if (text.length() == 0 && !message.startsWith("{\\rtf"))
				 	 text = message.trim();	  	  
				  }
				  catch (BadLocationException e)
				  {
					  throw new ServerException(e.getMessage());
				  }
		      
    	  }
      }
      
      // Without a conference for the object id, the sender's tag, the context id of its last
      // conference, is tried before a new conference is created.
      Conference conference = Conference.findConference(conferences, objectId);
      DirectoryEntry from = getFirstContact(userId);

      if (conference == null)
      {

         if (from != null)
         {
            String invCtx = from.getTag();

            if (invCtx != null)
            {
               Conference invCtxConf = Conference.findConference(conferences, invCtx);

               if (invCtxConf != null)
               {
                  // A tagged conference is reused only when its single participant is this sender;
                  // it is then rebound to the new conversation id.
                  if (invCtxConf.getParticipantCount() == 1)
                  {
                     DirectoryEntry toPart = invCtxConf.findParticipant(from.getAddress());

                     if (toPart != null && toPart.getDn().equalsIgnoreCase(userId))
                     {
                        invCtxConf.setConversationId(objectId);
                        conference = invCtxConf;
                     }
                  }
               }
               else
               {
                  // A tag with no matching conference gives a new conference that keeps that
                  // context id and the new conversation id.
                  conference = new Conference(this);
                  conference.setConversationId(objectId);
                  conference.setContext(invCtx);
                  ((Vector) conferences).add(conference);
               }
            }
         }
      }

      if (conference == null)
      {
         conference = new Conference(this);
         conference.setConversationId(objectId);
         ((Vector) conferences).add(conference);
      }

      // An unknown sender's text travels in the getdetails tag after
      // "PROCESS_EVENT_RECEIVE_MESSAGE:" and is delivered by handleResponseResults.
      if (from == null)
      {
         getDetails(userId, objectId, "PROCESS_EVENT_RECEIVE_MESSAGE:" + text);
      }
      else
      {
         conference.addParticipant(from);
         // The sender's tag records this conference's context id, which the tag lookup above uses
         // for the sender's next message.
         from.setTag(conference.getContext().getId());

         ContactInfo userInfo = from.getUserDetails();

         if (userInfo != null)
         {
        	session.sendMessage(encrypted?null:from.getAddress(), userInfo.getDisplayName(), buddyListInfo.getDisplayName(), conference.getContext().getId(), text);
         }
      }
   }

   /**
    * Reports a known participant leaving a known conference; removeParticipant returns the
    * remaining count, and the conference is dropped when that and the invitee count are both zero.
    */
   private void handleParticipantLeft(Vector values) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String objectId = values.elementAt(1).toString();
      Integer.parseInt(values.elementAt(2).toString());

      DirectoryEntry directoryEntry = getFirstContact(userId);
      Conference conference = Conference.findConference(conferences, objectId);

      if (conference != null && directoryEntry != null)
      {
         session.sendParticipantLeft(conference.getContext().getId(), directoryEntry.getAddress());

         if (conference.removeParticipant(directoryEntry) == 0 && conference.getInvitedCount() == 0)
            conferences.remove(conference);
      }
   }

   /**
    * Reads the first two fields and sends nothing.
    */
   private void handleIgnoredEvent(Vector fields) throws IOException, ServerException
   {
      fields.elementAt(0).toString();
      fields.elementAt(1).toString();
   }

   /**
    * Passes a typing notice to the client only when both the user and the conference are known.
    */
   private void handleTypingEvent(Vector values, boolean typing) throws IOException, ServerException
   {
      String userId = values.elementAt(0).toString();
      String objectId = values.elementAt(1).toString();

      DirectoryEntry directoryEntry = getFirstContact(userId);
      Conference conference = Conference.findConference(conferences, objectId);

      if (directoryEntry != null && conference != null)
      {
         session.sendTyping(directoryEntry.getAddress(), typing, conference.getContext().getId());
      }
   }

   /**
    * Reply to login. On success it builds the account details, folders and contact index, reads
    * the block settings, sends the buddy list with initial presence, and announces the account as
    * available. On failure it maps the result code and marks the connection offline.
    */
   private void handleLoginResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      if (result == 0)
      {
         buddyListInfo = new ContactInfo(responseItems);
         NmAttribute cl = NmAttribute.findByName("NM_A_FA_CONTACT_LIST", responseItems);

         if (cl != null)
         {
            // Folders are parsed first so findFolderFor can file each contact under its parent, or
            // the root folder, before it is indexed.
            folders = Folder.parseFolders((AbstractCollection)cl.getValue());

            for (Iterator i = NmAttribute.filterByName("NM_A_FA_CONTACT", (AbstractCollection)cl.getValue()).iterator(); i.hasNext();)
            {
               NmAttribute attr = (NmAttribute)i.next();
               DirectoryEntry directoryEntry = new DirectoryEntry((Vector)attr.getValue());

               findFolderFor(directoryEntry);
               addContact(directoryEntry);
            }
         }
         else
         {
            // Without a contact list in the reply, a single default Folder stands in as the folder
            // list.
            folders = new Vector<NMFolder>();
            ((Vector) folders).add(new Folder());
         }

         // The account is flagged when nnmLockedAttrList is the string "nnmBlocking" or is a type
         // 12 or 9 list containing it.
         NmAttribute blockingIndicatorAttr = NmAttribute.findByName("nnmLockedAttrList", responseItems);
         if (blockingIndicatorAttr != null)
            if (blockingIndicatorAttr.getType()==10 && blockingIndicatorAttr.getStringValue().equals("nnmBlocking"))
               buddyListInfo.setFlagged(true);
            else if (blockingIndicatorAttr.getType()==12 || blockingIndicatorAttr.getType()==9)
            {
               for (Iterator i = ((AbstractCollection)blockingIndicatorAttr.getValue()).iterator(); i.hasNext(); )
                  if (((NmAttribute)i.next()).getStringValue().equals("nnmBlocking"))
                  {
                     buddyListInfo.setFlagged(true);
                     break;
                  }
            }
         // Any non-zero nnmBlocking value, single or in a list, marks the account locked.
         blockingIndicatorAttr = NmAttribute.findByName("nnmBlocking", responseItems);
         if (blockingIndicatorAttr!=null)
         {
            if (blockingIndicatorAttr.getType()==10)
            {
               if (Integer.parseInt(blockingIndicatorAttr.getStringValue()) != 0)
                  buddyListInfo.setLocked(true);
            }
            else if (blockingIndicatorAttr.getType()==12 || blockingIndicatorAttr.getType()==9)
            {
               for (Iterator i = ((AbstractCollection)blockingIndicatorAttr.getValue()).iterator(); i.hasNext(); )
                  if (Integer.parseInt(((NmAttribute)i.next()).getStringValue()) != 0)
                     buddyListInfo.setLocked(true);
            }
         }
         // Blocked DNs go into denyList lowercased, and any known contact among them is marked
         // selected.
         blockingIndicatorAttr = NmAttribute.findByName("nnmBlockingDenyList", responseItems);
         if (blockingIndicatorAttr!=null)
         {
            if (blockingIndicatorAttr.getType()==12)
            {
               for (Iterator i = ((AbstractCollection)blockingIndicatorAttr.getValue()).iterator(); i.hasNext(); )
               {
                  NmAttribute nmField = (NmAttribute)i.next();
                  denyList.add(nmField.getStringValue().toLowerCase());
                  DirectoryEntry directoryEntry = getFirstContact(nmField.getStringValue());
                  if (directoryEntry != null)
                     directoryEntry.setSelected(true);
               }
            }
            else if (blockingIndicatorAttr.getType()==13)
            {
               denyList.add(blockingIndicatorAttr.getStringValue().toLowerCase());
               DirectoryEntry directoryEntry = getFirstContact(blockingIndicatorAttr.getStringValue());
               if (directoryEntry != null)
                  directoryEntry.setSelected(true);
            }
         }

         String userId = buddyListInfo.getBestName();
         GroupRecord[] groups;
         // The total encoded size of the folders is computed only for the log message when the
         // buddy list is too big.
         int groupsTotalSize = 0;
         groups = (GroupRecord[])folders.toArray(new Folder[0]);
         for (int i=0; i<groups.length; i++){
            groupsTotalSize += groups[i].encodedSize();
         }

         // One presence record per indexed name, built from the first entry under that name.
         Vector presence = new Vector();
         for (Enumeration e = contactsByName.keys(); e.hasMoreElements(); )
         {
            String name = (String)e.nextElement();

            DirectoryEntry directoryEntry = getFirstContact(name);

            if (directoryEntry != null)
            {
               ContactInfo ci = directoryEntry.getUserDetails();

               if (ci != null)
               {
                  ContactPresence cp = new ContactPresence();

                  cp.setContactId(directoryEntry.getAddress());
                  cp.setAvailable(ci.isStatusActive());
                  cp.setAuthorized(ci.isCapable());
                  cp.setPriority(ci.getLevel());
                  cp.setStatusText(ci.getMessageBody());

                  presence.add(cp);
               }
            }
         }
         // An empty best name falls back to the login user id. A list over the size limit gives
         // login result 120 and a logout through onAuthResult; otherwise initial presence is sent
         // as available at level 1.
         try
         {
            session.sendBuddyList(0, null, userId.length() == 0 ? this.userId : userId, null, computeEtag(groups), groups, presence);
         }
         catch (PacketTooBigException ex)
         {
            ProxyLog.logAtLevel(4, "BuddyList size limit exceeded: " + groupsTotalSize + " bytes; MaxLimit is set to:" + ConnectionManager.maxBuddyListSize + " bytes" );
            session.sendLoginResult(120, null, userId.length() == 0 ? this.userId : userId, null);
            onAuthResult("");
            return;
         }

         // Announce initial presence
         onPresenceSent(true, 1, null);
      }
      else
      {
         // Codes 44566, 53516, 53521, 53529 and 53577 give login result 102, 53520 gives 101, and
         // any other code gives 100 with the code in hex.
         switch (result)
         {
            case 44566:
            case 53516:
            case 53521:
            case 53529:
            case 53577:
               session.sendLoginResult(102, null, this.userId, null);
               break;
            case 53520:
               session.sendLoginResult(101, null, this.userId, null);
               break;
            default:
               session.sendLoginResult(100, "Unknown error: " + Integer.toHexString(result), this.userId, null);
               break;
         }
         online = false;
      }
   }

   /**
    * Reply to createcontact. On success the reply's contact list is searched for the new contact,
    * which is then filed, indexed, reported, marked blocked if listed, and followed by a getstatus
    * request.
    */
   private void handleCreateContactResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      NmAttribute parent = NmAttribute.findByName("NM_A_SZ_PARENT_ID", requestItems);
      NmAttribute contact = NmAttribute.findByName("CONTACT_ID", requestItems);

      if (result == 0)
      {
         NmAttribute results = NmAttribute.findByName("NM_A_FA_RESULTS", responseItems);

         if (results != null)
         {
            NmAttribute contactList = NmAttribute.findByName("NM_A_FA_CONTACT_LIST", (AbstractCollection)results.getValue());

            if (contactList != null)
            {
               NmAttribute details = NmAttribute.findByName("NM_A_FA_USER_DETAILS", (AbstractCollection)results.getValue());
               ContactInfo userInfo = null;

               if (details != null)
                  userInfo = new ContactInfo((AbstractCollection)details.getValue());

               NmAttribute objectId = NmAttribute.findByName("NM_A_SZ_OBJECT_ID", (AbstractCollection)results.getValue());
               NmAttribute userId = NmAttribute.findByName("NM_A_SZ_DN", (AbstractCollection)results.getValue());

               for (Iterator i = NmAttribute.filterByName("NM_A_FA_CONTACT", (AbstractCollection)contactList.getValue()).iterator(); i.hasNext(); )
               {
                  NmAttribute attr = (NmAttribute)i.next();
                  NmAttribute testUserId = NmAttribute.findByName("NM_A_SZ_DN", (AbstractCollection)attr.getValue());
                  NmAttribute testObjectId = NmAttribute.findByName("NM_A_SZ_OBJECT_ID", (AbstractCollection)attr.getValue());

                  if (testUserId != null && userId != null && testObjectId != null && objectId != null)
                  {
                     // A contact matches when its DN equals the result DN ignoring case, or when
                     // its object id equals the result object id; all four values must be present.
                     if (testUserId.getStringValue().equalsIgnoreCase(userId.getStringValue()) || testObjectId.getStringValue().equals(objectId.getStringValue()))
                     {
                        DirectoryEntry directoryEntry = new DirectoryEntry((Vector)attr.getValue());

                        directoryEntry.setUserDetails(userInfo);
                        Folder folder = findFolderFor(directoryEntry);

                        addContact(directoryEntry);
                        session.sendAddContactResult(0, null, "", directoryEntry.getName(), directoryEntry.getAddress(), contact.getStringValue(), folder.getLabel(), folder.getName(), 0);

                        // The stored DN is compared as is against denyList.
                        if (denyList.contains(directoryEntry.getDn()))
                        {
                           directoryEntry.setSelected(true);
                           session.sendBlockResult(0, null, "", directoryEntry.getAddress(), true);
                        }

                        // The getstatus reply is handled by handleGetStatusResponse, which pushes
                        // the new contact's presence to the client.
                        Vector params = new Vector();

                        params.add(new NmAttribute("NM_A_SZ_DN", 13, directoryEntry.getDn()));
                        sendRequest(new PendingRequest("getstatus", params));
                     }
                  }
               }
            }
         }
      }
      else if (parent != null && contact != null)
      {
         // Failure codes map 44566 and 53517 to 112, 53543 to 111, 53544 to 113 and 53545 to 120;
         // any other code becomes 100, and failures are reported only when the request had a
         // parent and a contact id.
         int errorCode = 100;

         switch (result)
         {
            case 44566:
            case 53517:
               errorCode = 112;
               break;
            case 53543:
               errorCode = 111;
               break;
            case 53544:
               errorCode = 113;
               break;
            case 53545:
               errorCode = 120;
               break;
         }
         session.sendAddContactResult(errorCode, null, "", "", contact.getStringValue(), contact.getStringValue(), parent.getStringValue(), "", 0);
      }
   }

   /**
    * Reply to createconf. The conversation id in the reply is bound to the conference named by the
    * request's DEVICE_CONTEXT, then participants and queued work are added.
    */
   private void handleGroupCreated(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      NmAttribute field = NmAttribute.findByName("NM_A_FA_CONVERSATION", responseItems);

      if (field != null)
      {
         NmAttribute objectId = NmAttribute.findByName("NM_A_SZ_OBJECT_ID", (AbstractCollection)field.getValue());
         NmAttribute context = NmAttribute.findByName("DEVICE_CONTEXT", requestItems);

         if (context != null && objectId != null)
         {
            String contextId = (String)context.getValue();
            String conversationId = (String)objectId.getValue();
            Conference conference = Conference.findConference(conferences, contextId);

            if (conference != null)
            {
               conference.setConversationId(conversationId);

               // Every DN in the request except the account's own becomes a participant, when it
               // is a known contact.
               for (Iterator i = NmAttribute.filterByName("NM_A_SZ_DN", requestItems).iterator(); i.hasNext();)
               {
                  field = (NmAttribute)i.next();
                  String dn = (String)field.getValue();
                  if (!dn.equalsIgnoreCase(buddyListInfo.getDn()))
                  {
                     DirectoryEntry directoryEntry = getFirstContact(dn);
                     if (directoryEntry != null)
                        conference.addParticipant(directoryEntry);
                  }
               }
               // The flushes run only after the conversation id and participants are in place.
               conference.flushPendingMessages();
               conference.flushInvites(requestItems);
            }
         }
      }
   }

   /**
    * Reply to joinconf. Participants are taken from NM_A_FA_CONTACT_LIST, or else from the
    * conversation's NM_A_FA_PARTICIPANTS, and each known one is added to the conference.
    */
   private void handleJoinConfResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      AbstractCollection contactList = null;
      NmAttribute field; 
      field = NmAttribute.findByName("NM_A_FA_CONTACT_LIST", responseItems);
      if (field==null)
      {
         field = NmAttribute.findByName("NM_A_FA_CONVERSATION", responseItems);						
         if (field != null)
            field = NmAttribute.findByName("NM_A_FA_PARTICIPANTS", (AbstractCollection)field.getValue());
      }
      if (field != null)
         contactList = (AbstractCollection) field.getValue();
      // The conversation id is read back from the joinconf request.
      String conversationId = NmAttribute.findByName("NM_A_SZ_OBJECT_ID", (AbstractCollection)NmAttribute.findByName("NM_A_FA_CONVERSATION", requestItems).getValue()).getStringValue();
      Conference conference = Conference.findConference(conferences, conversationId);

      if (contactList != null && conference != null)
      {
         AbstractCollection dns = NmAttribute.filterByName("NM_A_SZ_DN", contactList);

         // Participants arrive either as plain NM_A_SZ_DN entries or, below, as
         // NM_A_FA_PARTICIPANT groups that each hold one DN.
         if (dns != null && dns.size() > 0)
         {
            for (Iterator i = dns.iterator(); i.hasNext(); )
            {
               field = (NmAttribute)i.next();
               String userId = field.getStringValue();
               if (!userId.equalsIgnoreCase(buddyListInfo.getDn()))
               {
		            DirectoryEntry directoryEntry = getFirstContact(userId);
		            if (directoryEntry == null)
		            {
		               getDetails(userId, conversationId, "PROCESS_JOIN_CONF_RESPONSE");
		            }
		            else
		            {
		               // addParticipant returns true only for a new participant, so the client
		               // hears each join once; unknown DNs are looked up first.
		               if (conference.addParticipant(directoryEntry))
		                  session.sendJoinResult(0, null, conference.getContext().getId(), directoryEntry.getAddress(), directoryEntry.getName());
		            }
        	   }
            }
         }
         else
         {
            dns = NmAttribute.filterByName("NM_A_FA_PARTICIPANT", contactList);
            if (dns != null)
            {
               for (Iterator i = dns.iterator(); i.hasNext(); )
               {
                  field = (NmAttribute)i.next();
                  field = NmAttribute.findByName("NM_A_SZ_DN", (AbstractCollection)field.getValue());

                  if (field != null)
                  {
                     String userId = field.getStringValue();
                     if (!userId.equalsIgnoreCase(buddyListInfo.getDn()))
                     {
                        DirectoryEntry directoryEntry = getFirstContact(userId);
                        if (directoryEntry == null)
                        {
                           getDetails(userId, conversationId, "PROCESS_JOIN_CONF_RESPONSE");
                        }
                        else
                        {
                           if (conference.addParticipant(directoryEntry))
                              session.sendJoinResult(0, null, conference.getContext().getId(), directoryEntry.getAddress(), directoryEntry.getName());
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Reply to getdetails. Each result becomes a contact in the index, then the REQUEST_CONTEXT tag
    * picks the step left pending, e.g. sending an invite, a join, a reject or a held message, in
    * the conference named by REQUEST_GUID.
    */
   private void handleResponseResults(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      AbstractCollection resultList = NmAttribute.filterByName("NM_A_FA_RESULTS", responseItems);

      if (resultList != null)
      {
         for (Iterator i = resultList.iterator(); i.hasNext(); )
         {
            NmAttribute attr = (NmAttribute)i.next();
            ContactInfo userInfo = new ContactInfo((Vector)attr.getValue());
            DirectoryEntry dentry = new DirectoryEntry(userInfo);

            addContact(dentry);

            NmAttribute field = NmAttribute.findByName("REQUEST_CONTEXT", requestItems);

            if (field != null)
            {
               String conversationId = (String)NmAttribute.findByName("REQUEST_GUID", requestItems).getValue();
               Conference conference = Conference.findConference(conferences, conversationId);

               // A missing conference ends the loop, so results after it in the same reply are not
               // indexed.
               if (conference == null)
                  break;

               String value = (String)field.getValue();
               if (value.equals("PENDING_CONF_INVITE_NOTIFY"))
               {
                  session.sendInviteNotify(conference.getContext().getId(), "", "", dentry.getAddress(), dentry.getName());
               }
               else if (value.equals("PENDING_CONF_ACCEPT"))
               {
                  conference.addParticipant(dentry);
                  session.sendJoinResult(0, null, conference.getContext().getId(), dentry.getAddress(), dentry.getName());
               }
               else if (value.equals("PENDING_CONF_REJECT"))
               {
                  int invited = conference.removeInvited(dentry);

                  if (conference.getParticipantCount() == 0 && invited == 0)
                     conferences.remove(conference);
                  session.sendJoinResult(100, null, conference.getContext().getId(), dentry.getAddress(), dentry.getName());
               }
               else if (value.equals("PROCESS_JOIN_CONF_RESPONSE"))
               {
                  if (conference.addParticipant(dentry))
                     session.sendJoinResult(0, null, conference.getContext().getId(), dentry.getAddress(), dentry.getName());
               }
               else if (value.startsWith("PROCESS_EVENT_RECEIVE_MESSAGE:"))
               {
                  conference.addParticipant(dentry);
                  // The message text is what follows the tag, so
                  // "PROCESS_EVENT_RECEIVE_MESSAGE:hi" delivers "hi".
                  String msgBody = value.substring("PROCESS_EVENT_RECEIVE_MESSAGE:".length());

                  session.sendMessage(dentry.getAddress(), dentry.getName(), buddyListInfo.getDisplayName(), conference.getContext().getId(), msgBody);
               }
               else if (value.startsWith("PENDING_CONF_INVITE: "))
               {
                  String msgBody = value.substring("PENDING_CONF_INVITE: ".length());

                  session.sendConferenceInvite(new String[] {dentry.getAddress()}, new String[] {dentry.getUserDetails().getBestName()}, conference.getContext().getId(), dentry.getAddress(), dentry.getUserDetails().getBestName(), msgBody);
               }
            }
         }
      }
   }

   /**
    * Reply to deletecontact, for both deletions. A request with a parent id removed a contact and
    * is reported with its REMOVE_* entries; one without removed the folder named by GROUP.
    */
   private void handleDeleteContactResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      NmAttribute parent = NmAttribute.findByName("NM_A_SZ_PARENT_ID", requestItems);

      if (parent != null)
      {
         NmAttribute contact = NmAttribute.findByName("REMOVE_CONTACT", requestItems);
         NmAttribute groupId = NmAttribute.findByName("REMOVE_GROUPID", requestItems);
         NmAttribute groupName = NmAttribute.findByName("REMOVE_GROUPNAME", requestItems);
         DirectoryEntry directoryEntry = (DirectoryEntry)contact.getValue();

         if (directoryEntry != null)
         {
            if (result == 0)
            {
               session.sendRemoveContactResult(0, null, "", directoryEntry.getAddress(), (String)groupId.getValue(), (String)groupName.getValue());
               removeContact(directoryEntry);
            }
            else
            {
               session.sendRemoveContactResult(100, null, "", directoryEntry.getAddress(), (String)groupId.getValue(), (String)groupName.getValue());
            }
         }
      }
      else
      {
         // delete group
         Folder folder = (Folder)NmAttribute.findByName("GROUP", requestItems).getValue();

         // The folder leaves the local list before the result is checked, so it is gone locally
         // even when the server reports a failure.
         folders.remove(folder);
         if (result == 0)
         {
            session.sendRemoveGroupResult(0, null, computeEtag(folders.toArray(new GroupRecord[0])), folder.getLabel(), folder.getName());
         }
         else
         {
            session.sendRemoveGroupResult(100, null, null, folder.getLabel(), folder.getName());
         }
      }
   }

   /**
    * Reply to createblock or updateblocks. Category 5 in the request marks a block: the contact is
    * selected and added to denyList; any other category unblocks. The client gets the result with
    * the contact's address, or "" when unknown.
    */
   private void handleBlockResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
      NmAttribute item = NmAttribute.findByName("NM_A_SZ_BLOCKING_DENY_ITEM", requestItems);
      String userId = "";

      if (item == null)
         item = NmAttribute.findByName("nnmBlockingDenyList", requestItems);

      if (item != null)
      {
         DirectoryEntry directoryEntry = getFirstContact(item.getStringValue());
         if (directoryEntry != null)
         {
            userId = directoryEntry.getAddress();
            if (item.getCategory()==5)
            {
               directoryEntry.setSelected(true);
               denyList.add(directoryEntry.getDn());
            }
            else
            {
               directoryEntry.setSelected(false);
               denyList.remove(directoryEntry.getDn());
            }
         }
      }

      if (result == 0 && item!=null)
      {
         session.sendBlockResult(0, null, "", userId, item.getCategory()==5);
      }
      else
      {
         session.sendBlockResult(100, null, "", userId, item.getCategory()==5);
      }
   }
   
   private void handleSendMessageResponse(String requestName, AbstractCollection<NMField> requestItems, AbstractCollection<NMField> responseItems, int result) throws IOException, ServerException
   {
	   // Ignore
   }

   /**
    * Reads one HTTP-style reply from the plain socket: status line, headers up to a blank line,
    * then the binary field body.
    */
   private void readHttpResponse() throws IOException, ServerException
   {
      String statusLine = readLine(input);
      int statusIndex = statusLine.indexOf(' ');
      int statusCode = 200;
      String headerLine;
      Vector HttpHeaders = new Vector();

      // The text after the first space is parsed as the status code, so "HTTP/1.0 200" gives 200;
      // without a space 200 is assumed.
      if (statusIndex != -1)
         statusCode = Integer.parseInt(statusLine.substring(statusIndex + 1));

      headerLine = readLine(input);
      while (headerLine.length() > 0)
      {
         HttpHeader hh = new HttpHeader();

         hh.parseFromString(headerLine);
         HttpHeaders.add(hh);
         headerLine = readLine(input);
      }

      // Skip message body for these redirect responses
      if (statusCode == 301)
         return;

      // A 301 reply returns before this point, so it carries no field body and no pending request
      // is completed.
      Vector nmAttributes = NmAttribute.readFields(input, -1);

      handleResponse(nmAttributes);
   }

   /**
    * Matches a reply to its pending request by transaction id and calls the handler for the
    * request name. A reply without a result code, or with an unknown id, is a protocol error;
    * names with no branch, such as ping or setstatus, are dropped after removal.
    */
   private void handleResponse(Vector<NMField> values) throws IOException, ServerException
   {
      NmAttribute transactionIdAttr = NmAttribute.findByName("NM_A_SZ_TRANSACTION_ID", values);
      NmAttribute resultCodeAttr = NmAttribute.findByName("NM_A_SZ_RESULT_CODE", values);

      if (resultCodeAttr != null)
      {
         int resultCode = Integer.parseInt(resultCodeAttr.getStringValue());
         // An empty transaction id is read as 0.
         String txId = transactionIdAttr.getStringValue();
         if (txId.length() == 0)
            txId = "0";
         Integer transactionId = new Integer(txId);
         PendingRequest pendingRequest = (PendingRequest)pendingRequests.get(transactionId);

         if (pendingRequest == null)
            throw new IOException("NMERR_PROTOCOL");

         pendingRequests.remove(transactionId);

         String requestName = pendingRequest.getName();
         AbstractCollection requestItems = pendingRequest.getItems();

         ProxyLog.logAtLevel(100, accountJid + " received: "+ requestName + ":" + resultCode);
         
         for (Iterator i = values.iterator(); i.hasNext();)
            ProxyLog.logAtLevel(100, ((NmAttribute)i.next()).toString());
         if (requestName.equals("login"))
            handleLoginResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("createconf"))
            handleGroupCreated(requestName, requestItems, values, resultCode);
         else if (requestName.equals("joinconf"))
            handleJoinConfResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("getdetails"))
            handleResponseResults(requestName, requestItems, values, resultCode);
         else if (requestName.equals("createcontact"))
            handleCreateContactResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("getstatus"))
            handleGetStatusResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("movecontact"))
            handleMoveContactResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("updateitem"))
            handleUpdateItemResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("createfolder"))
            handleCreateFolderResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("deletecontact"))
            handleDeleteContactResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("sendmessage"))
        	handleSendMessageResponse(requestName, requestItems, values, resultCode);
         else if (requestName.equals("createblock") || requestName.equals("updateblocks"))
            handleBlockResponse(requestName, requestItems, values, resultCode);

         return;
      }
      throw new IOException("NMERR_PROTOCOL");
   }

   /**
    * Adds the entry to the folder whose label equals its parent id and returns that folder.
    * Without a match, the folder labelled "0" takes it, or null is returned when there is no such
    * folder.
    */
   private Folder findFolderFor(DirectoryEntry directoryEntry)
   {
      String parentId = directoryEntry.getParentId();
      Folder rootFolder = null;

      for (Iterator i = folders.iterator(); i.hasNext(); )
      {
         Folder folder = (Folder)i.next();

         String label = folder.getLabel();

         if (label.equals("0"))
            rootFolder = folder;

         if (label.equals(parentId))
         {
            folder.addContact(directoryEntry);
            return folder;
         }
      }

      ProxyLog.logAtLevel(1, "Cannot find folder: " + parentId);

      // Fall back to the root folder
      if (rootFolder!=null)
         rootFolder.addContact(directoryEntry); 
      return rootFolder;
   }

	public void packetSent(NioClient client,
			ByteBuffer buffer) {
	    // Ignore	
	}

	/**
	 * Entry point for decoded packets from NioClient and from MINA. Event packets carry fields
	 * already decoded and go to the same handlers as dispatchEvent; NamedChildren packets are
	 * replies for handleResponse. Every Throwable is logged here and not passed on.
	 */
	public void packetArrived(NioClient client,
			Object packet) {
		try
		{
			if(packet instanceof ConferenceEntry)
			{
			    ConferenceEntry entry = (ConferenceEntry)packet;
		         int eventId = entry.getId();
		         ProxyLog.logAtLevel(100, accountJid + " received event: " + eventId);

		         Vector fields = entry.getItems();
			      for (Iterator i = fields.iterator(); i.hasNext();)
			        	ProxyLog.logAtLevel(100, i.next().toString());

		         switch (eventId)
		         {
		            case 103:
		               handleStatusUpdate(fields);
		               break;

		            case 105:
		               handleIgnoredEvent(fields);
		               break;

		            case 106:
		               handleInviteResponse(fields, true);
		               break;

		            case 107:
		               handleParticipantLeft(fields);
		               break;
		               
		            case 108:
		               handleMessageEvent(fields, false);
		               break;
		               
		            case 112:
		               handleTypingEvent(fields, true);
		               break;

		            case 113:
		               handleTypingEvent(fields, false);
		               break;
		               
		            case 114:
		            case 115:
		               handleEventError(fields, eventId);
		               break;
		               
		            case 117:
		               handleInviteEvent(fields);
		               break;
		               
		            case 118:
		               handleInviteNotify(fields);
		               break;
		               
		            case 119:
		               handleInviteResponse(fields, false);
		               break;
		               
		            case 121:
		               handleMessageEvent(fields, true);
			               break;
		         }
			} 
			else if(packet instanceof NamedChildren)
			{
				handleResponse(((NamedChildren)packet).getChildren());
			}
		}

        catch (Throwable t)
        {
           ProxyLog.logException(1, t);
        }
	}

	/**
	 * A transport error ends the session: it is logged, the connection is marked offline, and the
	 * session is removed from the service.
	 */
	public void socketException(NioClient client,
			java.lang.Exception exception) {
        ProxyLog.logException(1, exception);
        if(online)
        {
           online = false;
        }
        GroupWiseService.getInstance().removeSession(accountJid, this);
	}

	/**
	 * Mirrors handleEventError: the client gets connection error 303 only when this object is
	 * still the service's session and online, and the connection is always marked offline.
	 */
	public void socketDisconnected(NioClient client) {
		GroupwiseImConnection connection = (GroupwiseImConnection)
	         GroupWiseService.getInstance().getSession(accountJid);

	      if (connection == this && online)
	      {
	         try
			{
				session.sendConnectionError(303, "Server disconnected");
			} catch (ServerException e)
			{
			}
	         GroupWiseService.getInstance().removeSession(accountJid, this);
	      }

	      online = false;

	}

	public void socketConnected(NioClient client) {
		
	}

	@Override
	public long getLastActivity() {
		return lastActivity;
	}

	@Override
	public void setLastActivity(long lastActivity) {
		this.lastActivity = lastActivity;
	}

	@Override
	public void onErrorCode(int errorCode) throws ServerException {
	}

	@Override
	public void onTextMessage(String text) throws ServerException {
		
	}

    /**
     * Adds the codec for this connection's protocol version under the name "codec", which
     * applySessionParams uses to place the SSL filter.
     */
    public void sessionCreated(IoSession session) throws Exception
    {
		session.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory(protocolVersion)));
    }

	public void sessionOpened(IoSession session) throws Exception {
		
	}

	/**
	 * Drops this connection's in-order queue from the shared executor.
	 */
	public void sessionClosed(IoSession session) throws Exception {
		executor.removeQueue(this);
	}

	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		
	}

	/**
	 * The first decoding failure seen by any connection switches later connections to protocol
	 * version 2; other errors are logged while online. In both cases the session ends.
	 */
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {

		// Fall back to protocol version 2 once on a decoding failure
		if(cause instanceof ProtocolDecoderException && protocolVersionReset == false)
		{
			ProxyLog.logAtLevel(1, cause.getMessage());
			ProxyLog.logAtLevel(1, "Reset ProtocolVersion to 2");
			protocolVersionReset = true;
		}
		else
		{
			if (online)
			{
				ProxyLog.logException(1, cause);
		       }
		}

	    if (online)
        {
           online = false;
        }
        GroupWiseService.getInstance().removeSession(accountJid, this);
	}

	/**
	 * With the thread pool enabled, packets are queued keyed on this connection, so one
	 * connection's packets run in arrival order while different connections run in parallel;
	 * otherwise they are handled on the I/O thread.
	 */
	public void messageReceived(IoSession session, final Object packet) throws Exception {
	    
		if(threadPoolEnabled) 
		{
			// Queue jobs by GroupwiseImConnection object ensuring in-order execution
			executor.submitInOrder(new TimedJob(this){
			    // The job's payload is this connection, set when the job was created.
			    public void run()
			    {
			    	((GroupwiseImConnection)getPayload()).packetArrived(null, packet);
			    }
			});
		}
		else
		{
			packetArrived(null, packet);
		}
    }

	public void messageSent(IoSession session, Object message)
			throws Exception {
		
	}

}
