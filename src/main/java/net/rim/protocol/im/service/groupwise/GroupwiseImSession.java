package net.rim.protocol.im.service.groupwise;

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
import java.nio.channels.UnresolvedAddressException;
import java.security.GeneralSecurityException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.device.im.packet.AttributeInfo;
import net.rim.device.im.packet.AttributeRef;
import net.rim.device.im.packet.AttributeRefInfo;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.Binding;
import net.rim.device.im.packet.BindingInfo;
import net.rim.device.im.packet.ItemDetails;
import net.rim.device.im.packet.ItemDetailsInfo;
import net.rim.device.im.packet.Metadata;
import net.rim.device.im.packet.MetadataInfo;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.exception.CwaException;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.groupwise.rtf.GWRTFParser;
import net.rim.protocol.im.threads.PacketProcessorThread;

import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.tls.HostnameVerifyingTrustManager;
import net.rim.utility.jobpool.KeyedThreadPool;
import net.rim.utility.parser.ParseException2;
import net.rim.utility.transport.socket.SocketTransport;
import net.rim.utility.transport.socket.TransportListener;


import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.ExecutorThreadModel;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import net.rim.shared.service.log.LogService;

/**
 * GroupWise Instant Messaging session. It extends the AbstractImSession class, which defines all the request
 * operations, and talks to the server over a TLS socket, a socket transport or a MINA connection.
 */
public class GroupwiseImSession extends AbstractImSession implements Runnable, TransportListener, IoHandler
{
    /**
     * Context prefix put in the REQUEST_CONTEXT field by onMessage when the recipient is unknown.
     * The tail is guid;text;identifier. handleGetDetailsResponse splits it with
     * splitMessageContext and follows up with a getstatus request.
     */
    private static final String GET_DETAILS_ON_MESSAGE_PREFIX = "GET_DETAILS_ON_MESSAGE:";
    /**
     * Prefix built by handleGetDetailsResponse from the message context with the same
     * guid;text;sender tail. handleGetStatusResponse then opens the conversation if the contact is
     * available, or reports 354 to the device if not.
     */
    private static final String GET_STATUS_ON_MESSAGE_PREFIX = "GET_STATUS_ON_MESSAGE:";
    /**
     * Prefix used by handleBroadcastEvent for a broadcast from an unknown sender. The tail is
     * text;flags, and it is split at the last ';' so the text itself may contain semicolons.
     */
    private static final String PROCESS_EVENT_RECEIVE_BROADCAST_PREFIX = "PROCESS_EVENT_RECEIVE_BROADCAST:";
    /**
     * Exact-match context, not a prefix, for a chat-room participant who must be looked up.
     * handleGetDetailsResponse treats it like the invited state below, except that a non-pending
     * participant is announced with list type 1 instead of 4.
     */
    private static final String PENDING_CHAT_ROOM_PART_STATE = "PENDING_CHAT_ROOM_PART";
    /**
     * Exact-match context for a user invited into a chat room. It makes handleGetDetailsResponse
     * report the looked-up contact with list type 4.
     */
    private static final String PENDING_CHAT_ROOM_INVITED_STATE = "PENDING_CHAT_ROOM_INVITED";
    /**
     * Prefix for an access-list change whose DN is not cached yet. The tail is
     * operation;address;dn;privilege;label and is split on every ';'. Indexes 0, 1 and 3 are
     * parsed back; index 2 is used only on failure.
     */
    private static final String GET_DETAILS_ACCESS_LIST_PREFIX = "GET_DETAILS_ACCESS_LIST:";

    /**
     * Used only in socket mode. onLoginRequest opens it, and closeConnection and handleDisconnect
     * close it and set it back to null.
     */
    private Socket socket = null;
    /**
     * Buffered reader for socket mode, consumed only by the run thread through readFully,
     * readString and receiveLine.
     */
    private DataInputStream input = null;
    /**
     * Buffered writer for socket mode. write flushes after every request so each POST leaves at
     * once; a null value makes write fail with "Connection not open".
     */
    private DataOutputStream output = null;
    /**
     * Shared by the reader threads that onLoginRequest starts in socket mode. Each thread is named
     * after the device identification string.
     */
    private static ThreadGroup threadGroup = new ThreadGroup("GroupwiseIM");

    /**
     * Keyed work queue shared by all sessions. messageReceived enqueues incoming MINA messages for
     * this session when threadPoolEnabled is set, and sessionClosed removes whatever is still
     * queued under this session.
     */
    private static KeyedThreadPool inOrderExecutor;
    /**
     * Executor behind the ExecutorFilter that the static block appends to the shared connector's
     * filter chain.
     */
    private static ExecutorService protocolCodecExecutor;
    /**
     * Read from improxy.ThreadPool.enable, default true. When false, messageReceived calls
     * packetArrived directly on the calling MINA thread.
     */
    private static boolean threadPoolEnabled;
    //
    // Connection properties and version
    //

    private String host = null;
    /**
     * Default used only until the constructor replaces it with improxy.port, which falls back to
     * the same 8300.
     */
    private int port = 8300;

    /**
     * Incremented inside the synchronized sendRequest before use, so the first request gets id 1
     * and id 0 is never issued. Logging in again does not reset it.
     */
    private int transactionCounter;
    /**
     * Maps an Integer transaction id to the PendingRequest sent under it. handleResponse removes
     * the entry when the reply arrives; a reply whose id is missing here makes it throw
     * IOException("NMERR_PROTOCOL").
     */
    private Hashtable pendingRequests;
    /**
     * Null until a successful login reply, which handleLoginResponse turns into a Contact. Code
     * such as onChatRoomRequest and handleJoinChatResponse dereferences it, so it is used only
     * after login.
     */
    private Contact userRecord;
    /**
     * Maps a lower-cased DN to a Vector of GroupwiseContact. A contact filed in several folders
     * has one entry per folder, told apart by getParentId, which is why move and remove search the
     * vector by parent.
     */
    private Hashtable contactsByName;
    /**
     * Blocked DNs. Filled, lower-cased, from the login reply's nnmBlockingDenyList and changed by
     * handleBlockResponse. handleCreateContactResponse checks it to flag a newly added contact as
     * blocked. Being final, it is not cleared on a new login.
     */
    private final HashSet denyList;
    /**
     * GroupwiseConversation objects for this session. findConversation is called with server
     * conversation ids and with device guids alike, so each entry can be found by either.
     */
    private Vector conversations;
    /**
     * Folder list built from the login reply. The root folder has group id "0"; findFolder falls
     * back to it, and handleLoginResponse creates one when the reply has no contact list.
     */
    private Vector folders;
    /**
     * Sent in the login request as nnmIPAddress. The static block replaces the loopback default
     * with the local host address when that lookup succeeds.
     */
    private static String localAddress = "127.0.0.1";

    /**
     * Read once in the static block. When true, the TLS socket path wins over useProxy; when both
     * are false, the MINA connector is used.
     */
    private static boolean useSocket = false;
    /**
     * Selects the SocketTransport path when useSocket is false.
     */
    private static boolean useProxy = false;
    /**
     * Set only in proxy mode by onLoginRequest. write checks it for null before sending.
     */
    SocketTransport proxyConnector;

    // MINA connection
    private static IoConnector connector;
    /**
     * MINA session for this user, set after a successful connect. In MINA mode write uses it
     * without a null check, so onLoginRequest must have succeeded first.
     */
    private IoSession session;

    // status
    private boolean mobileStatus = false;
    /**
     * From improxy.gw.use.javartf. When true, convertRtfToText skips GWRTFParser and uses Swing's
     * RTFEditorKit directly.
     */
    private boolean useJavaRtf = false;

    /**
     * Set to 7 by the constructor unless protocolVersionReset is set. It is passed to the proxy
     * decoder and the MINA codec factory, and sent in the login request as NM_A_UD_BUILD (2 or 7).
     */
    private int protocolVersion = 2;
    /**
     * Static, so one decoder failure seen by exceptionCaught moves every session constructed
     * afterwards to version 2. Sessions that already exist keep their version.
     */
    private static boolean protocolVersionReset = false;

    /**
     * Lock and the two flags below are static, so monitoring sees one stream of connection results
     * across all sessions rather than one per user.
     */
    private static Object monitorLock = new Object();
    /**
     * With failureReported, this lets reportToMonitoring log only a change: a success after a
     * failure, or a failure after a success.
     */
    private static boolean successReported = false;
    private static boolean failureReported = false;

    /**
     * Final and assigned in the static block's finally clause. It stays null if the default
     * SSLContext cannot be created, and onLoginRequest then refuses the socket path with a
     * CwaException.
     */
    private static final SSLSocketFactory sslSocketFactory;

    /**
     * Runs once when the class loads and reads its settings through
     * GroupwiseService.getInstance(), so that service must be ready before the first session class
     * use.
     */
    static
    {
        // Transport choice is fixed for the life of the class; changing these properties later has
        // no effect on new sessions.
        useSocket = GroupwiseService.getInstance().getBooleanProperty("improxy.usesocket", false);
        useProxy = GroupwiseService.getInstance().getBooleanProperty("improxy.usesslclient", false);

        // One shared connector for all sessions: availableProcessors() + 1 I/O workers backed by a
        // cached thread pool. Each session only adds its own filters in sessionCreated and
        // onLoginRequest.
        connector = new SocketConnector(Runtime.getRuntime().availableProcessors() + 1,
                                        Executors.newCachedThreadPool());
        ((IoConnectorConfig) connector.getDefaultConfig()).setThreadModel(ExecutorThreadModel.getInstance("grpWiseIoThreadPool"));
        protocolCodecExecutor = GroupwiseService.getProtocolCodecExecutor();
        // Appended to the connector-wide chain, so every MINA session gets this executor stage in
        // addition to the per-session codec and TLS filters.
        connector.getFilterChain().addLast("oscarProtocolThreadPool", new ExecutorFilter(protocolCodecExecutor));
        threadPoolEnabled = GroupwiseService.getInstance().getBooleanProperty("improxy.ThreadPool.enable", true);
        // Same keyed executor that messageReceived feeds and sessionClosed cleans up.
        inOrderExecutor = GroupwiseService.getInOrderExecutor();

        try
        {
            // Failure keeps the loopback default set in the field initializer.
            localAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {
            // keep the loopback address
        }

        // Set the Java Dynamic Protocol Handler to support https
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl.internal.www.protocol");

        // A local is needed because a final static field cannot be assigned inside the try. The
        // finally clause assigns it exactly once, whether or not getDefault throws.
        SSLSocketFactory fact = null;
        try
        {
            // Only GeneralSecurityException is caught, which leaves fact null and disables the
            // socket transport.
            fact = SSLContext.getDefault().getSocketFactory();
        }
        catch (GeneralSecurityException gse)
        {
        }
        finally
        {
            sslSocketFactory = fact;
        }
    }


    /**
     * Reads host, port and per-session flags from the service properties; the transport itself was
     * chosen statically. Nothing is sent until onLoginRequest.
     */
    public GroupwiseImSession(String userId, String deviceIdentification, PacketProcessorThread rRequestThread)
    {
        this.host = GroupwiseService.getInstance().getProperty("improxy.host", "127.0.0.1");
        this.port = GroupwiseService.getInstance().getIntProperty("improxy.port", 8300);
        this.mobileStatus = GroupwiseService.getInstance().getBooleanProperty("improxy.mobile.status", false);
        this.useJavaRtf = GroupwiseService.getInstance().getBooleanProperty("improxy.gw.use.javartf", false);
        this.deviceIdentification = deviceIdentification;

        // Protocol version 7 is used unless a decoder failure has switched all sessions back to version 2
        if (!protocolVersionReset)
        {
            // Version 7 is the default; exceptionCaught sets protocolVersionReset after a
            // ProtocolDecoderException so later sessions start with version 2.
            protocolVersion = 7;
        }

        // ImRequestSender is the path back to the device; every handler reports results through it
        // as serverListener.
        this.serverListener = new ImRequestSender(userId, this, rRequestThread);
        this.pendingRequests = new Hashtable();
        this.userRecord = null;
        this.folders = new Vector();
        this.contactsByName = new Hashtable();
        this.conversations = new Vector();
        // The deny list is created only here. onLoginRequest resets the other collections but not
        // this one.
        this.denyList = new HashSet();

        // Advertises capability value 32 before login. handleLoginResponse adds more capability
        // values once the user record is known.
        setServerCapability(32);
    }


    @Override
    public String getDeviceIdentificationString()
    {
        return this.deviceIdentification;
    }


    //
    // Support methods
    //

    /**
     * Gives the user record of the user
     * @return user record
     */
    public Contact getUserRecord()
    {
        return this.userRecord;
    }


    /**
     * Gives the Vector of contacts by the DN
     */
    public Vector getContacts(final String displayName)
    {
        // Keys are lower-cased, so lookups ignore case. Returns null when the DN was never added,
        // and an empty vector when removeContact emptied it; displayName must not be null.
        return (Vector) this.contactsByName.get(displayName.toLowerCase());
    }

    /**
     * Gives the first contact by the DN
     */
    public GroupwiseContact getFirstContact(final String displayName)
    {
        // Returns the first of possibly several per-folder entries, or null for a missing or
        // emptied entry. Most request handlers use this when any copy of the contact will do.
        Vector vContacts = (Vector) this.contactsByName.get(displayName.toLowerCase());
        if (vContacts != null && vContacts.size() > 0)
            return ((GroupwiseContact) vContacts.firstElement());
        else
            return null;
    }

    /**
     * Same lookup as getFirstContact but returns all per-folder copies. handleLoginResponse uses
     * it to flag every copy of a blocked DN.
     */
    public GroupwiseContact[] getContactArray(final String displayName)
    {
        Vector vContacts = (Vector) this.contactsByName.get(displayName.toLowerCase());
        if (vContacts != null && vContacts.size() > 0)
            return (GroupwiseContact[]) vContacts.toArray(new GroupwiseContact[0]);
        else
            return null;
    }

    /**
     * Keeps one vector per lower-cased DN. A lone entry without a parent id is dropped first, so a
     * folderless placeholder (for example one built from a getdetails reply) gives way to a real
     * foldered record. Example: key "cn=u1" holds [X with parent null]; adding Y with parent "5"
     * leaves [Y]. Adding an equal contact a second time is ignored by the contains check.
     */
    public void addContact(final GroupwiseContact contact)
    {
        Vector vContacts = (Vector) this.contactsByName.get(contact.getDn().toLowerCase());
        if (vContacts == null)
        {
            vContacts = new Vector();
            this.contactsByName.put(contact.getDn().toLowerCase(), vContacts);
        }
        else if (vContacts.size() == 1 && ((GroupwiseContact) vContacts.elementAt(0)).getParentId() == null)
        {
            vContacts.removeAllElements();
        }
        if (!vContacts.contains(contact))
        {
            vContacts.add(contact);
        }
    }

    /**
     * Removes only the given per-folder copy and leaves the key with a possibly empty vector.
     * getFirstContact treats an empty vector as absent.
     */
    public void removeContact(final GroupwiseContact contact)
    {
        Vector vContacts = (Vector) this.contactsByName.get(contact.getDn().toLowerCase());
        if (vContacts != null)
        {
            vContacts.remove(contact);
        }
    }

    /**
     * Opens the connection to the GroupWise server and sends the login request
     * @param userName user name for connecting to GroupWise CWA Server
     * @param password password for connecting to GroupWise CWA Server
     * @param loginMode login mode
     * @param lang language setting
     * @param version version
     */
    @Override
    public void onLoginRequest(final String userName, final String password, final int loginMode, final String lang, final String version)
    {
        // A second login on the same session closes the existing connection first. closeConnection
        // closes resources only in socket mode.
        if (this.loggedIn)
        {
            closeConnection();
            this.loggedIn = false;
        }

        //
        // Initialize the connection
        //

        this.pendingRequests = new Hashtable();
        // Replies to old requests can no longer be matched once pendingRequests is replaced. The
        // transaction counter and the deny list carry over from the previous login.
        this.userRecord = null;
        this.folders = new Vector();
        this.contactsByName = new Hashtable();
        this.conversations = new Vector();

        //
        // Open the connection to the server and send the LOGIN request
        //

        try
        {
            // Reads the static flag through the instance. This branch connects a TLS socket and
            // starts the blocking reader thread.
            if (this.useSocket)
            {
                if (sslSocketFactory == null)
                    throw new CwaException("MDS failed to create TLS socket, contact service administrator");

                // createSocket connects immediately. The HTTPS endpoint-identification setting
                // makes the TLS handshake check that the server certificate matches host.
                SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(host, port);
                SSLParameters sslParams = sslSocket.getSSLParameters();
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParams);
                this.socket = sslSocket;

                // Streams are wrapped before the reader thread starts, because run reads from
                // this.input at once.
                this.input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
                this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));

                // run loops on this connection until a read fails, then removes the session from
                // the service.
                new Thread(GroupwiseImSession.threadGroup, this, this.deviceIdentification).start();
            }
            else if (this.useProxy)
            {
                // The transport decodes server data with GroupWiseDecoder for this session's
                // protocol version and calls back this object as its TransportListener.
                this.proxyConnector = new SocketTransport(new InetSocketAddress(host, port), new GroupWiseDecoder(protocolVersion), this);

                // wait for the connection to come up
                for (int attempts = 0; attempts < 200 && !this.proxyConnector.isConnected(); attempts++)
                {
                    try
                    {
                        // Polls up to 200 times at 200 ms, so the connection gets about 40 seconds
                        // to come up before the session gives up.
                        Thread.sleep(200);
                    }
                    catch (InterruptedException io)
                    {
                        // do nothing
                    }
                }
                if (!this.proxyConnector.isConnected())
                {
                    // Tells the device code 302 and closes the transport. The IOException thrown
                    // next is then caught below, which also reports 302 and removes the session.
                    this.serverListener.sendToUser(302, null, "", null);
                    // Close the connection
                    this.proxyConnector.close();

                    throw new IOException("Cannot connect to server");
                }
            }
            else
            {
                //
                // With MINA we don't need to start a thread as the socket
                // I/O is done by MINA layer.
                //
                ConnectFuture connFuture = connector.connect(new InetSocketAddress(host, port), this);
                // Blocks the calling thread until MINA finishes or fails the connect attempt;
                // isConnected then says which.
                connFuture.join();
                if (!connFuture.isConnected())
                {
                    throw new IOException("Unable to connect to the server");
                }
                session = connFuture.getSession();
                // Writer idle time comes from ImService.idleTimeout. When it elapses, MINA calls
                // sessionIdle, which pings while logged in.
                session.setIdleTime(IdleStatus.WRITER_IDLE, ImService.idleTimeout);

                // For SSL; the server's certificate must name the host
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // No key managers, so no client certificate is offered; the trust decision is left
                // to HostnameVerifyingTrustManager for this host, and a null random source lets
                // the platform choose one.
                sslContext.init(null, new TrustManager[] { new HostnameVerifyingTrustManager(host) }, null);
                SSLFilter sslFilter = new SSLFilter(sslContext);
                // Client mode makes this side start the handshake.
                sslFilter.setUseClientMode(true);
                // Placing TLS before "codec" means bytes are decrypted before the protocol decoder
                // sees them. It relies on sessionCreated having already added the "codec" filter
                // during connect.
                session.getFilterChain().addBefore("codec", "sslFilter", sslFilter);
            }

            final Vector fields = new Vector();

            // The credential is placed in the request fields. sendRequest replaces the whole login
            // packet with a placeholder in its log line.
            fields.add(new GroupwiseField("NM_A_SZ_USERID", 10, userName));
            fields.add(new GroupwiseField("NM_A_SZ_CREDENTIALS", 10, password));
            fields.add(new GroupwiseField("NM_A_SZ_USER_AGENT", 10, "RIMBBIM/" + Version.getVersionString()));
            // Build number follows protocolVersion: 2 stays 2, and any other value is sent as 7.
            fields.add(new GroupwiseField("NM_A_UD_BUILD", 8, Integer.valueOf(protocolVersion == 2 ? 2 : 7)));
            fields.add(new GroupwiseField("nnmIPAddress", 10, localAddress));

            if (mobileStatus)
                fields.add(new GroupwiseField("NM_A_UD_CAPABILITIES", 8, Integer.valueOf(1)));    // mobile device

            // The login request gets a transaction id like any other; its reply is routed to
            // handleLoginResponse, which reports the result and clears loggedIn on failure.
            sendRequest(new PendingRequest("login", fields));
            // Marked logged in as soon as the request is written, before the server answers. That
            // lets pings and logout run while the reply is pending.
            this.loggedIn = true;
            // Records a successful connection and send, not a successful authentication.
            reportToMonitoring(OperationResult.SUCCESS, 0, null);

        }
        catch (UnresolvedAddressException uae)
        {
            // Raised by the NIO connector when host cannot be resolved. It is handled like an I/O
            // failure: the device gets 302 and the session is dropped.
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, uae);
            this.serverListener.sendToUser(302, null, null, null);
            GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
            reportToMonitoring(OperationResult.EXCEPTION, 302, uae.getMessage());
        }
        catch (IOException ioe)
        {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioe);
            this.serverListener.sendToUser(302, null, null, null);
            GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
            reportToMonitoring(OperationResult.EXCEPTION, 302, ioe.getMessage());
        }
        catch (Exception e)
        {
            // Covers CwaException and TLS setup errors. The device gets code 100, while monitoring
            // still records error code 302.
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            this.serverListener.sendToUser(100, null, null, null);
            GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
            reportToMonitoring(OperationResult.EXCEPTION, 302, e.getMessage());
        }

    }


    @Override
    public void onLogout(final String msdUserId)
    {
        // Only a logged-in session does anything. A second logout call is a no-op.
        if (this.loggedIn)
        {
            // Removing the session from the controller before sending logout means a new login for
            // this device gets a fresh session rather than this closing one.
            this.loggedIn = false;
            // Since we are going to close the session, remove it from the session controller.
            GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);

            sendRequest(new PendingRequest("logout", null));
            // Closes only in socket mode; in the other modes the connection stays open after the
            // logout request.
            closeConnection();
        }
    }

    public void closeConnection()
    {
        try
        {
            // Proxy and MINA modes are not closed here. In socket mode, closing the socket makes
            // the reader thread's next read fail, and run then removes the session.
            if (this.useSocket)
            {
                this.output.flush();
                this.output.close();
                this.input.close();

                this.socket.close();
                this.socket = null;
                // Clearing output makes any later write fail with "Connection not open" instead of
                // writing to a closed stream.
                this.output = null;
            }

        }
        catch (IOException ioe)
        {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioe);
        }
    }


    // Set user presence
    @Override
    public void onSetPresence(final boolean online, final int priority, final String busy1, final String busy2, final Hashtable argHashtable, final Integer imParameters)
    {
        final Vector fields = new Vector();
        String statusText = null;

        // Contact.encodeLevel turns the online flag and priority into the numeric status the
        // server expects, sent as its decimal string.
        fields.add(new GroupwiseField("NM_A_SZ_STATUS", 10, Integer.toString(Contact.encodeLevel(online, priority))));

        // busy2 wins over busy1, and empty strings count as absent. With both empty, no status
        // text field is sent.
        if (busy2 != null && busy2.length() > 0)
        {
            statusText = busy2;
        }
        else if (busy1 != null && busy1.length() > 0)
        {
            statusText = busy1;
        }
        if (statusText != null)
            fields.add(new GroupwiseField("NM_A_SZ_STATUS_TEXT", 10, statusText));
        sendRequest(new PendingRequest("setstatus", fields));
    }


    // Accept conference
    @Override
    public void onAcceptInvitationResponse(final String[] cookies1, final String conversationId, final boolean accept, final String message)
    {
        final Vector fields = new Vector();
        final Vector conversation = new Vector();
        // The device sends a device-side id; the request needs the server's conversation id, which
        // the matched conversation supplies. An unknown id is dropped without a reply.
        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conversationId);

        if (con != null)
        {
            conversation.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", 10, con.getConversationId()));
            fields.add(new GroupwiseField("NM_A_FA_CONVERSATION", 9, conversation));

            PendingRequest rReq = null;
            if (accept == true)
                rReq = new PendingRequest("joinconf", fields);
            else
            {
                rReq = new PendingRequest("rejectconf", fields);
                // A rejected conversation is dropped locally at once, before the server answers.
                this.conversations.remove(con);
            }
            sendRequest(rReq);
        }
    }


    // Add contact to list
    @Override
    public void onAddContactRequest(final String contact, final String targetGroupId, final String targetGroupName,
                                    final String friendlyName, final int nothing, final String unused1, final Integer unused2)
    {
        final Vector fields = new Vector();
        String contactId = contact;

        // Pulls the value after "cn=" up to the next comma. Example: "cn=user1,ou=sales" gives
        // index 0 and index2 8, so contactId becomes "user1". Without a comma the rest of the
        // string is taken and trimmed.
        int index = contact.indexOf("cn=");

        if (index != -1)
        {

            int index2 = contact.indexOf(',', index + 3);

            if (index2 == -1)
                contactId = contact.substring(index + 3).trim();
            else
                contactId = contact.substring(index + 3, index2).trim();
        }

        // Add items to the field list
        fields.add(new GroupwiseField("NM_A_SZ_PARENT_ID", targetGroupId));

        // A local marker field carried in the stored request so handleCreateContactResponse can
        // recover the requested id from the sent fields.
        fields.add(new GroupwiseField("CONTACT_ID", 1, 10, contactId));

        GroupwiseContact cont = getFirstContact(contactId);
        // After the cn extraction contactId holds '=' only when the input had no "cn=" part. Only
        // such a cached DN is sent with display name and DN; anything else is sent as a user id.
        if (cont != null && contactId.indexOf('=') != -1)
        {
            fields.add(new GroupwiseField("NM_A_SZ_DISPLAY_NAME", cont.getName()));
            fields.add(new GroupwiseField("NM_A_SZ_DN", 13, contactId));
        }
        else
        {
            fields.add(new GroupwiseField("NM_A_SZ_USERID", contactId));
        }
        sendRequest(new PendingRequest("createcontact", fields));
    }


    // Add group
    @Override
    public void onAddGroupRequest(final String friendlyName, final Boolean unused1)
    {
        final Vector fields = new Vector();
        // A new folder always goes under root "0"; the sequence number -1 appears to let the
        // server assign the position.
        fields.add(new GroupwiseField("NM_A_SZ_PARENT_ID", "0"));
        fields.add(new GroupwiseField("NM_A_SZ_DISPLAY_NAME", friendlyName));
        fields.add(new GroupwiseField("NM_A_SZ_SEQUENCE_NUMBER", "-1"));
        sendRequest(new PendingRequest("createfolder", fields));
    }


    // Add contact to or remove it from the blocked list
    @Override
    public void onBlockContactRequest(final String contactId, final boolean block, final int unused)
    {
        // An unknown contact is ignored and no reply goes to the device.
        final GroupwiseContact contact = getFirstContact(contactId);
        if (contact != null)
        {
            final Vector request = new Vector();
            if (block)
            {
                // Method 5 marks a block and method 2 an unblock. handleBlockResponse reads the
                // method back from the sent field to know which state to apply and report.
                request.add(new GroupwiseField("NM_A_SZ_BLOCKING_DENY_ITEM", 5, 13, contact.getDn()));
                request.add(new GroupwiseField("NM_A_SZ_SEQUENCE_NUMBER", "-1"));
                sendRequest(new PendingRequest("createblock", request));
            }
            else
            {
                request.add(new GroupwiseField("nnmBlockingDenyList", 2, 13, contact.getDn()));
                request.add(new GroupwiseField("NM_A_SZ_SEQUENCE_NUMBER", "-1"));
                sendRequest(new PendingRequest("updateblocks", request));
            }
        }
    }


    // Send invite
    @Override
    public void onInviteParticipantRequest(final String[] cookies1, final String conversationId, final String inviteeName, final String inviteeGuid, final String message)
    {
        GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conversationId);
        // With no matching conversation, a new one is created locally and the invitations go out
        // from it.
        if (con == null)
        {
            con = new GroupwiseConversation(this);
            this.conversations.add(con);
        }
        else
        {
            if (con.findParticipant(inviteeName) != null)  // user already is in the conference
            {
                // An invitee who is already a participant ends the call, so none of the cookies
                // are invited either.
                return;
            }
        }
        con.invite(inviteeName, conversationId, message);

        // cookies1 must not be null. Each cookie not yet in the conference, and not already
        // pending if it is a known contact, gets its own invite.
        for (int i = 0; i < cookies1.length; i++)
        {
            String cookie = cookies1[i];

            if (con.findParticipant(cookie) == null) // user is not in the conference yet
            {
                GroupwiseContact gContact = getFirstContact(cookie);
                if (gContact == null || !con.isPending(gContact)) // check if the contact is pending
                {
                    con.invite(cookie, conversationId, message);
                }
            }
        }
    }


    // Handle Keep alive
    @Override
    public void onKeepAlive()
    {
        // A logged-out session answers a keep-alive with status 303 instead of pinging the server.
        if (this.loggedIn)
            sendRequest(new PendingRequest("ping", null));
        else
            serverListener.sendStatus(303, null);
    }


    // Left conversation
    @Override
    public void onLeaveConversation(final String[] cookies, final String id, final String inviteeMessage)
    {
        final Vector fields = new Vector();
        final Vector conversation = new Vector();

        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, id);
        if (con != null)
        {
            conversation.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", con.getConversationId()));

            // The conversation leaves the local list before leaveconf is sent. handleResponse has
            // no branch for leaveconf, so its reply only clears the pending entry.
            this.conversations.remove(con);

            // Add items to the field list
            fields.add(new GroupwiseField("NM_A_FA_CONVERSATION", conversation));

            sendRequest(new PendingRequest("leaveconf", fields));
        }
    }


    // Move Contact request
    @Override
    public void onMoveContactRequest(final String buddyAddress, final String oldContactGroupId, final String newContactGroupId, final String newContactGroupName, final String oldContactGroupName)
    {
        GroupwiseContact moveContact = null;
        final Vector contactsWithSameName = getContacts(buddyAddress);
        if (contactsWithSameName != null)
        {
            // With one copy, that copy is moved whatever oldContactGroupId says. With several, the
            // copy whose parent id matches the old group is chosen.
            if (contactsWithSameName.size() == 1)
            {
                moveContact = (GroupwiseContact) contactsWithSameName.firstElement();
            }
            else
            {
                for (Iterator iter = contactsWithSameName.iterator(); iter.hasNext();)
                {
                    GroupwiseContact currContact = (GroupwiseContact) iter.next();
                    // get the old parentId of the contact.
                    String currContactOldParentId = currContact.getParentId();
                    if (currContactOldParentId.equalsIgnoreCase(oldContactGroupId))
                    {
                        moveContact = currContact;
                        break;
                    }
                }
            }
        }

        // check if we got the contact to be moved
        if (moveContact != null)
        {
            // Add items to the field list
            final Vector moveContactField = new Vector();
            // The current record is sent as the method-2 (old value) entry of NM_A_FA_CONTACT, the
            // same form onUpdateContactRequest uses for the old side of an update.
            moveContact.fillCollection(moveContactField);
            final Vector contact = new Vector();
            contact.add(new GroupwiseField("NM_A_FA_CONTACT", 2, 9, moveContactField));
            final Vector contactList = new Vector();
            contactList.add(new GroupwiseField("NM_A_FA_CONTACT_LIST", contact));

            // need to send updated sequence number in request
            final GroupwiseField seq = GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER", moveContactField);
            // The sequence number sent is the contact's plus one. Example: "41" becomes 42. With
            // no sequence field, 0xffffffffL is sent as is.
            long oldSequence = 0xffffffffL;
            if (seq != null)
            {
                oldSequence = Long.parseLong(seq.getValueAsString()) + 1;
            }
            contactList.add(new GroupwiseField("NM_A_SZ_SEQUENCE_NUMBER", Long.toString(oldSequence)));

            contactList.add(new GroupwiseField("NM_A_SZ_PARENT_ID", newContactGroupId));

            // OLD_PARENT_ID and MOVE_CONTACT stay in the stored request so
            // handleMoveContactResponse can update the local folders when the reply arrives.
            contactList.add(new GroupwiseField("OLD_PARENT_ID", 1, 10, moveContact.getParentId()));
            contactList.add(new GroupwiseField("MOVE_CONTACT", 1, 2, moveContact));

            sendRequest(new PendingRequest("movecontact", contactList));
        }
        else
        {
            // The device gets code 100 when no copy of the contact matches.
            serverListener.sendTagged(100, null, "", oldContactGroupId, newContactGroupName, "", "", "");
        }
    }


    // Remove contact
    @Override
    public void onRemoveContactRequest(final String contactId, final String removeGroupId, final String groupName, final boolean nothing)
    {
        String groupId = removeGroupId;
        GroupwiseContact rContact = null;

        final Vector contacts = getContacts(contactId);

        if (contacts != null)
        {
            // A single copy is removed no matter which group was given.
            if (contacts.size() == 1)
                rContact = (GroupwiseContact) contacts.firstElement();
            else if (groupId != null)
            {
                // Several copies with a group id: the copy in that folder is chosen; with no match
                // nothing is sent.
                for (Iterator iter = contacts.iterator(); iter.hasNext();)
                {
                    GroupwiseContact cont = (GroupwiseContact) iter.next();
                    // get the old parentId of the contact.
                    String currContactOldParentId = cont.getParentId();
                    if (currContactOldParentId.equalsIgnoreCase(groupId))
                    {
                        rContact = cont;
                        break;
                    }
                }
            }
            else if (groupId == null)
            {
                // scan all the folders with this member and remove the contact from each of them
                Vector vFolders = Folder.filterByMemberId(this.folders, contactId);
                // Without a group id, every folder listing this member is visited and one
                // deletecontact request is sent per matching copy.
                for (Iterator iter = vFolders.iterator(); iter.hasNext();)
                {
                    Folder findFolder = (Folder) iter.next();
                    groupId = findFolder.getGroup();
                    String findGroupName = findFolder.getName();
                    for (Iterator iter2 = contacts.iterator(); iter2.hasNext();)
                    {
                        GroupwiseContact cont = (GroupwiseContact) iter2.next();
                        // A copy matches when its group equals contactId and its parent id is the
                        // folder being visited.
                        if (cont.getGroup().equalsIgnoreCase(contactId) && cont.getParentId().equalsIgnoreCase(groupId))
                        {
                            rContact = cont;
                            break;
                        }
                    }
                    // remove the contact
                    if (groupId != null && rContact != null)
                    {
                        final Vector buddyfield = new Vector();

                        buddyfield.add(new GroupwiseField("NM_A_SZ_PARENT_ID", groupId));
                        buddyfield.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", rContact.getObjectIdText()));
                        buddyfield.add(new GroupwiseField("REMOVE_CONTACT", 1, 2, rContact));
                        buddyfield.add(new GroupwiseField("REMOVE_GROUPID", 1, 10, groupId));
                        buddyfield.add(new GroupwiseField("REMOVE_GROUPNAME", 1, 10, findGroupName));
                        // Each request carries its own folder id and name so the device hears
                        // about each folder separately.
                        sendRequest(new PendingRequest("deletecontact", buddyfield));
                    }
                    // reset for next iteration
                    rContact = null;
                }
            }
        }

        // Add items to the field list
        if (rContact != null)
        {
            final Vector buddyfield = new Vector();

            // When no group id was given (the single-copy case), the contact's own parent id is
            // used for both the server field and the reply.
            buddyfield.add(new GroupwiseField("NM_A_SZ_PARENT_ID", groupId != null ? groupId : rContact.getParentId()));
            buddyfield.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", rContact.getObjectIdText()));
            buddyfield.add(new GroupwiseField("REMOVE_CONTACT", 1, 2, rContact));
            buddyfield.add(new GroupwiseField("REMOVE_GROUPID", 1, 10, groupId != null ? groupId : rContact.getParentId()));
            buddyfield.add(new GroupwiseField("REMOVE_GROUPNAME", 1, 10, groupName));
            sendRequest(new PendingRequest("deletecontact", buddyfield));
        }
    }


    // Remove group
    @Override
    public void onRemoveGroupRequest(final String groupId, final String groupName)
    {
        // The root folder "0" and a null id are refused with code 100.
        if ((groupId != null) && (!groupId.equals("0")))
        {
            final Folder folder = Folder.findById(this.folders, groupId);
            if (folder != null)
            {
                // Add items to the field list
                final Vector fields = new Vector();
                // The folder is deleted by object id alone. handleDeleteContactResponse tells a
                // folder delete from a contact delete by the absence of NM_A_SZ_PARENT_ID in the
                // sent fields.
                fields.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", groupId));

                sendRequest(new PendingRequest("deletecontact", fields));
                fields.add(new GroupwiseField("GROUP", 1, 2, folder));
                return;
            }
            // A folder id not in the local list gets code 121.
            serverListener.sendDisplayName(121, null, null, groupId, groupName);
            return;
        }
        serverListener.sendDisplayName(100, null, null, groupId, groupName);
    }


    // Update contact name
    @Override
    public void onUpdateContactRequest(final String oldName, final String newName, final int flag, final Integer unUsed, final Hashtable exceptions)
    {
        // Every copy with this name is renamed, one updateitem request per folder entry.
        final Vector rContacts = getContacts(oldName);

        if (rContacts != null)
        {
            // For each contact found, rename it
            for (Iterator iter = rContacts.iterator(); iter.hasNext();)
            {
                GroupwiseContact rContact = (GroupwiseContact) iter.next();

                final Vector oldValues = new Vector();
                // The old values are captured before setDisplayName, so the request holds the
                // method-2 old record and the method-5 new record side by side.
                rContact.fillCollection(oldValues);

                final Vector contact = new Vector();
                contact.add(new GroupwiseField("NM_A_FA_CONTACT", 2, 9, oldValues));

                //
                // Modify contact
                //

                rContact.setDisplayName(newName);
                final Vector newValues = new Vector();
                rContact.fillCollection(newValues);
                contact.add(new GroupwiseField("NM_A_FA_CONTACT", 5, 9, newValues));

                final Vector contactList = new Vector();
                contactList.add(new GroupwiseField("NM_A_FA_CONTACT_LIST", contact));
                // CONTACT_ID and CONTACT_NEWNAME stay in the stored request;
                // handleUpdateItemResponse uses their presence to treat the reply as a contact
                // rename.
                contactList.add(new GroupwiseField("CONTACT_ID", 1, 10, oldName));
                contactList.add(new GroupwiseField("CONTACT_NEWNAME", 1, 10, newName));

                sendRequest(new PendingRequest("updateitem", contactList));
            }
        }
        else
        {
            // Buddy name not found: code is #100 (exception)
            serverListener.sendSimple(100, null, oldName, newName, null);
        }
    }


    // Change group name
    @Override
    public void onRenameGroupRequest(final String groupId, final String groupName, final String newName)
    {
        // fails with NumberFormatException for a non-numeric id
        Integer.parseInt(groupId);

        // Renaming the root folder is refused with code 100.
        if (groupId.equals("0"))
        {
            serverListener.sendTriple(100, null, null, groupId, groupName, newName);
            return;
        }

        Folder folder = Folder.findById(this.folders, groupId);
        // Renaming to the current name gets code 122 without contacting the server.
        if (folder != null && folder.getName().equals(newName))
        {
            serverListener.sendTriple(122, null, null, groupId, groupName, newName);
            return;
        }

        if (folder != null)
        {
            final Vector oldValues = new Vector();
            folder.fillCollection(oldValues);

            final Vector fields = new Vector();
            fields.add(new GroupwiseField("NM_A_FA_FOLDER", 2, 9, oldValues));

            //
            // Modify folder name
            //

            final Vector modField = new Vector();
            // The change is built on a copy, so the cached folder keeps its old name until
            // handleUpdateItemResponse renames it on success.
            final Folder newFolder = new Folder(folder);

            newFolder.setName(newName);
            newFolder.fillCollection(modField);

            fields.add(new GroupwiseField("NM_A_FA_FOLDER", 5, 9, modField));

            final Vector request = new Vector();
            request.add(new GroupwiseField("NM_A_FA_CONTACT_LIST", fields));
            // GROUP holds the cached folder and GROUP_NEWNAME the new name; together they mark the
            // reply as a folder rename.
            request.add(new GroupwiseField("GROUP", 1, 2, folder));
            request.add(new GroupwiseField("GROUP_NEWNAME", 1, 10, newName));

            sendRequest(new PendingRequest("updateitem", request));
        }
        else
        {
            serverListener.sendTriple(100, null, null, groupId, groupName, newName);
        }
    }


    // Notify the server when the user starts/stops typing
    @Override
    public void onTyping(final String recipient, final boolean typing, final String guid)
    {
        final Vector fields = new Vector();
        final Vector conversation = new Vector();

        GroupwiseConversation con = null;
        // A device guid is matched first; without one, the conversation is found by participant
        // name. No match means no typing notice.
        if (guid != null)
            con = GroupwiseConversation.findConversation(this.conversations, guid);
        else
            con = GroupwiseConversation.findByParticipant(this.conversations, recipient);
        if (con != null)
        {
            conversation.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", 10, con.getConversationId()));
            // Starting to type sends "112" and stopping sends "113".
            conversation.add(new GroupwiseField("NM_A_SZ_TYPE", 10, typing ? "112" : "113"));

            fields.add(new GroupwiseField("NM_A_FA_CONVERSATION", 9, conversation));
            sendRequest(new PendingRequest("sendtyping", fields));
        }
    }


    // Search user
    @Override
    public void onLookupRequest(final int[] attributeTypes, final int partialMatch, final String[] values,
                                final int[] properties, final int queryLimit, final Integer imParameters)
    {
        boolean chatSearch = false;
        final Vector fields = new Vector();

        // values is indexed like attributeTypes. Codes 1, 2, 3, 5 and 7 become search fields, 9
        // turns the request into a chat-room search, and other codes are ignored.
        for (int i = 0; i < attributeTypes.length; i++)
        {

            switch (attributeTypes[i])
            {
                case 1:
                    fields.add(new GroupwiseField("NM_A_SZ_USERID", 9, 10, values[i]));
                    break;
                case 2:
                    fields.add(new GroupwiseField("Given Name", 9, 10, values[i]));
                    break;
                case 3:
                    fields.add(new GroupwiseField("Surname", 9, 10, values[i]));
                    break;
                case 5:
                    fields.add(new GroupwiseField("Title", 9, 10, values[i]));
                    break;
                case 7:
                    fields.add(new GroupwiseField("OU", 9, 10, values[i]));
                    break;
                case 9:
                    chatSearch = true;
                    break;
                default:
                    break;
            }
        }

        // RESPONSE_TYPE, RESPONSE_SIZE and STATUS_ICON ride along in the stored request so the
        // results handlers can read the search type and limit back.
        fields.add(new GroupwiseField("RESPONSE_TYPE", 1, 10, Integer.valueOf(partialMatch)));
        fields.add(new GroupwiseField("RESPONSE_SIZE", 1, 10, Integer.valueOf(queryLimit)));
        fields.add(new GroupwiseField("STATUS_ICON", 1, 10, imParameters));
        if (chatSearch == false)
        {

            // The current time in milliseconds serves as the search object id;
            // handleCreateSearchResponse reuses this field to fetch the results.
            fields.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", String.valueOf(System.currentTimeMillis())));
            sendRequest(new PendingRequest("createsearch", fields));
        }
        else
        {
            // A chat search carries the same fields, and its reply comes back through
            // handleChatSearchResponse.
            sendRequest(new PendingRequest("chatsearch", fields));
        }
    }

    @Override
    public void onJoinChatRoomRequest(final String groupWiseAddress, final String handle)
    {
        final Vector fields = new Vector();
        // The room is joined by display name; handleJoinChatResponse builds the conversation from
        // the reply.
        fields.add(new GroupwiseField("nnmDisplayName", groupWiseAddress));
        sendRequest(new PendingRequest("joinchat", fields));
    }


    @Override
    public void onChatRoomRequest(final int operation, final ItemDetailsInfo details)
    {
        final Vector fields = new Vector();
        switch (operation)
        {
            // Operation 2 deletes the room named by details.getGroup().
            case 2:
                fields.add(new GroupwiseField("nnmDisplayName", details.getGroup()));
                sendRequest(new PendingRequest("chatdelete", fields));
                break;
            // Operation 8 creates a room owned by the logged-in user, so userRecord must already
            // be set.
            case 8:
                final Vector chatFields = new Vector();
                chatFields.add(new GroupwiseField("nnmChatOwnerDN", 13, this.userRecord.getDn()));
                chatFields.add(new GroupwiseField("nnmDisplayName", details.getName()));
                chatFields.add(new GroupwiseField("nnmQuery", "1"));
                String descriptionText = details.getDescription();
                if (descriptionText != null)
                {
                    chatFields.add(new GroupwiseField("nnmDescription", descriptionText));
                }
                String disclaimerText = details.getUrl();
                if (disclaimerText != null)
                {
                    chatFields.add(new GroupwiseField("nnmDisclaimer", disclaimerText));
                }
                Integer orderNumber = details.getOrder();
                if (orderNumber != null)
                {
                    // The order number from the device is sent as the room's maximum user count.
                    chatFields.add(new GroupwiseField("nnmMaxUsers", String.valueOf(orderNumber)));
                }
                fields.add(new GroupwiseField("NM_A_FA_CHAT", 9, chatFields));
                PendingRequest request = new PendingRequest("chatcreate", fields);
                // The details object is kept on the request and handed to handleChatCreateResponse
                // through getResult.
                request.setResult(details);
                sendRequest(request);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChatRoomAttributesRequest(final int operation, final String groupWiseAddress, final MetadataInfo[] attributes)
    {
        switch (operation)
        {
            case 1:
                {
                    // Operation 1 with no attributes does nothing and sends no reply.
                    if (attributes == null || attributes.length == 0)
                    {
                        return;
                    }
                    final Vector fields = new Vector();
                    fields.add(new GroupwiseField("nnmDisplayName", groupWiseAddress));
                    //
                    // now enumerate the attribute ids.
                    //
                    final Vector chatFields = new Vector();
                    final Vector idFields = new Vector();
                    for (int i = 0; i < attributes.length; i++)
                    {
                        final MetadataInfo item = attributes[i];
                        final int attrId = item.getId();

                        // Every requested id is listed under ATTRIBUTE_ID, but only ids 1, 2 and 5
                        // add changed values to the chat record.
                        idFields.add(new GroupwiseField("ID" + attrId, 1, 10, Integer.valueOf(attrId)));

                        switch (attrId)
                        {
                            case 1:
                                chatFields.add(new GroupwiseField("nnmDisplayName", 6, 10, item.getTitle()));
                                break;
                            case 2:
                                chatFields.add(new GroupwiseField("nnmDescription", 6, 10, item.getTitle()));
                                break;
                            case 5:
                                chatFields.add(new GroupwiseField("nnmDisclaimer", 6, 10, item.getTitle()));
                                break;
                            default:
                                break;
                        }
                    }
                    fields.add(new GroupwiseField("ATTRIBUTE_ID", 1, 9, idFields));
                    fields.add(new GroupwiseField("NM_A_FA_CHAT", 9, chatFields));

                    PendingRequest request = new PendingRequest("chatupdate", fields);
                    // The attribute array is kept so handleChatUpdateResponse can build one result
                    // per attribute if the update fails.
                    request.setEntries(attributes);
                    sendRequest(request);
                }
                break;

            case 16:
                {
                    final Vector fields = new Vector();
                    fields.add(new GroupwiseField("nnmDisplayName", groupWiseAddress));
                    // Operation 16 reads the room properties; handleChatPropertiesResponse answers
                    // with the attributes saved on the request.
                    PendingRequest request = new PendingRequest("chatproperties", fields);
                    request.setEntries(attributes);
                    sendRequest(request);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onUpdateAccessListRequest(final int operation, final String groupwiseAddress, final BindingInfo binding)
    {
        int privilege = 0;
        // A binding without an index counts as privilege 0.
        if (binding.getIndex() != null)
            privilege = binding.getIndex().intValue();
        String dn = binding.getValue();
        // "*" needs no lookup. Any other unknown DN is resolved first: the context keeps
        // operation;address;dn;privilege;label, and handleGetDetailsResponse calls this method
        // again with the looked-up contact.
        if (!dn.equals("*") && getFirstContact(dn) == null)
        {
            sendGetDetails(dn, "", GroupwiseImSession.GET_DETAILS_ACCESS_LIST_PREFIX + operation + ';' +
                           groupwiseAddress + ';' + dn + ';' + privilege + ';' +
                           binding.getLabel());
            return;
        }

        final Vector fields = new Vector();
        fields.add(new GroupwiseField("nnmDisplayName", groupwiseAddress));
        // These local fields let handleChatUpdateResponse tell an access-list update from an
        // attribute update and echo the binding back to the device.
        fields.add(new GroupwiseField("NM_A_SZ_DN", 1, 10, dn));
        fields.add(new GroupwiseField("ACCESS_LIST_TYPE", 1, 10, Integer.valueOf(operation)));
        fields.add(new GroupwiseField("CONTACT_NAME", 1, 10, binding.getLabel()));
        fields.add(new GroupwiseField("ACCESS_LIST_PRIV", 1, 10, binding.getIndex()));

        final Vector updates = new Vector();
        final Vector list = new Vector();
        final Vector updateFields = new Vector();
        // map the device privileges to GroupWise access flags
        int accessFlags = 0;
        // Device privilege bits are mapped to server access flags. Example: privilege 6 (bits 2
        // and 4) gives 1 | 3 = 3, and privilege 1 gives 1 | 8 = 9.
        if ((privilege & 2) != 0)
        {
            accessFlags |= 1;
        }
        if ((privilege & 4) != 0)
        {
            accessFlags |= (1 | 2);
        }
        if ((privilege & 8) != 0)
        {
            accessFlags |= 4;
        }
        if ((privilege & 1) != 0)
        {
            accessFlags |= (1 | 8);
        }
        list.add(new GroupwiseField("NM_A_SZ_DN", 13, dn));
        list.add(new GroupwiseField("NM_A_SZ_ACCESS_FLAGS", String.valueOf(accessFlags)));
        int objectType = 6;
        // Operation 2 sends the ACL entry with method 2; every other operation uses method 6.
        if (operation == 2)
            objectType = 2;
        updateFields.add(new GroupwiseField("NM_A_FA_CHAT_ACL_ENTRY", objectType, 9, list));
        updates.add(new GroupwiseField("NM_A_FA_CHAT_ACL", 9, updateFields));
        fields.add(new GroupwiseField("NM_A_FA_CHAT", 9, updates));
        sendRequest(new PendingRequest("chatupdate", fields));
    }

    @Override
    public void onUpdateChatRoomParticipantRequest(final int operation, final String conversationGuid, final String participant)
    {
        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conversationGuid);
        // An unknown conversation is answered at once with code 9 for this operation and
        // participant.
        if (con == null)
        {
            serverListener.sendPairStrings(operation, 9, conversationGuid, participant);
            return;
        }
        final Vector leaver = new Vector();
        leaver.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", con.getConversationId()));
        leaver.add(new GroupwiseField("NM_A_SZ_DN", 13, participant));
        final Vector fields = new Vector();
        fields.add(new GroupwiseField("NM_A_FA_CONVERSATION", 9, leaver));
        fields.add(new GroupwiseField("UPDATE_TYPE", 1, 10, Integer.valueOf(operation)));
        // UPDATE_TYPE keeps the operation so handleRemovePartResponse can report it back.
        sendRequest(new PendingRequest("removepart", fields));
    }

    @Override
    public ImRequestSender getServerListener()
    {
        return this.serverListener;
    }


    //
    // Request support methods
    //


    public void sendGetDetails(final String contactName, final String requestGuid, final String context)
    {
        final Vector fields = new Vector();
        // A name containing '=' is sent as a DN. Otherwise a cached contact's DN is used, and
        // failing that the name goes out as a user id.
        if (contactName.indexOf('=') != -1)
            fields.add(new GroupwiseField("NM_A_SZ_DN", 13, contactName));
        else
        {
            GroupwiseContact cont = getFirstContact(contactName);
            if (cont != null)
                fields.add(new GroupwiseField("NM_A_SZ_DN", 13, cont.getDn()));
            else
                fields.add(new GroupwiseField("NM_A_SZ_USERID", contactName));
        }
        // Context and guid stay in the stored request; handleGetDetailsResponse reads both from
        // the sent fields to resume the deferred work.
        fields.add(new GroupwiseField("REQUEST_CONTEXT", 1, 10, context));
        fields.add(new GroupwiseField("REQUEST_GUID", 1, 10, requestGuid));
        sendRequest(new PendingRequest("getdetails", fields));
    }


    /**
     * Synchronized so that the counter increment, the pendingRequests insert and the write for one
     * request are not interleaved with another thread's request.
     */
    public synchronized void sendRequest(final PendingRequest request)
    {
        try
        {
            // Extract the request name
            final String requestName = request.getName();
            // Extract the field list
            AbstractCollection fieldList = request.getItems();
            // If no fields...
            if (fieldList == null)
                fieldList = new Vector();
            // Increment the transaction counter
            this.transactionCounter++;
            // The id is kept on the request and also sent as NM_A_SZ_TRANSACTION_ID;
            // handleResponse pairs the reply to the request by that field.
            request.setCount(this.transactionCounter);
            fieldList.add(new GroupwiseField("NM_A_SZ_TRANSACTION_ID", 10, Integer.toString(this.transactionCounter)));

            //
            // Send the request
            //

            final StringBuilder buffer = new StringBuilder();

            // Example of a ping: "POST /ping HTTP/1.0\r\n", then a blank line, then the
            // transaction id field text, then a final "\r\n".
            buffer.append("POST /").append(requestName).append(" HTTP/1.0\r\n");
            // Only login carries a Host header; its "\r\n\r\n" ends the header block, while other
            // requests end theirs with the single blank line.
            if (requestName.equals("login"))
                buffer.append("Host: ").append(this.host).append(':').append(this.port).append("\r\n\r\n");
            else
                buffer.append("\r\n");
            for (Iterator iter = fieldList.iterator(); iter.hasNext();)
            {
                buffer.append(iter.next().toString());
            }
            buffer.append("\r\n");

            // The request is registered before the bytes are written, so a reply that arrives
            // quickly on another thread still finds it.
            this.pendingRequests.put(Integer.valueOf(this.transactionCounter), request);
            try
            {
                final String message = buffer.toString();
                // credentials and message bodies are kept out of the log
                String logMessage = message;
                // Login holds the credential and sendmessage holds message text, so both are
                // replaced in the log by fixed placeholders.
                if (requestName.equals("login"))
                {
                    logMessage = "login packet <data not displayed>";
                }
                else if (requestName.equals("sendmessage"))
                {
                    logMessage = "sendmessage <data not displayed>";
                }
                Logger2.log(LogService.LEVEL_ALL, this.deviceIdentification + " sending: " + logMessage);
                write(message.getBytes("UTF-8"));
            }
            catch (IOException ioe)
            {
                // A failed encoding or write becomes a CwaException, which the outer catch passes
                // on unchanged.
                throw new CwaException(ioe.getMessage());
            }
        }
        catch (Throwable t)
        {
            // Rethrows any Throwable as is, so callers of sendRequest may receive unchecked
            // exceptions that were checked at the point of failure.
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Writes through whichever transport the static flags chose. Socket mode flushes at once;
     * proxy mode hands the bytes to SocketTransport; MINA mode queues them on the session.
     */
    private void write(final byte[] data)
    {
        try
        {
            if (this.useSocket)
            {
                if (this.output == null)
                    throw new IOException("Connection not open");
                this.output.write(data);
                this.output.flush();
            }
            else if (this.useProxy)
            {
                if (this.proxyConnector == null)
                    throw new IOException("Connection not open");
                this.proxyConnector.send(ByteBuffer.wrap(data));
            }
            else
            {
                // Assumes session was set by a successful MINA login.
                this.session.write(org.apache.mina.common.ByteBuffer.wrap(data));
            }
        }
        catch (Throwable e)
        {
            // Any failure, including the "Connection not open" IOException, leaves here unchanged
            // through rethrowUnchecked.
            throw rethrowUnchecked(e);
        }
    }


    /**
     * Converts RTF message text to plain text with GWRTFParser, or with Swing's RTFEditorKit when
     * useJavaRtf is set or GWRTFParser reports a ParseException2.
     */
    private String convertRtfToText(String text)
        throws IOException, CwaException
    {
        String newText = text;
        boolean isParseException = false;

        if (!this.useJavaRtf)
        {

            try
            {
                // text.getBytes() uses the platform default charset to feed the parser.
                GWRTFParser rtfParser = new GWRTFParser(new ByteArrayInputStream(text.getBytes()));
                rtfParser.parse();

                newText = rtfParser.getText().trim();

                // text that is not RTF at all is passed through
                if (newText.length() == 0 && !text.startsWith("{\\rtf"))
                {
                    newText = text.trim();
                }
            }
            catch (ParseException2 pe)
            {

                Logger2.log(LogService.LEVEL_WARN, pe.getMessage());
                // let the function flow down to the Java RTF parser
                isParseException = true;
            }
        }

        // Runs either as the configured parser or as the fallback after a GWRTFParser parse error.
        if (this.useJavaRtf || isParseException)
        {

            try
            {
                RTFEditorKit editor = new RTFEditorKit();
                Document doc = editor.createDefaultDocument();

                editor.read(new ByteArrayInputStream(text.getBytes()), doc, 0);

                // Reads the whole document text; a BadLocationException from this read becomes a
                // CwaException.
                newText = doc.getText(0, doc.getLength()).trim();

                // text that is not RTF at all is passed through
                if (newText.length() == 0 && !text.startsWith("{\\rtf"))
                {
                    newText = text.trim();
                }

            }
            catch (BadLocationException ble)
            {
                throw new CwaException(ble.getMessage());
            }
        }
        return newText;
    }


    //
    // Buddy message
    //
    @Override
    public void onMessage(final String recipient, final String nothing, final String identifier, final String guid, final String text, final Integer semaphore)
    {
        // Check if conversation is already created
        GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, guid);

        // An existing conversation for this device guid takes the message directly.
        if (con != null)
        {
            con.sendMessage(text);
        }
        else
        {
            GroupwiseContact cont = getFirstContact(identifier);

            if (cont == null)
            {
                // An unknown recipient is looked up first: the context carries
                // guid;text;identifier, which leads to a getstatus request and then to a
                // conversation only if the contact is available.
                sendGetDetails(identifier, "", GroupwiseImSession.GET_DETAILS_ON_MESSAGE_PREFIX + guid + ';' + text + ';' + identifier);
            }
            else
            {
                // A known recipient gets a new conversation; the constructor receives the text and
                // the conversation list.
                new GroupwiseConversation(this, identifier, guid, text, this.conversations);
            }
        }
    }

    /**
     * Sends a message to an existing conversation, or as a broadcast to several recipients.
     * @param appIdPassword empty string
     * @param nothing unused
     * @param recipients String[] array of recipients to who the IMs needs to be sent
     * @param localId id of an existing conversation, if any
     * @param message String message to be sent
     * @param chatFlag unused
     * @param flags broadcast flags
     */
    @Override
    public void onMultiMessage(final String appIdPassword, final String nothing, final String[] recipients, final String localId, final String message, final Boolean chatFlag, final Integer flags)
    {
        GroupwiseConversation con = null;
        // Only a non-empty local id is searched.
        if (localId != null && localId.length() > 0)
        {
            // if there is a local ID, search conversations by local ID
            con = GroupwiseConversation.findConversation(this.conversations, localId);
        }

        //
        // If the conversation is established, send the message,
        // otherwise broadcast it to all of the recipients
        //
        if (con != null)
        {
            // found an existing conversation
            con.sendMessage(message);
        }
        else if (supportsBroadcast())
        {
            // check options field
            boolean standardBroadcast = false;
            boolean systemBroadcast = false;

            if (flags != null)
            {
                // Bit 0x100 asks for a standard broadcast and 0x200 for a system broadcast.
                // Example: flags 0x300 sets both, and the system service "8" wins over "4".
                standardBroadcast = (flags.intValue() & 0x100) != 0;
                systemBroadcast = (flags.intValue() & 0x200) != 0;
            }

            // With neither bit set the message is dropped without a reply.
            if (systemBroadcast || standardBroadcast)
            {
                // no existing conversation, so create a new one with the broadcast service type
                new GroupwiseConversation(this, recipients, message, this.conversations, systemBroadcast ? "8" : "4");
            }
        }
    }


    //
    // Dispatch responses
    //


    @Override
    public void run()
    {
        // Reader loop for socket mode. Each unit starts with four bytes: the text "HTTP" marks a
        // reply, anything else is a little-endian event number.
        try
        {
            final byte[] buff = new byte[4];

            while (true)
            {
                this.input.readFully(buff);
                // These four bytes are consumed here, so readHttpResponse starts reading the
                // status line just after "HTTP".
                if (buff[0] == 'H' && buff[1] == 'T' && buff[2] == 'T' && buff[3] == 'P')
                {
                    // This is a response
                    readHttpResponse();
                }
                else
                {
                    // Example: bytes 0x6c 0x00 0x00 0x00 give event 0x6c (108), a message event.
                    final int eventNumber = ((buff[3] & 0xff) << 24) | ((buff[2] & 0xff) << 16) | ((buff[1] & 0xff) << 8) | (buff[0] & 0xff);
                    dispatchEvent(eventNumber);
                }
            }
        }
        catch (SocketException se)
        {
            // The socket is also closed by closeConnection and handleDisconnect, which clear
            // loggedIn first, so an expected close is not logged as an error.
            if (this.loggedIn)
            {
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, se);
                this.loggedIn = false;
            }
        }
        catch (Throwable t)
        {
            // Any other failure, including protocol errors from dispatchEvent, also ends the loop
            // and the session.
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
        // Since we are going to close the session, remove it from the session controller.
        GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
    }


    private String readString()
        throws IOException
    {
        // A little-endian length prefix comes first; -1 is treated as a protocol error.
        final int length = GroupwiseService.readIntLE(this.input);
        if (length == -1)
            throw new IOException("NMERR_PROTOCOL");
        final byte[] bytes = new byte[length];
        this.input.readFully(bytes);

        // Strip trailing null
        int actualLen = length;
        // A trailing NUL byte is dropped. Example: length 6 with bytes "hello\0" gives "hello".
        if (length > 0)
            if (bytes[length - 1] == 0)
                --actualLen;

        // Use UTF-8 decoding
        return new String(bytes, 0, actualLen, "UTF-8");
    }


    private static String receiveLine(final InputStream aStream)
        throws IOException
    {
        // Used for the status and header lines of a reply; trimming lets an empty header line end
        // the header loop.
        return receiveLineNoTrim(aStream).trim();
    }


    private static String receiveLineNoTrim(final InputStream aStream)
        throws IOException
    {
        int ch;
        boolean flag = true;
        final StringBuilder line = new StringBuilder(80);

        while (flag)
        {
            // Reads one byte at a time and casts it to char, so each byte maps to one character
            // with no multi-byte decoding.
            ch = aStream.read();
            switch (ch)
            {
                // End of stream ends the line the same way as a line feed, so a closed stream
                // yields an empty or partial line instead of an exception.
                case -1:
                case '\n':
                    flag = false;
                    break;

                // Carriage returns are skipped, so both "\r\n" and "\n" endings produce the same
                // line.
                case '\r':
                    break;

                default:
                    line.append((char) ch);
                    break;
            }
        }
        return line.toString();
    }

    private void dispatchEvent(final int eventNumber)
        throws IOException, CwaException
    {
        // Valid event numbers run from 0x65 to 0x85 (101 to 133). Anything else makes run stop
        // reading.
        if (eventNumber < 0x65 || eventNumber > 0x85)
        {
            throw new IOException("NMERR_PROTOCOL");
        }

        Logger2.log(LogService.LEVEL_DEBUG, "Received event: " + eventNumber);

        final Vector fields = new Vector();
        // Every event starts with the source string. The cases below read the rest of the event,
        // in wire order, so the fields line up with what the handlers expect at each index.
        fields.add(readString());

        switch (eventNumber)
        {
            case 0x0067:
                {
                    // The presence status is a 16-bit little-endian value, followed by the status
                    // text. The capabilities field that handlePresenceEvent can read is not read
                    // on this path.
                    fields.add(Integer.valueOf(GroupwiseService.readInt16LE(this.input)));
                    fields.add(readString());
                    handlePresenceEvent(fields);
                }
                break;

            case 0x0069:
                {
                    fields.add(readString());
                    handleIgnoredEvent(fields);
                }
                break;

            case 0x006a:
                {
                    fields.add(readString());
                    // Accept events carry a trailing 32-bit value after the conversation id.
                    fields.add(Integer.valueOf(GroupwiseService.readIntLE(this.input)));
                    handleConfResponse(fields, true);
                }
                break;

            case 0x006b:
                {
                    fields.add(readString());
                    fields.add(Integer.valueOf(GroupwiseService.readIntLE(this.input)));
                    handleRemoveContactEvent(fields);
                }
                break;

            case 0x006c:
                {
                    fields.add(readString());
                    fields.add(Integer.valueOf(GroupwiseService.readIntLE(this.input)));
                    // Message layout: conversation id, 32-bit message type, then the text,
                    // matching indexes 1 to 3 in handleMessageEvent.
                    fields.add(readString());
                    handleMessageEvent(fields, false);
                }
                break;

            case 0x0070:
                {
                    fields.add(readString());
                    handleTypingEvent(fields, true);
                }
                break;

            case 0x0071:
                {
                    fields.add(readString());
                    handleTypingEvent(fields, false);
                }
                break;

            case 0x0072:
            case 0x0073:
                {
                    // Disconnect events carry only the source string read above.
                    handleDisconnect(fields, eventNumber);
                }
                break;

            case 0x0075:
                {
                    fields.add(readString());
                    fields.add(readString());
                    // The invite reads the conversation id and message, so handleConfInvite sees
                    // three fields here and uses an empty service.
                    handleConfInvite(fields);
                }
                break;

            case 0x0076:
                {
                    fields.add(readString());
                    handleConfLeft(fields);
                }
                break;

            case 0x0077:
                {
                    fields.add(readString());
                    handleConfResponse(fields, false);
                }
                break;

            case 0x0079:
                {
                    fields.add(readString());
                    fields.add(Integer.valueOf(GroupwiseService.readIntLE(this.input)));
                    fields.add(readString());
                    // Same layout as 0x6c; true tells handleMessageEvent not to convert the text
                    // from RTF.
                    handleMessageEvent(fields, true);
                }
                break;

            case 0x007a:
                {
                    fields.add(readString());
                    fields.add(Integer.valueOf(GroupwiseService.readIntLE(this.input)));
                    fields.add(readString());
                    // The broadcast layout leaves the conversation id at index 1 and the text at
                    // index 3, while handleBroadcastEvent reads index 1.
                    handleBroadcastEvent(fields, false);
                }
                break;

            case 0x007b:
                {
                    fields.add(readString());
                    fields.add(Integer.valueOf(GroupwiseService.readIntLE(this.input)));
                    fields.add(readString());
                    handleBroadcastEvent(fields, true);
                }
                break;

            case 0x0081:
                {
                    fields.add(readString());
                    fields.add(readString());
                    // handleChatEvent reads the conversation id from index 1 and the text from
                    // index 2.
                    handleChatEvent(fields);
                }
                break;

            case 0x0084:
                {
                    fields.add(readString());
                    // Reads a 16-bit value between the two strings; handleChatRemovedEvent uses
                    // only the conversation id at index 1.
                    fields.add(Integer.valueOf(GroupwiseService.readInt16LE(this.input)));
                    fields.add(readString());
                    handleChatRemovedEvent(fields);
                }
                break;
            default:
                break;
        }
    }


    private void handleDisconnect(final Vector fields, final int eventNumber) throws CwaException
    {
        // Only the session currently registered for this device, and still logged in, tells the
        // device and removes itself, so a replaced session shuts down quietly.
        final GroupwiseImSession session = (GroupwiseImSession) GroupwiseService.getInstance().getSession(this.deviceIdentification);

        if (session == this && this.loggedIn)
        {
            switch (eventNumber)
            {
                // Event 0x72 is reported as status 104 and 0x73 as 303.
                case 0x0072:
                    this.serverListener.sendStatus(104, null);
                    break;

                case 0x0073:
                    this.serverListener.sendStatus(303, null);
                    break;

                default:
                    break;
            }
            GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
        }
        this.loggedIn = false;
        // In proxy and MINA modes there is no socket, and the method ends after clearing the
        // logged-in flag.
        if (this.socket == null)
        {
            return;
        }

        try
        {
            this.output.close();
            this.input.close();
            // Closing the socket also makes run's next read fail; loggedIn is already false, so
            // that read error is not logged.
            this.socket.close();

            this.socket = null;
            this.output = null;
        }
        catch (IOException ioe)
        {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioe);
            throw new CwaException(ioe.getMessage());
        }
    }


    private void handleConfInvite(final Vector fields)
    {
        // Index 0 is the inviter, 1 the server conversation id and 2 the message. The optional
        // index 3 is the service type.
        final String from = fields.elementAt(0).toString();
        final String con = fields.elementAt(1).toString();
        final String msg = fields.elementAt(2).toString();
        String service = "";
        if (fields.size() > 3)
        {
            service = fields.elementAt(3).toString();
        }

        final GroupwiseConversation conv = new GroupwiseConversation(this);
        conv.setConversationId(con);
        // Service "256" marks the conversation ready, the same state joinchat sets for chat rooms.
        if (service.equals("256"))
        {
            conv.setReady(true);
        }
        this.conversations.add(conv);

        final GroupwiseContact cont = getFirstContact(from);
        if (cont != null)
        {
            // A known inviter is announced with full name and the new conversation's device guid.
            this.serverListener.sendArrayPairs(new String[] { cont.getGroup() },
                                               new String[] { cont.getUserDetails().getFullName() }, conv.getKey().getGuid(),
                                               cont.getGroup(), cont.getUserDetails().getFullName(), msg);
        }
        else
        {
            // An unknown inviter is looked up with the conversation id as request guid;
            // handleGetDetailsResponse matches the "PENDING_CONF_INVITE: " prefix and finishes the
            // notice.
            sendGetDetails(from, con, "PENDING_CONF_INVITE: " + msg);
        }
    }


    private void handleConfLeft(final Vector fields)
    {
        final String from = fields.elementAt(0).toString();
        final String conv = fields.elementAt(1).toString();

        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conv);

        // An unknown participant is looked up first, and handleGetDetailsResponse then sends the
        // same notice.
        final GroupwiseContact cont = getFirstContact(from);
        if (cont == null)
        {
            // Participant not in list, get details and perform processing in handleGetDetailsResponse
            sendGetDetails(from, conv, "PENDING_CONF_INVITE_NOTIFY");
            return;
        }

        if (con != null && cont != null)
        {
            // A participant still pending is not announced as having left.
            if (!con.isPending(cont))
            {
                this.serverListener.sendProperty(con.getKey().getGuid(), "", "", cont.getGroup(), cont.getName());
            }
        }
    }


    private void handleConfResponse(final Vector fields, final boolean accepted)
    {
        final String from = fields.elementAt(0).toString();
        final String conv = fields.elementAt(1).toString();

        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conv);
        final GroupwiseContact cont = getFirstContact(from);
        // Events for unknown conversations are ignored.
        if (con != null)
        {
            if (accepted)
            {
                // An unknown contact is looked up; the context depends on whether the conversation
                // is a plain conference or a ready chat room.
                if (cont == null)
                {
                    // Participant not in list, get details and perform processing in handleGetDetailsResponse
                    if (con.isReady() == false)
                        sendGetDetails(from, conv, "PENDING_CONF_ACCEPT");
                    else
                        sendGetDetails(from, conv, GroupwiseImSession.PENDING_CHAT_ROOM_PART_STATE);
                }
                else
                {
                    // Plain conference: the contact joins, the device gets code 0, and a getstatus
                    // request refreshes a contact shown as unavailable.
                    if (con.isReady() == false)
                    {
                        // Participant found
                        con.addParticipant(cont);

                        // Successful completion
                        this.serverListener.sendRecord(0, null, con.getKey().getGuid(),
                                                       cont.getGroup(), cont.getName());

                        Contact presence = cont.getUserDetails();
                        if (presence != null && !presence.isAvailable())
                        {
                            final Vector fields1 = new Vector();
                            fields1.add(new GroupwiseField("NM_A_SZ_DN", 13, cont.getDn()));
                            sendRequest(new PendingRequest("getstatus", fields1));
                        }
                    }
                    else
                    {
                        // Chat room: pending is read before addParticipant. A pending invitee gets
                        // a code 0 record; anyone else is announced in a list of type 1.
                        boolean pending = con.isPending(cont);
                        con.addParticipant(cont);

                        final GroupwiseContact userInfo = new GroupwiseContact();
                        userInfo.setDn(cont.getGroup());
                        userInfo.setDisplayName(cont.getName());

                        if (pending)
                        {
                            this.serverListener.sendRecord(0, null, con.getKey().getGuid(),
                                                           cont.getGroup(), cont.getName());
                        }
                        else
                        {
                            this.serverListener.sendVectorList(1, con.getKey().getGuid(), null, new AttributeInfo[] { userInfo }, null);
                        }
                    }
                }
            }

            // Handle reject response
            else
            {
                // A rejection from an unknown contact is looked up first and finished in
                // handleGetDetailsResponse.
                if (cont == null)
                {
                    // Participant not in list, get details and perform processing in handleGetDetailsResponse
                    sendGetDetails(from, conv, "PENDING_CONF_REJECT");
                    return;
                }

                // Participant found, remove from participants
                int result = con.removePending(cont);
                // A plain conference with no participants left, for which removePending returned
                // 0, is dropped. Either way the device gets code 100 for the rejection.
                if (con.getParticipantCount() == 0 && result == 0 && !con.isReady())
                {
                    // no more participants and pending, remove conversation
                    this.conversations.remove(con);
                }

                // Response #100 (exception)
                this.serverListener.sendRecord(100, null, con.getKey().getGuid(), cont.getGroup(), cont.getName());
            }

        }

    }

    /**
     * Merges the server's refreshed contact list into the local folders and contacts, then tells
     * the device the new folder's id with a fresh etag. Failures are mapped to device codes.
     */
    private void handleCreateFolderResponse(final String context1, final AbstractCollection sentFields,
                                            final AbstractCollection rcvFields, final int response)
    {
        final GroupwiseField rField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", rcvFields);
        final GroupwiseField fName = GroupwiseField.findByTag("NM_A_SZ_DISPLAY_NAME", sentFields);
        final GroupwiseField fResults = GroupwiseField.findByTag("NM_A_FA_CONTACT_LIST", rcvFields);
        // Success needs result 0, the new object id and the contact list; anything else falls to
        // the error branch.
        if (response == 0 && rField != null && fResults != null)
        {
            final Vector items = Folder.parseFolders((AbstractCollection) fResults.getValue());
            // the first item is skipped before the folder list is rebuilt
            items.remove(0);
            for (Iterator iter = items.iterator(); iter.hasNext();)
            {
                final Folder folder = (Folder) iter.next();

                // Known folders only take the new sequence number; unknown ones, such as the
                // created folder, are added.
                final Folder existing = Folder.findById(this.folders, folder.getGroup());

                if (existing != null)
                {
                    existing.setSequenceNumber(folder.getSequenceNumber());
                }
                else
                {
                    this.folders.add(folder);
                }
            }

            final AbstractCollection coll = GroupwiseField.filterByTag("NM_A_FA_CONTACT", (AbstractCollection) fResults.getValue());
            for (Iterator iter = coll.iterator(); iter.hasNext();)
            {
                final GroupwiseField field = (GroupwiseField) iter.next();

                // Entries with method 2 carry old values and are skipped; the rest refresh the
                // sequence number of a cached contact with that DN.
                if (field.getMethod() != 2)
                {
                    final GroupwiseField idField = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) field.getValue());
                    final GroupwiseContact cont = getFirstContact(idField.getValueAsString());
                    if (cont != null)
                    {
                        final GroupwiseField sequence = GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER", (AbstractCollection) field.getValue());
                        cont.setSequenceNumber(Integer.valueOf(sequence.getValueAsString()));
                    }
                }
            }
            // The etag is computed over all folders after the merge, so the device can compare it
            // with its own list.
            this.serverListener.sendRequest(0, null,
                                                getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])), fName.getValueAsString(),
                                                rField.getValueAsString());
        }
        else  // error handling
        {
            // Server code 53542 becomes device code 122, 53548 becomes 123, and anything else
            // becomes 100.
            int newResponse = 100;
            switch (response)
            {
                case 53542:
                    newResponse = 122;
                    break;
                case 53548:
                    newResponse = 123;
                    break;
                default:
                    break;
            }
            final String groupName = fName == null ? null : fName.getValueAsString();
            this.serverListener.sendRequest(newResponse, null, null, groupName, "");
        }
    }


    private void handleUpdateItemResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // The presence of CONTACT_ID and CONTACT_NEWNAME marks a contact rename from
        // onUpdateContactRequest.
        final GroupwiseField fName = GroupwiseField.findByTag("CONTACT_ID", sentFields);
        final GroupwiseField fNewName = GroupwiseField.findByTag("CONTACT_NEWNAME", sentFields);
        if (fName != null && fNewName != null)
        {
            if (response == 0)
            {
                this.serverListener.sendSimple(0, null, fName.getValueAsString(), fNewName.getValueAsString(), null);
            }
            else if (response == 53543)
            {
                this.serverListener.sendSimple(111, null, fName.getValueAsString(), fNewName.getValueAsString(), null);
            }
            else
            {
                this.serverListener.sendSimple(100, null, fName.getValueAsString(), fNewName.getValueAsString(), null);
            }
            return;
        }

        // Otherwise GROUP and GROUP_NEWNAME mark a folder rename from onRenameGroupRequest.
        final GroupwiseField groupField = GroupwiseField.findByTag("GROUP", sentFields);
        final GroupwiseField groupNewNameField = GroupwiseField.findByTag("GROUP_NEWNAME", sentFields);
        if (groupField != null && groupNewNameField != null)
        {
            final Folder group = (Folder) groupField.getValue();
            if (response == 0)
            {
                this.serverListener.sendTriple(0, null,
                                               getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])), group.getGroup(), "",
                                               groupNewNameField.getValueAsString());
                // Only on success is the cached folder renamed; the copy sent in the request was
                // never stored.
                group.setName((String) groupNewNameField.getValue());
            }
            else
            {
                this.serverListener.sendTriple(100, null, null, group.getGroup(), "",
                                               groupNewNameField.getValueAsString());
            }
        }
    }


    private void handleMoveContactResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        String sourceGroupId = null;
        final GroupwiseField fSource = GroupwiseField.findByTag("OLD_PARENT_ID", sentFields);
        if (fSource != null)
        {
            sourceGroupId = fSource.getValueAsString();
        }

        String targetGroupId = null;
        final GroupwiseField fTarget = GroupwiseField.findByTag("NM_A_SZ_PARENT_ID", sentFields);
        if (fTarget != null)
        {
            targetGroupId = fTarget.getValueAsString();
        }

        // Both the old and new folder ids are needed from the stored request, or nothing is
        // reported.
        if (sourceGroupId != null && targetGroupId != null)
        {
            GroupwiseContact moveContact = null;
            final GroupwiseField fTempContact = GroupwiseField.findByTag("MOVE_CONTACT", sentFields);
            if (fTempContact != null)
            {
                moveContact = (GroupwiseContact) fTempContact.getValue();
            }
            if (moveContact != null)
            {
                if (response == 0)
                {
                    final GroupwiseField fReceivedList = GroupwiseField.findByTag("NM_A_FA_CONTACT_LIST", rcvFields);
                    if (fReceivedList != null)
                    {
                        final AbstractCollection coll = GroupwiseField.filterByTag("NM_A_FA_CONTACT", (AbstractCollection) fReceivedList.getValue());
                        for (Iterator iter = coll.iterator(); iter.hasNext();)
                        {
                            final GroupwiseField field = (GroupwiseField) iter.next();

                            // Method-5 entries carry the new values; their sequence number updates
                            // the moved contact.
                            if (field.getMethod() == 5)
                            {
                                final GroupwiseField sequence = GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER", (AbstractCollection) field.getValue());
                                if (sequence != null)
                                {
                                    moveContact.setSequenceNumber(Integer.parseInt(sequence.getValueAsString()));
                                }
                            }
                        }
                    }

                    // The contact's parent changes and it moves from the old folder's children to
                    // the new folder's, when each folder is cached.
                    moveContact.setParentId(targetGroupId);
                    final Folder oldFolder = Folder.findById(this.folders, sourceGroupId);
                    if (oldFolder != null)
                        oldFolder.removeChild(moveContact);

                    final Folder newFolder = Folder.findById(this.folders, targetGroupId);
                    if (newFolder != null)
                        newFolder.addChild(moveContact);

                    if (fReceivedList != null)
                    {
                        final AbstractCollection coll1 = GroupwiseField.filterByTag("NM_A_FA_FOLDER", (AbstractCollection) fReceivedList.getValue());
                        for (Iterator iter = coll1.iterator(); iter.hasNext();)
                        {
                            final GroupwiseField field = (GroupwiseField) iter.next();
                            // The folders that the server refreshed get their new sequence numbers
                            // too.
                            if (field.getMethod() == 5)
                            {
                                final GroupwiseField idField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", (AbstractCollection) field.getValue());
                                final GroupwiseField sequence = GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER", (AbstractCollection) field.getValue());
                                if (idField != null && sequence != null)
                                {
                                    final Folder folder = Folder.findById(this.folders, idField.getValueAsString());
                                    if (folder != null)
                                        folder.setSequenceNumber(Integer.valueOf(sequence.getValueAsString()));
                                }
                            }
                        }
                    }

                    // The etag is taken after the local move so it reflects the new layout.
                    this.serverListener.sendTagged(0, null,
                                                   getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])),
                                                   moveContact.getGroup(), sourceGroupId, targetGroupId, "", "");
                }
                else
                {
                    this.serverListener.sendTagged(100, null, null, moveContact.getGroup(), sourceGroupId, "", "",
                                                   "");
                }
            }
        }
    }


    private void handleGetStatusResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        final GroupwiseField fDn = GroupwiseField.findByTag("NM_A_SZ_DN", sentFields);
        final GroupwiseField fStatus = GroupwiseField.findByTag("NM_A_SZ_STATUS", rcvFields);

        final GroupwiseField fMessage = GroupwiseField.findByTag("NM_A_SZ_MESSAGE_BODY", rcvFields);

        // check to see if this contact's client is capable (bit 1 of the capabilities)
        final GroupwiseField fCapabilities = GroupwiseField.findByTag("NM_A_UD_CAPABILITIES", rcvFields);
        boolean capable = false;
        // The lowest capability bit marks a capable client. Example: "3" gives 3 & 1 = 1, so
        // capable is true.
        if (fCapabilities != null && (Integer.parseInt(fCapabilities.getValueAsString()) & 1) == 1)
        {
            capable = true;
        }

        // The contact is found by the DN sent in the request, and the status is read from the
        // reply.
        if (fDn != null && fStatus != null)
        {
            final GroupwiseContact cont = getFirstContact(fDn.getValueAsString());
            if (cont != null)
            {
                Contact user = cont.getUserDetails();
                if (user != null)
                {
                    user.setStatus(Integer.parseInt((String) fStatus.getValue()));
                    if (fMessage != null)
                    {
                        user.setStatusText((String) fMessage.getValue());
                    }
                    else
                    {
                        user.setStatusText("");
                    }
                    user.setCapable(capable);

                    // Test context to handle request on message
                    final GroupwiseField fContext = GroupwiseField.findByTag("REQUEST_CONTEXT", sentFields);
                    String contextStr = fContext != null ? fContext.getValueAsString() : null;

                    // Only a status request started by the message path carries this prefix; the
                    // tail is guid;text;sender.
                    if (contextStr != null && contextStr.startsWith(GroupwiseImSession.GET_STATUS_ON_MESSAGE_PREFIX))
                    {
                        // Get the guid and message
                        String[] strs = splitMessageContext(contextStr.substring(GroupwiseImSession.GET_STATUS_ON_MESSAGE_PREFIX.length()));
                        String guid = strs[0];
                        String text = strs[1];
                        String from = strs[2];

                        if (user.isAvailable())
                        {
                            // If a new display name was returned from the server, send it
                            if (!from.equals(cont.getGroup()))
                            {
                                this.serverListener.sendOptions(0, null,
                                                                1, new String[] { cont.getGroup() },
                                                                new String[] { from },
                                                                new int[] { user.getAvailabilityLevel() });
                            }
                            new GroupwiseConversation(this, cont.getGroup(), guid, text, this.conversations);
                        }
                        else
                        {
                            // An unavailable recipient gets code 354 for that guid and no
                            // conversation.
                            this.serverListener.sendNamed(354, guid, cont.getGroup());
                        }
                    }
                    // Presence goes to the device for every handled status reply, with or without
                    // a message context.
                    this.serverListener.sendPresence(cont.getGroup(), user.isAvailable(), user.isCapable(),
                                                     user.getAvailabilityLevel(), user.getStatusText());
                }
            }
        }
    }


    private void handleGetDetailsResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // Each NM_A_FA_RESULTS entry is one looked-up user. It is cached before any context
        // handling so that later getFirstContact calls find it.
        final AbstractCollection rFields = GroupwiseField.filterByTag("NM_A_FA_RESULTS", rcvFields);
        if (rFields != null)
        {

            GroupwiseField fContext = GroupwiseField.findByTag("REQUEST_CONTEXT", sentFields);
            for (Iterator iter = rFields.iterator(); iter.hasNext();)
            {
                GroupwiseField cField = (GroupwiseField) iter.next();
                final Contact user = new Contact((Vector) cField.getValue());
                final GroupwiseContact cont = new GroupwiseContact(user);
                addContact(cont);

                if (fContext != null)
                {
                    String strContext = (String) fContext.getValue();
                    GroupwiseConversation con = null;
                    final GroupwiseField gField = GroupwiseField.findByTag("REQUEST_GUID", sentFields);
                    if (gField != null)
                    {
                        final String guid = (String) gField.getValue();
                        con = GroupwiseConversation.findConversation(this.conversations, guid);
                    }
                    // The message, broadcast and access-list contexts do not need a conversation.
                    // Every other context needs the conversation named by REQUEST_GUID; if it is
                    // gone, the whole method returns, skipping any later results and the failure
                    // report.
                    boolean isUnsolicited = true;
                    if (strContext.startsWith(GroupwiseImSession.GET_DETAILS_ON_MESSAGE_PREFIX)
                        || strContext.startsWith(GroupwiseImSession.PROCESS_EVENT_RECEIVE_BROADCAST_PREFIX)
                        || strContext.startsWith(GroupwiseImSession.GET_DETAILS_ACCESS_LIST_PREFIX))
                    {
                        isUnsolicited = false;
                    }
                    if (con == null && isUnsolicited)      // the conversation was already closed
                        return;
                    // Message context: the next step is a getstatus request carrying the status
                    // context, handled in handleGetStatusResponse.
                    if (strContext.startsWith(GroupwiseImSession.GET_DETAILS_ON_MESSAGE_PREFIX))
                    {
                        // Get the guid and message
                        String[] strs = splitMessageContext(strContext.substring(GroupwiseImSession.GET_DETAILS_ON_MESSAGE_PREFIX.length()));
                        final String guid = strs[0];
                        final String text = strs[1];
                        final String from = strs[2];
                        final String statusContext = GroupwiseImSession.GET_STATUS_ON_MESSAGE_PREFIX + guid + ";" + text + ";" + from;

                        // Once we get the details, we need to get the contact's presence information (sets the status)
                        final Vector statusFields = new Vector();
                        statusFields.add(new GroupwiseField("NM_A_SZ_DN", 13, cont.getDn()));
                        statusFields.add(new GroupwiseField("REQUEST_CONTEXT", 1, 10, statusContext));
                        sendRequest(new PendingRequest("getstatus", statusFields));
                        continue;
                    }
                    // Access-list context: the binding is rebuilt from the now-cached contact and
                    // onUpdateAccessListRequest runs again, which now passes its lookup check.
                    if (strContext.startsWith(GroupwiseImSession.GET_DETAILS_ACCESS_LIST_PREFIX))
                    {
                        // Get access list
                        String[] strs = strContext.substring(GroupwiseImSession.GET_DETAILS_ACCESS_LIST_PREFIX.length()).split(";");
                        final int operation = Integer.parseInt(strs[0]);
                        final String groupwiseAddress = strs[1];
                        final BindingInfo binding = new Binding();
                        binding.setValue(cont.getDn());
                        binding.setLabel(cont.getName());
                        binding.setIndex(Integer.parseInt(strs[3]));
                        onUpdateAccessListRequest(operation, groupwiseAddress, binding);
                        continue;
                    }
                    if (strContext.startsWith(GroupwiseImSession.PROCESS_EVENT_RECEIVE_BROADCAST_PREFIX))
                    {
                        // Get the message and flags
                        final String broadcast = strContext.substring(GroupwiseImSession.PROCESS_EVENT_RECEIVE_BROADCAST_PREFIX.length());
                        // The text ends at the last ';' and the flags follow it. Example:
                        // "hi;there;256" gives text "hi;there" and flags 256.
                        final String text = broadcast.substring(0, broadcast.lastIndexOf(';'));
                        final Integer flags = Integer.valueOf(broadcast.substring(broadcast.lastIndexOf(';') + 1));
                        this.serverListener.onMultiMessage(cont.getGroup(), cont.getName(), null, null, text, true, flags);
                        continue;
                    }
                    if (strContext.equals("PENDING_CONF_INVITE_NOTIFY"))
                    {
                        this.serverListener.sendProperty(con.getKey().getGuid(), "", "", cont.getGroup(), cont.getName());
                        continue;
                    }
                    // Deferred work from handleConfResponse for a plain conference accept.
                    if (strContext.equals("PENDING_CONF_ACCEPT"))
                    {
                        // Participant found
                        con.addParticipant(cont);
                        // Successful completion
                        this.serverListener.sendRecord(0, null, con.getKey().getGuid(),
                                                       cont.getGroup(), cont.getName());
                        continue;
                    }
                    // Deferred rejection: the conversation is dropped when no participants remain
                    // and removePending returned 0.
                    if (strContext.equals("PENDING_CONF_REJECT"))
                    {
                        // Participant found, remove from participants
                        int result = con.removePending(cont);

                        if (con.getParticipantCount() == 0 && result == 0)
                        {
                            // no more participants and pending, remove conversation
                            this.conversations.remove(con);
                        }

                        // Response #100 (exception)
                        this.serverListener.sendRecord(100, null, con.getKey().getGuid(), cont.getGroup(), cont.getName());
                        continue;
                    }
                    // Deferred chat-room join or invite: a pending invitee gets a code 0 record;
                    // others are listed with type 1 for participants or 4 for invitees.
                    if (strContext.equals(GroupwiseImSession.PENDING_CHAT_ROOM_PART_STATE) || strContext.equals(GroupwiseImSession.PENDING_CHAT_ROOM_INVITED_STATE))
                    {
                        boolean pending = con.isPending(cont);
                        con.addParticipant(cont);
                        final GroupwiseContact userInfo = new GroupwiseContact();
                        userInfo.setDn(cont.getGroup());
                        userInfo.setDisplayName(cont.getName());
                        if (pending)
                        {
                            this.serverListener.sendRecord(0, null, con.getKey().getGuid(),
                                                           cont.getGroup(), cont.getName());
                            continue;
                        }
                        int rightsParam = 1;
                        if (strContext.equals(GroupwiseImSession.PENDING_CHAT_ROOM_INVITED_STATE))
                        {
                            rightsParam = 4;
                        }
                        this.serverListener.sendVectorList(rightsParam, con.getKey().getGuid(), null, new AttributeInfo[] { userInfo }, null);
                        continue;
                    }
                    // Deferred participant from handleJoinConfResponse; the device is told only
                    // when addParticipant returns true.
                    if (strContext.equals("PROCESS_JOIN_CONF_RESPONSE"))
                    {
                        if (con.addParticipant(cont))
                        {
                            // Successful completion
                            this.serverListener.sendRecord(0, null, con.getKey().getGuid(), cont.getGroup(), cont.getName());
                        }
                        continue;
                    }
                    // Deferred incoming message: the sender joins the conversation, the text is
                    // delivered, and a getstatus request fetches the sender's presence.
                    if (strContext.startsWith("PROCESS_EVENT_RECEIVE_MESSAGE:"))
                    {
                        con.addParticipant(cont);
                        final String text = strContext.substring("PROCESS_EVENT_RECEIVE_MESSAGE:".length());
                        this.serverListener.sendMessage(cont.getGroup(), cont.getName(), this.userRecord.getDisplayName(),
                                                        con.getKey().getGuid(), text);
                        // Once we get the details, we need to get the contact's presence information (sets the status)
                        final Vector statusFields = new Vector();
                        statusFields.add(new GroupwiseField("NM_A_SZ_DN", 13, cont.getDn()));
                        sendRequest(new PendingRequest("getstatus", statusFields));
                        continue;
                    }
                    if (strContext.startsWith("PENDING_CONF_INVITE: "))
                    {
                        final String text = strContext.substring("PENDING_CONF_INVITE: ".length());

                        this.serverListener.sendArrayPairs(new String[] { cont.getGroup() },
                                                           new String[] { cont.getUserDetails().getFullName() },
                                                           con.getKey().getGuid(), cont.getGroup(),
                                                           cont.getUserDetails().getFullName(), text);
                    }
                }
            }

            // if GET_DETAILS fails, then send error message
            if (rFields.size() == 0 && fContext != null)
            {
                // Reached only when the server returned no results. Message and access-list
                // lookups report 112 to the device; other contexts end quietly.
                String strContext = (String) fContext.getValue();

                if (strContext.startsWith(GroupwiseImSession.GET_DETAILS_ON_MESSAGE_PREFIX))
                {
                    // Get the guid and sender
                    final String[] strs = splitMessageContext(strContext.substring(GroupwiseImSession.GET_DETAILS_ON_MESSAGE_PREFIX.length()));
                    final String guid = strs[0];
                    final String from = strs[2];

                    // The failed message is reported against its guid and the identifier the
                    // device used.
                    serverListener.sendNamed(112, guid, from);

                }
                else if (strContext.startsWith(GroupwiseImSession.GET_DETAILS_ACCESS_LIST_PREFIX))
                {
                    // Get access list
                    final String[] strs = strContext.substring(GroupwiseImSession.GET_DETAILS_ACCESS_LIST_PREFIX.length()).split(";");
                    final int operation = Integer.parseInt(strs[0]);
                    final String groupwiseAddress = strs[1];
                    final BindingInfo binding = new Binding();
                    binding.setValue(strs[2]);
                    binding.setIndex(Integer.parseInt(strs[3]));
                    // Index 2 of the context is the original DN, since no contact was found to
                    // supply one.
                    serverListener.sendHandle(Integer.valueOf(operation), 112, groupwiseAddress, binding);

                }
            }
        }
    }


    private void handleDeleteContactResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // Contact deletes carry NM_A_SZ_PARENT_ID; folder deletes from onRemoveGroupRequest do
        // not.
        if (GroupwiseField.findByTag("NM_A_SZ_PARENT_ID", sentFields) != null)
        {
            GroupwiseField field;
            String groupId = null;
            field = GroupwiseField.findByTag("REMOVE_GROUPID", sentFields);
            if (field != null)
            {
                groupId = (String) field.getValue();
            }
            String groupName = null;
            field = GroupwiseField.findByTag("REMOVE_GROUPNAME", sentFields);
            if (field != null)
            {
                groupName = (String) field.getValue();
            }
            GroupwiseContact contact = null;
            field = GroupwiseField.findByTag("REMOVE_CONTACT", sentFields);
            if (field != null)
            {
                contact = (GroupwiseContact) field.getValue();
            }
            // The contact comes from the stored REMOVE_CONTACT field; without it nothing is
            // reported.
            if (contact != null)
            {
                if (response == 0)
                {
                    this.serverListener.sendIdentity(0, null,
                                                     getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])), contact.getGroup(), groupId,
                                                     groupName);
                    // The copy leaves the cache only after the server confirms.
                    removeContact(contact);
                }
                else
                {
                    this.serverListener.sendIdentity(100, null, null, contact.getGroup(), groupId, groupName);
                }
            }
        }
        else
        {
            String groupName = null;
            String groupId = null;
            // The GROUP field is read back from the stored request to find the folder and report
            // its id and name.
            final GroupwiseField fGroup = GroupwiseField.findByTag("GROUP", sentFields);
            if (fGroup != null)
            {
                final Folder folder = (Folder) fGroup.getValue();
                this.folders.remove(folder);
                groupId = folder.getGroup();
                groupName = folder.getName();
            }

            if (response == 0)
            {
                this.serverListener.sendDisplayName(0, null,
                                                    getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])),
                                                    groupId, groupName);
            }
            else
            {
                this.serverListener.sendDisplayName(100, null, null, groupId, groupName);
            }

        }

    }


    private void handleBlockResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // A block request carries NM_A_SZ_BLOCKING_DENY_ITEM and an unblock carries
        // nnmBlockingDenyList; with neither, nothing is reported.
        GroupwiseField field = GroupwiseField.findByTag("NM_A_SZ_BLOCKING_DENY_ITEM", sentFields);

        String contactId = "";

        if (field == null)
        {
            field = GroupwiseField.findByTag("nnmBlockingDenyList", sentFields);
        }

        if (field == null)
        {
            return;
        }

        final GroupwiseContact contact = getFirstContact(field.getValueAsString());
        if (contact != null)
        {
            contactId = contact.getGroup();
            // Method 5 means block: the contact is flagged and its DN joins denyList. Any other
            // method clears both.
            if (field.getMethod() == 5)
            {
                contact.setFlag(true);
                this.denyList.add(contact.getDn());
            }
            else
            {
                contact.setFlag(false);
                this.denyList.remove(contact.getDn());
            }
        }

        // The reported state comes from the sent field's method, so an unknown contact still gets
        // a reply, with an empty id.
        boolean blockState = (field.getMethod() == 5);
        if (response == 0)
        {
            this.serverListener.sendFlaggedRequest(0, null,
                                                   getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])),
                                                   contactId, blockState);
        }
        else
        {
            this.serverListener.sendFlaggedRequest(100, null, null, contactId, blockState);
        }
    }

    /**
     * A sent message needs no follow-up; handleResponse has already cleared its pending entry.
     */
    private void handleSendMessageResponse(final String context1, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // nothing to do for a sent message
    }


    private void handleCreateSearchResponse(final String context1, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // Extract request parameters
        final GroupwiseField rField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", sentFields);
        final GroupwiseField fSearchType = GroupwiseField.findByTag("RESPONSE_TYPE", sentFields);
        final GroupwiseField fQueryLimit = GroupwiseField.findByTag("RESPONSE_SIZE", sentFields);
        final GroupwiseField fStatusIcon = GroupwiseField.findByTag("STATUS_ICON", sentFields);
        final Vector fields = new Vector();
        fields.add(rField);
        fields.add(fSearchType);
        fields.add(fQueryLimit);
        fields.add(fStatusIcon);
        sendRequest(new PendingRequest("getresults", fields));
    }

    private void handleGetResultsResponse(final String context1, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // Get the search type for response type
        int searchType = 0;
        final GroupwiseField fSearchType = GroupwiseField.findByTag("RESPONSE_TYPE", sentFields);
        if (fSearchType != null)
        {
            // The search type and limit come from the stored request, not from the reply.
            searchType = ((Integer) fSearchType.getValue()).intValue();
        }
        // Get the query limit
        int queryLimit = 10;
        final GroupwiseField fQueryLimit = GroupwiseField.findByTag("RESPONSE_SIZE", sentFields);
        if (fQueryLimit != null)
        {
            queryLimit = ((Integer) fQueryLimit.getValue()).intValue();
        }
        // The status icon is read but not used
        final GroupwiseField fStatusIcon = GroupwiseField.findByTag("STATUS_ICON", sentFields);
        if (fStatusIcon != null)
        {
            ((Integer) fStatusIcon.getValue()).intValue();
        }

        // Get the results
        final GroupwiseField fResults = GroupwiseField.findByTag("NM_A_FA_RESULTS", rcvFields);
        AbstractCollection contacts = null;
        if (fResults != null)
        {
            contacts = GroupwiseField.filterByTag("NM_A_FA_CONTACT",
                                                  (AbstractCollection) fResults.getValue());
        }
        // Create arrays of contacts
        final ArrayList userIds = new ArrayList();
        final ArrayList displayNames = new ArrayList();
        final ArrayList presenceObjects = new ArrayList();
        if (contacts != null)
        {
            for (Iterator iter = contacts.iterator(); iter.hasNext();)
            {
                final AbstractCollection contactFields = (AbstractCollection) ((GroupwiseField) iter.next()).getValue();

                String dn = null;
                GroupwiseField field = GroupwiseField.findByTag("NM_A_SZ_DN", contactFields);
                if (field != null)
                {
                    // Set the contact ID
                    dn = field.getValueAsString();
                }

                // Without "Full Name", given name and surname are joined. Example: "Ann" and "Lee"
                // give "Ann Lee"; either one alone is used as is.
                String fullName = null;
                field = GroupwiseField.findByTag("Full Name", contactFields);
                if (field != null)
                {
                    // Set the display name
                    fullName = field.getValueAsString();
                }
                else
                {
                    String givenName = null;
                    field = GroupwiseField.findByTag("Given Name", contactFields);
                    if (field != null)
                    {
                        givenName = field.getValueAsString();
                    }
                    String surname = null;
                    field = GroupwiseField.findByTag("Surname", contactFields);
                    if (field != null)
                    {
                        surname = field.getValueAsString();
                    }
                    if (givenName != null && surname != null)
                    {
                        fullName = givenName + " " + surname;
                    }
                    else if (givenName != null)
                    {
                        fullName = givenName;
                    }
                    else if (surname != null)
                    {
                        fullName = surname;
                    }
                }

                // Set the level
                int level = 0;
                field = GroupwiseField.findByTag("NM_A_SZ_STATUS", contactFields);
                if (field != null)
                {
                    // Contact.decodeLevel turns the server status into the device presence level.
                    level = Contact.decodeLevel(Integer.valueOf(field.getValueAsString()));
                }
                // Entries without a DN or a name are skipped and do not count toward queryLimit;
                // the loop stops once the collected count reaches the limit.
                if (dn != null && fullName != null)
                {
                    userIds.add(dn);
                    displayNames.add(fullName);
                    presenceObjects.add(Integer.valueOf(level));
                }
                // Check the limit
                if (userIds.size() >= queryLimit)
                    break;
            }
        }
        final String[] dns;
        final String[] displayNames2;
        final int[] presenceObj;
        // No matches gives code 112 and null arrays; any match gives code 0.
        int errorCode = 112;
        if (userIds.size() > 0)
        {
            errorCode = 0;
            // Convert the lists to arrays
            dns = (String[]) userIds.toArray(new String[0]);
            displayNames2 = (String[]) displayNames.toArray(new String[0]);
            presenceObj = new int[presenceObjects.size()];
            for (int i = 0; i < presenceObjects.size(); ++i)
                presenceObj[i] = ((Integer) presenceObjects.get(i)).intValue();
        }
        else
        {
            dns = null;
            displayNames2 = null;
            presenceObj = null;
        }
        this.serverListener.sendOptions(errorCode, null, searchType, dns, displayNames2, presenceObj);
    }

    private void handleChatSearchResponse(final String context1, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // Extract request parameters
        final GroupwiseField rField = GroupwiseField.findByTag("NM_A_UD_OBJECT_ID", rcvFields);
        final GroupwiseField fSearchType = GroupwiseField.findByTag("RESPONSE_TYPE", sentFields);
        final GroupwiseField fQueryLimit = GroupwiseField.findByTag("RESPONSE_SIZE", sentFields);
        final Vector fields = new Vector();
        fields.add(rField);
        fields.add(fSearchType);
        fields.add(fQueryLimit);
        sendRequest(new PendingRequest("getchatsearchresults", fields));
    }

    private void handleChatSearchResultsResponse(final String context1, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // Get the search type for response type
        int searchType = 0;
        final GroupwiseField fSearchType = GroupwiseField.findByTag("RESPONSE_TYPE", sentFields);
        if (fSearchType != null)
        {
            searchType = ((Integer) fSearchType.getValue()).intValue();
        }
        // The query limit is read but not applied to chat results
        final GroupwiseField fQueryLimit = GroupwiseField.findByTag("RESPONSE_SIZE", sentFields);
        if (fQueryLimit != null)
        {
            ((Integer) fQueryLimit.getValue()).intValue();
        }
        // Check if we got all results
        final GroupwiseField fStatus = GroupwiseField.findByTag("NM_A_UW_STATUS", rcvFields);
        if (fStatus != null)
        {
            final String statusCode = fStatus.getValueAsString();
            // Status "8" or "9" means more results are waiting. The same search id is requested
            // again, and the cycle repeats until another status arrives.
            if ("8".equals(statusCode) || "9".equals(statusCode))
            {
                // More records exist, continue doing requests
                final GroupwiseField rField = GroupwiseField.findByTag("NM_A_UD_OBJECT_ID", sentFields);
                final Vector fields = new Vector();
                fields.add(rField);
                fields.add(fSearchType);
                fields.add(fQueryLimit);
                sendRequest(new PendingRequest("getchatsearchresults", fields));
                return;
            }
        }
        // We got all results
        final ArrayList chatRooms = new ArrayList();
        // Get the results
        final GroupwiseField fResults = GroupwiseField.findByTag("NM_A_FA_RESULTS", rcvFields);
        String nnmDisplayName;
        if (fResults != null)
        {
            final AbstractCollection chats = GroupwiseField.filterByTag("NM_A_FA_CHAT",
                                                  (AbstractCollection) fResults.getValue());

            for (Iterator iter = chats.iterator(); iter.hasNext();)
            {
                final AbstractCollection chatFields = (AbstractCollection) ((GroupwiseField) iter.next()).getValue();

                // Collect data about chat
                nnmDisplayName = null;
                GroupwiseField field = GroupwiseField.findByTag("nnmDisplayName", chatFields);
                if (field != null)
                {
                    nnmDisplayName = field.getValueAsString();
                }

                String nnmChatOwnerDN = null;
                String displayName = null;
                field = GroupwiseField.findByTag("nnmChatOwnerDN", chatFields);
                if (field != null)
                {
                    // The owner DN is lower-cased. Its cached contact name is shown when known,
                    // otherwise the DN itself.
                    nnmChatOwnerDN = field.getValueAsString().toLowerCase();
                    final GroupwiseContact cont = getFirstContact(nnmChatOwnerDN);
                    // If we did not find a match, use the DN
                    if (cont == null)
                        displayName = nnmChatOwnerDN;
                    else
                        displayName = cont.getName();
                }

                int participantsCount = 0;
                field = GroupwiseField.findByTag("NM_A_UD_PARTICIPANTS", chatFields);
                if (field != null)
                {
                    participantsCount = ((Integer) field.getValue()).intValue();
                }

                // Rooms without a display name are left out.
                if (nnmDisplayName != null)
                {
                    final ItemDetailsInfo chatRoomInfo = new ItemDetails();
                    chatRoomInfo.setGroup(nnmDisplayName);
                    chatRoomInfo.setName(nnmDisplayName);
                    chatRoomInfo.setOwner(nnmChatOwnerDN);
                    chatRoomInfo.setCategory(displayName);
                    chatRoomInfo.setSize(participantsCount);
                    chatRooms.add(chatRoomInfo);
                }
            }
        }
        ItemDetailsInfo[] roomsInfo = null;
        // A chat search reports code 0 even when nothing was found; roomsInfo is then null.
        int errorCode = 0;
        if (chatRooms.size() > 0)
        {
            roomsInfo = (ItemDetailsInfo[]) chatRooms.toArray(new ItemDetailsInfo[0]);
        }
        this.serverListener.sendOptionsWithExtras(errorCode, null, searchType, null, null, null, roomsInfo);
    }

    private void handleJoinChatResponse(final String context1, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // A failed join, or a reply without the chat record, conversation or object id, gets code
        // 100.
        if (response != 0)
        {
            this.serverListener.sendTypedText(100, null, null, null);
            return;
        }
        GroupwiseField grpField = GroupwiseField.findByTag("NM_A_FA_CHAT", rcvFields);
        if (grpField == null)
        {
            this.serverListener.sendTypedText(100, null, null, null);
            return;
        }
        AbstractCollection vChatFields = (AbstractCollection) grpField.getValue();
        String groupText = null;
        grpField = GroupwiseField.findByTag("nnmDisplayName", vChatFields);
        if (grpField != null)
        {
            groupText = grpField.getValueAsString();
        }
        String description = null;
        grpField = GroupwiseField.findByTag("nnmDescription", vChatFields);
        if (grpField != null)
        {
            description = grpField.getValueAsString();
        }
        String amountOfUsers = null;
        grpField = GroupwiseField.findByTag("nnmMaxUsers", vChatFields);
        if (grpField != null)
        {
            amountOfUsers = grpField.getValueAsString();
        }
        String disclaimer = null;
        grpField = GroupwiseField.findByTag("nnmDisclaimer", vChatFields);
        if (grpField != null)
        {
            disclaimer = grpField.getValueAsString();
        }
        final ItemDetailsInfo roomSettingsInfo = new ItemDetails();
        roomSettingsInfo.setGroup(groupText);
        roomSettingsInfo.setName(groupText);
        roomSettingsInfo.setDescription(description);
        // A missing maximum-user field counts as 0.
        roomSettingsInfo.setOrder(amountOfUsers == null ? 0 : Integer.parseInt(amountOfUsers));
        roomSettingsInfo.setUrl(disclaimer);
        int rights = 0;
        grpField = GroupwiseField.findByTag("NM_A_UD_CHAT_RIGHTS", vChatFields);
        if (grpField != null)
        {
            // Server chat rights are mapped to device rights by convertChatRights.
            rights = convertChatRights(Integer.valueOf(grpField.getValueAsString()));
        }
        final GroupwiseContact userInfo = new GroupwiseContact();
        userInfo.setDn(this.userId);
        userInfo.setDisplayName(this.userRecord.getFullName());
        userInfo.setRank(rights);
        grpField = GroupwiseField.findByTag("NM_A_FA_CONVERSATION", rcvFields);
        if (grpField == null)
        {
            this.serverListener.sendTypedText(100, null, null, null);
            return;
        }
        vChatFields = (AbstractCollection) grpField.getValue();
        grpField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", vChatFields);
        if (grpField == null)
        {
            this.serverListener.sendTypedText(100, null, null, null);
            return;
        }
        // The room becomes a ready conversation under the server's object id, and its device guid
        // is sent with the room settings before any participant list.
        final String conversationId = grpField.getValueAsString();
        final GroupwiseConversation conversation = new GroupwiseConversation(this);
        conversation.setConversationId(conversationId);
        conversation.setReady(true);
        this.conversations.add(conversation);
        final String guid = conversation.getKey().getGuid();
        this.serverListener.sendTypedText(0, roomSettingsInfo, userInfo, guid);
        grpField = GroupwiseField.findByTag("NM_A_FA_PARTICIPANTS", vChatFields);
        if (grpField != null)
        {
            final AbstractCollection vParticipants = GroupwiseField.filterByTag("NM_A_FA_PARTICIPANT", (AbstractCollection) grpField.getValue());
            final ArrayList participants = new ArrayList();
            for (Iterator iter = vParticipants.iterator(); iter.hasNext();)
            {
                final GroupwiseField dnField = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) ((GroupwiseField) iter.next()).getValue());
                if (dnField == null)
                {
                    continue;
                }
                String cookie = dnField.getValueAsString();
                // add the participant to the conversation only if the participant is different from the current user
                if (cookie.equalsIgnoreCase(this.userRecord.getDn()))
                {
                    continue;
                }
                final GroupwiseContact currentParticipant = getFirstContact(cookie);
                if (currentParticipant == null)
                {
                    // user is not a contact yet
                    this.sendGetDetails(cookie, conversationId, GroupwiseImSession.PENDING_CHAT_ROOM_PART_STATE);
                    continue;
                }
                conversation.addParticipant(currentParticipant);
                final GroupwiseContact userInfoEntry = new GroupwiseContact();
                userInfoEntry.setDn(currentParticipant.getGroup());
                userInfoEntry.setDisplayName(currentParticipant.getName());
                participants.add(userInfoEntry);
            }
            if (participants.size() > 0)
            {
                // List type 3 carries the users already in the room.
                this.serverListener.sendVectorList(3, guid, null, (AttributeInfo[]) participants.toArray(new GroupwiseContact[0]), null);
            }
        }
        grpField = GroupwiseField.findByTag("NM_A_FA_INVITES", vChatFields);    // invitations
        if (grpField != null)
        {
            final AbstractCollection vParticipants = GroupwiseField.filterByTag("NM_A_FA_PARTICIPANT", (AbstractCollection) grpField.getValue());
            final ArrayList participants = new ArrayList();
            for (Iterator iter = vParticipants.iterator(); iter.hasNext();)
            {
                final GroupwiseField dnField = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) ((GroupwiseField) iter.next()).getValue());
                if (dnField == null)
                {
                    continue;
                }
                String cookie = dnField.getValueAsString();
                // Invitees are reported but not added as participants.
                final GroupwiseContact currentParticipant = getFirstContact(cookie);
                if (currentParticipant == null)
                {
                    // user is not a contact yet
                    this.sendGetDetails(cookie, conversationId, GroupwiseImSession.PENDING_CHAT_ROOM_INVITED_STATE);
                    continue;
                }
                final GroupwiseContact userInfoEntry = new GroupwiseContact();
                userInfoEntry.setDn(currentParticipant.getGroup());
                userInfoEntry.setDisplayName(currentParticipant.getName());
                participants.add(userInfoEntry);
            }
            if (participants.size() > 0)
            {
                // List type 4 carries the users invited to the room.
                this.serverListener.sendVectorList(4, guid, null, (AttributeInfo[]) participants.toArray(new GroupwiseContact[0]), null);
            }
        }
    }

    private void handleChatCreateResponse(final String context, final AbstractCollection sentFields, final ItemDetailsInfo result, final AbstractCollection rcvFields, final int response)
    {
        // The room name also becomes its group id in the reply, which uses operation type 8.
        result.setGroup(result.getName());
        if (response != 0)
        {
            this.serverListener.sendRecordTyped(8, 100, result);
        }
        else
        {
            this.serverListener.sendRecordTyped(8, 0, result);
        }
    }

    /**
     * Reports the room deletion as operation type 2, with the room named from the sent display
     * name.
     */
    private void handleChatDeleteResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        String displayName = "";
        GroupwiseField field = GroupwiseField.findByTag("nnmDisplayName", sentFields);
        if (field != null)
        {
            displayName = field.getValueAsString();
        }
        final ItemDetailsInfo result = new ItemDetails();
        result.setGroup(displayName);
        if (response != 0)
        {
            this.serverListener.sendRecordTyped(2, 100, result);
        }
        else
        {
            this.serverListener.sendRecordTyped(2, 0, result);
        }
    }

    private void handleChatUpdateResponse(final String context, final AbstractCollection sentFields, final MetadataInfo[] attributes, final AbstractCollection rcvFields, final int response)
    {
        String displayName = "";
        GroupwiseField field = GroupwiseField.findByTag("nnmDisplayName", sentFields);
        if (field != null)
        {
            displayName = field.getValueAsString();
        }
        String dn = "";
        field = GroupwiseField.findByTag("NM_A_SZ_DN", sentFields);
        if (field != null)
        {
            dn = field.getValueAsString();
        }
        int deltaOp = 0;
        // The ACL-only fields mark an access-list update; a non-empty dn chooses the binding reply
        // over the attribute reply.
        field = GroupwiseField.findByTag("ACCESS_LIST_TYPE", sentFields);        // exists for ACL updates only
        if (field != null)
        {
            deltaOp = ((Integer) field.getValue()).intValue();
        }
        String participantName = "";
        field = GroupwiseField.findByTag("CONTACT_NAME", sentFields);        // exists for ACL updates only
        if (field != null)
        {
            participantName = field.getValueAsString();
        }
        Integer accessRights = null;
        field = GroupwiseField.findByTag("ACCESS_LIST_PRIV", sentFields);        // exists for ACL updates only
        if (field != null && field.getValue() != null)
        {
            accessRights = (Integer) field.getValue();
        }
        if (response != 0)
        {
            if (dn.length() > 0)
            {
                final BindingInfo binding = new Binding();
                binding.setValue(dn);
                binding.setLabel(participantName);
                binding.setIndex(accessRights);
                this.serverListener.sendHandle(Integer.valueOf(deltaOp), 100, displayName, binding);
            }
            else
            {
                // create a single result to update for attributes.
                AttributeRefInfo[] results = new AttributeRefInfo[attributes.length];
                for (int i = 0; i < attributes.length; i++)
                {
                    final AttributeRefInfo attrRef = new AttributeRef();
                    attrRef.setAttributeId(attributes[i].getId());
                    attrRef.setKind(100);
                    results[i] = attrRef;
                }
                this.serverListener.sendTypedList(1, 0, null, results);
            }
        }
        else if (dn.length() > 0)
        {
            final BindingInfo binding = new Binding();
            binding.setValue(dn);
            binding.setLabel(participantName);
            binding.setIndex(accessRights);
            // A successful ACL change echoes the binding with code 0.
            this.serverListener.sendHandle(Integer.valueOf(deltaOp), 0, displayName, binding);
        }
    }

    private void handleChatPropertiesResponse(final String context, final AbstractCollection sentFields, final MetadataInfo[] attributes, final AbstractCollection rcvFields, final int response)
    {
        GroupwiseField field = GroupwiseField.findByTag("nnmDisplayName", sentFields);
        if (field != null)
        {
            field.getValueAsString();
        }
        // A reply without the chat record gets code 100 for operation 16.
        field = GroupwiseField.findByTag("NM_A_FA_CHAT", rcvFields);
        if (field == null)
        {
            this.serverListener.sendTypedList(16, 100, null, null);
            return;
        }
        final AbstractCollection vChatFields = (AbstractCollection) field.getValue();
        String groupText = null;
        field = GroupwiseField.findByTag("nnmDisplayName", vChatFields);
        if (field != null)
        {
            groupText = field.getValueAsString();
        }
        String description = null;
        field = GroupwiseField.findByTag("nnmDescription", vChatFields);
        if (field != null)
        {
            description = field.getValueAsString();
        }
        field = GroupwiseField.findByTag("nnmMaxUsers", vChatFields);
        if (field != null)
        {
            field.getValueAsString();
        }
        String disclaimer = null;
        field = GroupwiseField.findByTag("nnmDisclaimer", vChatFields);
        if (field != null)
        {
            disclaimer = field.getValueAsString();
        }
        BindingInfo[] bindings = null;
        field = GroupwiseField.findByTag("NM_A_FA_CHAT_ACL", vChatFields);
        if (field != null)
        {
            // Each ACL entry becomes a binding with converted rights; its label is the cached
            // contact name or, failing that, the DN.
            final AbstractCollection aclEntries = GroupwiseField.filterByTag("NM_A_FA_CHAT_ACL_ENTRY", (AbstractCollection) field.getValue());
            final ArrayList acl = new ArrayList();
            for (Iterator iter = aclEntries.iterator(); iter.hasNext();)
            {
                final AbstractCollection aclFields = (AbstractCollection) ((GroupwiseField) iter.next()).getValue();
                final GroupwiseField dnField = GroupwiseField.findByTag("NM_A_SZ_DN", aclFields);
                final GroupwiseField flagsField = GroupwiseField.findByTag("NM_A_SZ_ACCESS_FLAGS", aclFields);
                if (dnField == null)
                {
                    continue;
                }
                int flags = 0;
                if (flagsField != null)
                {
                    flags = convertChatRights(Integer.valueOf(flagsField.getValueAsString()));
                }
                String name = dnField.getValueAsString();
                GroupwiseContact contact = getFirstContact(name);
                final BindingInfo binding = new Binding();
                binding.setValue(name);
                binding.setIndex(flags);
                binding.setLabel(contact == null ? name : contact.getName());
                acl.add(binding);
            }
            bindings = (BindingInfo[]) acl.toArray(new BindingInfo[0]);
        }
        final ItemDetailsInfo details = new ItemDetails();
        details.setGroup(groupText);
        AttributeRefInfo[] results = new AttributeRefInfo[attributes.length];
        int index = 0;
        for (int i = 0; i < attributes.length; i++)
        {
            MetadataInfo attr = attributes[i];
            final int attrId = attr.getId();
            results[index] = new AttributeRef();
            results[index].setAttributeId(attrId);
            results[index].setKind(0);
            // Requested ids 1, 2, 5 and 9 are filled from the reply with kind 0; any other id gets
            // kind 301. Example: ids [1, 7] give kinds 0 and 301.
            switch (attrId)
            {
                case 1:
                    details.setName(groupText);
                    break;
                case 2:
                    details.setDescription(description);
                    break;
                case 5:
                    details.setUrl(disclaimer);
                    break;
                case 9:
                    details.setBindings(bindings);
                    break;
                default:
                    results[index].setKind(301);
                    break;
            }
            index++;
        }
        this.serverListener.sendTypedList(16, 0, details, results);
    }

    private void handleRemovePartResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        int operationType = 0;
        // The operation comes back from UPDATE_TYPE so the device can match the reply to its
        // request.
        GroupwiseField field = GroupwiseField.findByTag("UPDATE_TYPE", sentFields);
        if (field != null)
        {
            operationType = ((Integer) field.getValue()).intValue();
        }
        field = GroupwiseField.findByTag("NM_A_FA_CONVERSATION", sentFields);
        if (field == null)    // there is no conversation record: end processing
        {
            return;
        }
        GroupwiseConversation conversation = null;
        AbstractCollection conversationFields = (AbstractCollection) field.getValue();
        GroupwiseField conversationIdField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", conversationFields);
        if (conversationIdField != null)
        {
            String conversationId = conversationIdField.getValueAsString();
            conversation = GroupwiseConversation.findConversation(this.conversations, conversationId);
        }
        if (conversation == null)    // no such conversation, finish
            return;
        String dn = null;
        // The participant DN is read from the sent conversation fields, not from the reply.
        GroupwiseField parField = GroupwiseField.findByTag("NM_A_SZ_DN", conversationFields);
        if (parField != null)
        {
            dn = parField.getValueAsString();
        }
        if (response != 0)    // error condition
        {
            this.serverListener.sendPairStrings(operationType, 100, conversation.getKey().getGuid(), dn);
        }
        else
        {
            this.serverListener.sendPairStrings(operationType, 0, conversation.getKey().getGuid(), dn);
        }
    }

    private void handleLoginResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
        throws CwaException
    {

        // If the login failed...
        if (response != 0)
        {
            // Server codes 44566, 53516, 53521, 53529 and 53577 become device code 102, and 53520
            // becomes 101. Others become 100 with the code in hex; example: 53530 gives "Unknown
            // error: d11a".
            switch (response)
            {
                case 44566:
                case 53516:
                case 53521:
                case 53529:
                case 53577:
                    this.serverListener.sendToUser(102, null, this.userId, null);
                    break;

                case 53520:
                    this.serverListener.sendToUser(101, null, this.userId, null);
                    break;

                default:
                    this.serverListener.sendToUser(100, "Unknown error: " + Integer.toHexString(response), this.userId, null);
                    break;
            }
            this.loggedIn = false;
            return;
        }
        //
        // Extract the user record
        //

        this.userRecord = new Contact(rcvFields);

        //
        // Extract the contact list and add all the groups...
        //

        GroupwiseField f = GroupwiseField.findByTag("NM_A_FA_CONTACT_LIST", rcvFields);
        // The folders are parsed first so that findFolder can file each contact under its parent.
        if (f != null)
        {
            this.folders = Folder.parseFolders((AbstractCollection) f.getValue());
            for (Iterator iter = GroupwiseField.filterByTag("NM_A_FA_CONTACT",
                    (AbstractCollection) f.getValue()).iterator(); iter.hasNext();)
            {
                final GroupwiseContact cont = new GroupwiseContact((Vector) ((GroupwiseField) iter.next()).getValue());
                findFolder(cont);
                addContact(cont);
            }
        }
        else
        {
            // Without a contact list the session still gets a root folder, which findFolder relies
            // on.
            this.folders = new Vector();
            // ensure we have at least a folder for the root folder
            this.folders.add(new Folder());
        }

        // get the block settings
        f = GroupwiseField.findByTag("nnmLockedAttrList", rcvFields);
        if (f != null)
        {
            // A single string value (type 10) or a list (types 12 and 9) may list locked
            // attributes. "nnmBlocking" sets blocked and "nnmCustomStatusList" sets muted.
            if (f.getType() == 10 && f.getValueAsString().equals("nnmBlocking"))
            {
                this.userRecord.setBlocked(true);
            }
            else if (f.getType() == 12 || f.getType() == 9)
            {
                for (Iterator iter = ((AbstractCollection) f.getValue()).iterator(); iter.hasNext();)
                {
                    GroupwiseField field = (GroupwiseField) iter.next();
                    if (field.getValueAsString().equals("nnmBlocking"))
                        this.userRecord.setBlocked(true);
                    else if (field.getValueAsString().equals("nnmCustomStatusList"))
                        this.userRecord.setMuted(true);
                }
            }
        }
        // Any non-zero nnmBlocking value sets the deleted flag on the user record.
        f = GroupwiseField.findByTag("nnmBlocking", rcvFields);
        if (f != null)
        {
            if (f.getType() == 10)
            {
                if (Integer.parseInt(f.getValueAsString()) != 0)
                    this.userRecord.setDeleted(true);
            }
            else if (f.getType() == 12 || f.getType() == 9)
            {
                for (Iterator iter = ((AbstractCollection) f.getValue()).iterator(); iter.hasNext();)
                {
                    GroupwiseField field = (GroupwiseField) iter.next();
                    if (Integer.parseInt(field.getValueAsString()) != 0)
                        this.userRecord.setDeleted(true);
                }
            }
        }
        f = GroupwiseField.findByTag("nnmBlockingDenyList", rcvFields);
        if (f != null)
        {
            // The deny list is a list of DNs (type 12) or a single DN (type 13). Every cached copy
            // of each listed DN is flagged.
            if (f.getType() == 12)
            {
                for (Iterator iter = ((AbstractCollection) f.getValue()).iterator(); iter.hasNext();)
                {
                    GroupwiseField field = (GroupwiseField) iter.next();
                    this.denyList.add(field.getValueAsString().toLowerCase());

                    // flag all contacts with this DN as blocked
                    GroupwiseContact[] arrContacts = getContactArray(field.getValueAsString());
                    if (arrContacts != null)
                    {
                        for (int i = 0; i < arrContacts.length; i++)
                        {
                            arrContacts[i].setFlag(true);
                        }
                    }
                }

            }
            else if (f.getType() == 13)
            {
                this.denyList.add(f.getValueAsString().toLowerCase());
                // flag all contacts with this DN as blocked
                GroupwiseContact[] arrContacts = getContactArray(f.getValueAsString());
                if (arrContacts != null)
                {
                    for (int i = 0; i < arrContacts.length; i++)
                    {
                        arrContacts[i].setFlag(true);
                    }
                }

            }
        }

        String fullname = this.userRecord.getFullName();
        BaseItem[] foldersArray = (BaseItem[]) this.folders.toArray(new Folder[0]);

        // totalSize is used only in the log line when the list is too large.
        int totalSize = 0;
        for (int i = 0; i < foldersArray.length; i++)
        {
            totalSize += foldersArray[i].size();
        }

        Vector contacts = new Vector();
        // Collect the presence of all contacts
        Enumeration enu = this.contactsByName.keys();
        // Presence is taken from the first copy of each cached contact, so a contact in several
        // folders is reported once.
        while (enu.hasMoreElements())
        {
            GroupwiseContact cont = getFirstContact((String) enu.nextElement());
            if (cont != null)
            {
                Contact user = cont.getUserDetails();
                if (user != null)
                {
                    PresenceInfo hint = new PresenceInfo();
                    hint.setContactId(cont.getGroup());
                    hint.setOnline(Boolean.valueOf(user.isAvailable()));
                    hint.setBusy(user.isCapable());
                    hint.setPriority(user.getAvailabilityLevel());
                    hint.setMessage(user.getStatusText());
                    contacts.add(hint);
                }
            }
        }

        // Server features from the user record add device capability values; the value 16384 is
        // added when the user is not muted.
        if (this.userRecord.isBroadcast())
            setServerCapability(256);
        if (this.userRecord.isSystemBroadcast())
            setServerCapability(512);
        if (this.userRecord.isChatService())
            setServerCapability(65536);
        if (this.userRecord.isChatCreate())
            setServerCapability(131072);
        if (!this.userRecord.isMuted())
            setServerCapability(16384);
        try
        {
            // An empty full name falls back to the user id as the display name.
            this.serverListener.sendContacts(0, null, (fullname.length() == 0 ? this.userId : fullname), this.userRecord.getDn(),
                                             getEtag(foldersArray), foldersArray, contacts);
        }
        catch (PacketTooBigException pse)
        {
            // A contact list larger than the packet limit ends the login: the device gets code 120
            // and onLogout closes the session.
            Logger2.log(LogService.LEVEL_DEBUG, "BuddyList size limit exceeded: " + totalSize + " bytes; MaxLimit is set to:" + IMLayerSettings.packetSize + " bytes");
            this.serverListener.sendToUser(120, null, (fullname.length() == 0 ? this.userId : fullname),
                                           null);
            onLogout("");
            return;
        }

        // the initial presence is set after login
        onSetPresence(true, 1, null, null, null, null);
    }


    private void handleCreateContactResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        final GroupwiseField fTarget = GroupwiseField.findByTag("CONTACT_ID", sentFields);

        // On success the server returns the whole refreshed contact list, and the added contact
        // must be found in it.
        if (response == 0)
        {
            final GroupwiseField fResults = GroupwiseField.findByTag("NM_A_FA_RESULTS", rcvFields);
            if (fResults != null)
            {
                final GroupwiseField fContactList = GroupwiseField.findByTag("NM_A_FA_CONTACT_LIST", (AbstractCollection) fResults.getValue());
                if (fContactList != null)
                {
                    Contact userDetails = null;
                    final GroupwiseField userDetailsField = GroupwiseField.findByTag("NM_A_FA_USER_DETAILS", (AbstractCollection) fResults.getValue());
                    if (userDetailsField != null)
                    {
                        userDetails = new Contact((AbstractCollection) userDetailsField.getValue());
                    }
                    final GroupwiseField rsField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", (AbstractCollection) fResults.getValue());
                    final GroupwiseField dnField = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) fResults.getValue());
                    // iterate through the returned contact list; the new contact need not be the first item
                    for (Iterator iter = GroupwiseField.filterByTag("NM_A_FA_CONTACT", (AbstractCollection) fContactList.getValue()).iterator(); iter.hasNext();)
                    {
                        GroupwiseField field = (GroupwiseField) iter.next();
                        // Method-2 entries hold old values and are skipped.
                        if (field.getMethod() == 2)
                        {
                            continue;
                        }
                        final GroupwiseField dnField1 = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) field.getValue());
                        final GroupwiseField rsField1 = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", (AbstractCollection) field.getValue());
                        if (dnField1 == null || dnField == null || rsField1 == null || rsField == null)
                        {
                            continue;
                        }

                        // An entry whose DN and object id both differ from the new contact's is
                        // another contact; only its sequence number is refreshed.
                        if (!dnField1.getValueAsString().equalsIgnoreCase(dnField.getValueAsString())
                            && !rsField1.getValueAsString().equals(rsField.getValueAsString()))
                        {
                            // another contact was refreshed: only update its sequence number
                            final GroupwiseContact other = getFirstContact(dnField1.getValueAsString());
                            if (other != null)
                            {
                                other.setSequenceNumber(Integer.valueOf(GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER",
                                        (AbstractCollection) field.getValue()).getValueAsString()));
                            }
                            continue;
                        }

                        // The matched entry becomes the cached contact, filed under its folder,
                        // and is reported with a fresh etag.
                        final GroupwiseContact result = new GroupwiseContact((Vector) field.getValue());
                        result.setUserDetails(userDetails);

                        // check parents
                        final Folder folder = findFolder(result);

                        addContact(result);

                        this.serverListener.sendTaggedMessage(0, null,
                                                              getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])),
                                                              result.getName(), result.getGroup(), fTarget.getValueAsString(), folder.getGroup(), folder.getName(),
                                                              0, null, null);

                        // A DN already on the deny list is flagged and reported as blocked
                        // straight away.
                        if (this.denyList.contains(result.getDn()))
                        {
                            result.setFlag(true);
                            this.serverListener.sendFlaggedRequest(0, null,
                                                                   getEtag((BaseItem[]) this.folders.toArray(new BaseItem[0])),
                                                                   result.getGroup(), true);
                        }

                        // get the status, when we process the response update the contact
                        final Vector fields = new Vector();
                        fields.add(new GroupwiseField("NM_A_SZ_DN", 13, result.getDn()));
                        // A getstatus request fetches the new contact's presence;
                        // handleGetStatusResponse sends it to the device.
                        sendRequest(new PendingRequest("getstatus", fields));
                    }
                }
            }
        }
        else
        {
            final GroupwiseField fParent = GroupwiseField.findByTag("NM_A_SZ_PARENT_ID", sentFields);
            if (fParent != null && fTarget != null)
            {
                int errorCode = 100;
                // Server codes 44566 and 53517 become 112, 53543 becomes 111, 53544 becomes 113,
                // 53545 becomes 120, and anything else becomes 100.
                switch (response)
                {
                    case 44566:
                    case 53517:
                        errorCode = 112;        // Contact identified by the address has not been found
                        break;
                    case 53543:
                        errorCode = 111;        // Contact not changed
                        break;
                    case 53544:
                        errorCode = 113;        // Contact name not unique
                        break;
                    case 53545:
                        errorCode = 120;        // contacts or groups limit reached
                        break;
                    default:
                        break;
                }
                this.serverListener.sendTaggedMessage(errorCode, null, null, "", fTarget.getValueAsString(), fTarget.getValueAsString(), fParent.getValueAsString(), "", 0,
                                                      null, null);
            }
        }

    }


    private void handleCreateConfResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        final GroupwiseField con = GroupwiseField.findByTag("NM_A_FA_CONVERSATION", rcvFields);

        if (con != null)
        {
            final GroupwiseField f = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", (AbstractCollection) con.getValue());
            // DEVICE_CONTEXT in the sent request holds the device guid, which finds the local
            // conversation that the server id is now attached to.
            final GroupwiseField fContext = GroupwiseField.findByTag("DEVICE_CONTEXT", sentFields);
            if (fContext != null && f != null)
            {
                final String guid = (String) fContext.getValue();
                final String conversationId = (String) f.getValue();
                final GroupwiseConversation conv = GroupwiseConversation.findConversation(this.conversations, guid);

                // found a conversation
                if (conv != null)
                {
                    conv.setConversationId(conversationId);
                    boolean pub = false;
                    GroupwiseField fType = GroupwiseField.findByTag("NM_A_SZ_OBJECT_FLAGS", sentFields);
                    if (fType != null)
                    {
                        String type = fType.getValueAsString();
                        // Object flags "4" or "8" mark a broadcast, the service values
                        // onMultiMessage chooses.
                        if ("4".equals(type) || "8".equals(type))
                        {
                            pub = true;
                        }
                    }

                    // handle single user and broadcast conversation creations differently
                    final AbstractCollection participants = GroupwiseField.filterByTag("NM_A_SZ_DN", sentFields);
                    if (pub)
                    {
                        // collect the participants, just save the contacts
                        final ArrayList contactList = new ArrayList();
                        for (Iterator iter = participants.iterator(); iter.hasNext();)
                        {
                            final GroupwiseField pField = ((GroupwiseField) iter.next());
                            final GroupwiseContact cont = getFirstContact(pField.getValueAsString());
                            if (cont != null)
                                contactList.add(cont);
                        }
                        // A broadcast conversation delivers its queued messages to the known
                        // recipients and is then discarded.
                        conv.sendQueuedMessages(contactList);
                        // and remove the conversation
                        this.conversations.remove(conv);
                    }
                    else
                    {
                        for (Iterator iter = participants.iterator(); iter.hasNext();)
                        {
                            final GroupwiseField pField = ((GroupwiseField) iter.next());
                            final String buddyId = (String) pField.getValue();
                            // Known recipients other than the user become participants before the
                            // queued messages and pending invites are sent.
                            if (!buddyId.equalsIgnoreCase(this.userRecord.getDn()))
                            {
                                GroupwiseContact cont = getFirstContact(buddyId);
                                if (cont != null)
                                    conv.addParticipant(cont);
                            }
                        }
                        // Clear the queued messages
                        conv.flushQueuedMessages();
                        conv.flushPendingInvites(sentFields);
                    }
                }
            }
        }
    }


    private void handleJoinConfResponse(final String context, final AbstractCollection sentFields, final AbstractCollection rcvFields, final int response)
    {
        // a contact list reply carries the DNs directly; a conversation reply carries participant records
        boolean contactListFormat = true;
        // A conversation-style reply may also list invitees, which a contact-list reply does not.
        GroupwiseField invitesField = null;
        GroupwiseField participantsField = GroupwiseField.findByTag("NM_A_FA_CONTACT_LIST", rcvFields);
        if (participantsField == null)
        {
            contactListFormat = false;
            final GroupwiseField conversationField = GroupwiseField.findByTag("NM_A_FA_CONVERSATION", rcvFields);
            if (conversationField != null)
            {
                participantsField = GroupwiseField.findByTag("NM_A_FA_PARTICIPANTS", (AbstractCollection) conversationField.getValue());
                invitesField = GroupwiseField.findByTag("NM_A_FA_INVITES", (AbstractCollection) conversationField.getValue());
            }
        }

        String conversationId = null;
        GroupwiseConversation con = null;
        // The conversation is found from the id this session sent, not from the reply.
        GroupwiseField guidField = GroupwiseField.findByTag("NM_A_FA_CONVERSATION", sentFields);
        if (guidField != null)
        {
            final GroupwiseField idField = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", (AbstractCollection) guidField.getValue());
            if (idField != null)
            {
                conversationId = idField.getValueAsString();
                con = GroupwiseConversation.findConversation(this.conversations, conversationId);
            }
        }

        // Check the response against chat room joining operation
        final GroupwiseField descriptionField = GroupwiseField.findByTag("NM_A_FA_CHAT", rcvFields);
        // A ready conversation with a chat record in the reply is a chat-room join, so the room
        // settings go to the device before the participant lists.
        if ((con != null) && con.isReady() && (descriptionField != null))
        {
            GroupwiseField field = null;
            AbstractCollection vChatFields = (AbstractCollection) descriptionField.getValue();
            String groupText = null;
            field = GroupwiseField.findByTag("nnmDisplayName", vChatFields);
            if (field != null)
            {
                groupText = field.getValueAsString();
            }
            String description = null;
            field = GroupwiseField.findByTag("nnmDescription", vChatFields);
            if (field != null)
            {
                description = field.getValueAsString();
            }
            String amountOfUsers = null;
            field = GroupwiseField.findByTag("nnmMaxUsers", vChatFields);
            if (field != null)
            {
                amountOfUsers = field.getValueAsString();
            }
            String disclaimer = null;
            field = GroupwiseField.findByTag("nnmDisclaimer", vChatFields);
            if (field != null)
            {
                disclaimer = field.getValueAsString();
            }
            final ItemDetailsInfo roomSettingsInfo = new ItemDetails();
            roomSettingsInfo.setGroup(groupText);
            roomSettingsInfo.setName(groupText);
            roomSettingsInfo.setDescription(description);
            roomSettingsInfo.setOrder(amountOfUsers == null ? 0 : Integer.parseInt(amountOfUsers));
            roomSettingsInfo.setUrl(disclaimer);
            int rights = 0;
            field = GroupwiseField.findByTag("NM_A_UD_CHAT_RIGHTS", vChatFields);
            if (field != null)
            {
                rights = convertChatRights(Integer.valueOf(field.getValueAsString()));
            }
            final GroupwiseContact userInfo = new GroupwiseContact();
            userInfo.setDn(this.userId);
            userInfo.setDisplayName(this.userRecord.getFullName());
            userInfo.setRank(rights);
            this.serverListener.sendTypedText(0, roomSettingsInfo, userInfo, con.getKey().getGuid());
        }

        if (participantsField != null && con != null)
        {
            Iterator iter;
            if (contactListFormat)
            {
                iter = GroupwiseField.filterByTag("NM_A_SZ_DN", (AbstractCollection) participantsField.getValue()).iterator();
            }
            else
            {
                iter = GroupwiseField.filterByTag("NM_A_FA_PARTICIPANT", (AbstractCollection) participantsField.getValue()).iterator();
            }
            // go through the list of users and get their info.
            ArrayList userList = new ArrayList();
            while (iter.hasNext())
            {
                String cookie = null;
                if (contactListFormat)
                {
                    cookie = ((GroupwiseField) iter.next()).getValueAsString();
                }
                else
                {
                    GroupwiseField cookieField = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) ((GroupwiseField) iter.next()).getValue());
                    if (cookieField != null)
                        cookie = cookieField.getValueAsString();
                }
                // Entries without a DN and the user's own DN are skipped.
                if (cookie == null || cookie.equalsIgnoreCase(this.userRecord.getDn()))
                {
                    continue;
                }

                final GroupwiseContact cont = getFirstContact(cookie);
                // Unknown participants are looked up; the context depends on whether this is a
                // chat room or a conference.
                if (cont == null)
                {
                    if (con.isReady())
                        this.sendGetDetails(cookie, conversationId, GroupwiseImSession.PENDING_CHAT_ROOM_PART_STATE);
                    else
                        this.sendGetDetails(cookie, conversationId, "PROCESS_JOIN_CONF_RESPONSE");
                    continue;
                }
                // In a chat room, known participants are collected and sent as one type 3 list
                // after the loop.
                if (con.isReady())
                {
                    con.addParticipant(cont);
                    final GroupwiseContact userInfo = new GroupwiseContact();
                    userInfo.setDn(cont.getGroup());
                    userInfo.setDisplayName(cont.getName());
                    userList.add(userInfo);
                    continue;
                }
                // In a conference, each newly added participant gets its own code 0 record.
                if (con.addParticipant(cont))
                {
                    // Successful completion
                    this.serverListener.sendRecord(0, null, con.getKey().getGuid(), cont.getGroup(), cont.getName());
                }
            }

            // send the list of users that have joined the chat
            if (userList.size() > 0)
            {
                this.serverListener.sendVectorList(3, con.getKey().getGuid(), null, (AttributeInfo[]) userList.toArray(new GroupwiseContact[0]), null);
            }

            // Invitees are reported as a type 4 list; unknown ones are looked up with the invited
            // context.
            if (invitesField != null)  // handle users invited into a chat room
            {
                Iterator iter2 = GroupwiseField.filterByTag("NM_A_FA_PARTICIPANT", (AbstractCollection) invitesField.getValue()).iterator();
                ArrayList pendingList = new ArrayList();
                while (iter2.hasNext())
                {
                    final GroupwiseField cookieField = GroupwiseField.findByTag("NM_A_SZ_DN", (AbstractCollection) ((GroupwiseField) iter2.next()).getValue());
                    if (cookieField == null)
                    {
                        continue;
                    }
                    final String cookie = cookieField.getValueAsString();
                    final GroupwiseContact contact = getFirstContact(cookie);
                    if (contact == null)
                    {
                        sendGetDetails(cookie, conversationId, GroupwiseImSession.PENDING_CHAT_ROOM_INVITED_STATE);
                        continue;
                    }
                    GroupwiseContact userInfo = new GroupwiseContact();
                    userInfo.setDn(contact.getGroup());
                    userInfo.setDisplayName(contact.getName());
                    pendingList.add(userInfo);
                }
                // send the list of users that are invited into the chat
                if (pendingList.size() > 0)
                {
                    this.serverListener.sendVectorList(4, con.getKey().getGuid(), null, (AttributeInfo[]) pendingList.toArray(new GroupwiseContact[0]), null);
                }
            }
        }
    }


    private void handleIgnoredEvent(final Vector fields)
    {
        // the event fields are read but nothing is done with them
        fields.elementAt(0).toString();  // source
        // Fewer than two fields make elementAt throw, which ends the socket reader or is logged by
        // packetArrived.
        fields.elementAt(1).toString();  // conversation object id
    }


    private void handleTypingEvent(final Vector fields, final boolean start)
    {
        // Extract the source and conversation ID
        final String from = fields.elementAt(0).toString();
        final String conId = fields.elementAt(1).toString();

        final GroupwiseContact cont = getFirstContact(from);
        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conId);

        // Send typing events only for known conversation
        if (cont != null && con != null)
        {
            // Typing notices are passed on only when both sender and conversation are known.
            this.serverListener.onTyping(cont.getGroup(), start, con.getKey().getGuid());
        }
    }


    private void handleBroadcastEvent(final Vector fields, final boolean system)
        throws IOException, CwaException
    {
        // don't send broadcasts to the device if the client does not support them
        if ((getClientCapabilities() & 0x100) == 0)
            return;

        final String from = fields.elementAt(0).toString();
        // Get the text of the message
        final String text = convertRtfToText(fields.elementAt(1).toString());
        final Integer flags;
        // System broadcasts carry flag 512 and standard ones 256, the same values onMultiMessage
        // tests with 0x200 and 0x100.
        if (system)
        {
            flags = Integer.valueOf(512);
        }
        else
        {
            flags = Integer.valueOf(256);
        }

        final GroupwiseContact cont = getFirstContact(from);

        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL, "Broadcast from contact: " + (cont == null ? "null contact" : "not null"));
        }

        if (cont == null)
        {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL, "sendGetDetailsRequest");
            }

            // Send the contacts request
            sendGetDetails(from, "", GroupwiseImSession.PROCESS_EVENT_RECEIVE_BROADCAST_PREFIX + text + ';' + flags);
        }
        else
        {
            // Notify the client. Let the multimessage handler process the rest
            final String sender = cont.getGroup();
            final String name = cont.getName();

            // Delivered to the device through serverListener.onMultiMessage, with no conversation
            // id.
            this.serverListener.onMultiMessage(sender, name, null, null, text, true, flags);
        }

    }

    private void handleChatEvent(final Vector fields)
    {
        // Index 1 is the conversation id and index 2 the chat text.
        String conId = fields.elementAt(1).toString();
        String text = fields.elementAt(2).toString();

        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conId);
        if (con != null)
        {
            // The text goes to the device as metadata id 6 in a list of type 5.
            final MetadataInfo property = new Metadata();
            property.setId(6);
            property.setTitle(text);
            this.serverListener.sendVectorList(5, con.getKey().getGuid(),
                                               new MetadataInfo[] { property }, (AttributeInfo[]) null, null);
        }
    }

    private void handleChatRemovedEvent(final Vector fields)
    {
        // The room leaves the local list, and the device gets a type 2 list holding the user's own
        // DN.
        final String conId = fields.elementAt(1).toString();
        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conId);
        if (con != null)
        {
            this.conversations.remove(con);
            final GroupwiseContact cont = new GroupwiseContact();
            cont.setDn(this.userRecord.getDn());
            this.serverListener.sendVectorList(2, con.getKey().getGuid(), null, new AttributeInfo[] { cont }, null);
        }
    }

    private void handleRemoveContactEvent(final Vector fields)
    {
        // Extract the source and conversation ID
        final String from = fields.elementAt(0).toString();
        final String conId = fields.elementAt(1).toString();
        // The third field is parsed but its value is not used; a non-numeric value throws
        // NumberFormatException.
        Integer.parseInt(fields.elementAt(2).toString());

        final GroupwiseContact cont = getFirstContact(from);
        final GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conId);

        if (con != null && cont != null)
        {
            // Remove the participant from conference
            this.serverListener.sendPair(con.getKey().getGuid(), cont.getGroup());

            // A conversation with no participants, no pending invitees and not ready is dropped.
            int numParticipants = con.removeParticipant(cont);
            if (numParticipants == 0 && con.getPendingCount() == 0 && !con.isReady())
                this.conversations.remove(con);
        }
    }

    private void handlePresenceEvent(final Vector fields)
    {

        // Extract source, status, and status text
        final String from = fields.elementAt(0).toString();
        final String status = fields.elementAt(1).toString();
        final String statusText = fields.elementAt(2).toString();
        boolean capable = false;

        // Determine capabilities
        if (fields.size() > 3 && (Integer.parseInt(fields.elementAt(3).toString()) & 1) == 1)
        {
            capable = true;
        }

        // Status must be a decimal integer, or NumberFormatException ends the handling.
        final int level = Integer.parseInt(status);
        final GroupwiseContact cont = getFirstContact(from);
        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL, "Update presence for contact: " + (cont == null ? "null contact" : "not null"));
        }

        // update the presence in the buddy list, including any status text
        if (cont != null)
        {
            final Contact user = cont.getUserDetails();
            if (user != null)
            {
                user.setStatus(level);
                user.setStatusText(statusText);

                this.serverListener.sendPresence(cont.getGroup(), user.isAvailable(), capable,
                                                 user.getAvailabilityLevel(), user.getStatusText());
            }
        }
    }


    private void handleMessageEvent(final Vector fields, final boolean useText)
        throws IOException, CwaException
    {
        // Extract source, conversation id, message type and text
        final String from = fields.elementAt(0).toString();
        final String conId = fields.elementAt(1).toString();
        final String imMsgType = fields.elementAt(2).toString();
        final String text1 = fields.elementAt(3).toString();

        //
        // Check or send broadcasts
        //
        if ((getClientCapabilities() & 0x100) != 0)
        {
            // Message types "4" and "5" are standard broadcasts and "8" and "9" system broadcasts,
            // but only for clients with capability 0x100.
            boolean broadcast = "4".equals(imMsgType) || "5".equals(imMsgType);
            boolean system = "8".equals(imMsgType) || "9".equals(imMsgType);
            if (broadcast || system)
            {
                // pass the handling of this message to the broadcast handler
                final Vector field = new Vector(2);
                field.add(fields.elementAt(0));
                field.add(fields.elementAt(3)); // don't relay the conId

                this.handleBroadcastEvent(field, system);
                return;
            }
        }

        String text = text1;
        // Event 0x79 (useText true) delivers the text as is; 0x6c text goes through RTF
        // conversion.
        if (!useText)
            text = convertRtfToText(text1);
        GroupwiseConversation con = GroupwiseConversation.findConversation(this.conversations, conId);
        final GroupwiseContact cont = getFirstContact(from);

        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL, "Message for contact: " + (cont == null ? "null contact" : "not null"));
        }

        // if there is no conversation, try to find an existing conversation with the sender (only one from that sender)
        if ((con == null) && (cont != null))
        {
            // A known sender remembers the guid of its last conversation. A single-participant
            // conversation with that sender takes the new server id; if the guid's conversation is
            // gone, a new one reuses the guid so the device keeps one thread.
            String conGuid = cont.getGuid();
            if (conGuid != null)
            {
                GroupwiseConversation chatConv = GroupwiseConversation.findConversation(this.conversations, conGuid);
                if (chatConv != null)
                {
                    if (chatConv.getParticipantCount() == 1)
                    {
                        GroupwiseContact chatCont = chatConv.findParticipant(cont.getGroup());
                        if ((chatCont != null) && chatCont.getDn().equalsIgnoreCase(from))
                        {
                            // found a conversation with this one participant; remap it to this conversation id
                            chatConv.setConversationId(conId);
                            con = chatConv;
                        }
                    }
                }
                else
                {
                    con = new GroupwiseConversation(this);
                    con.setConversationId(conId); // this is the groupwise conversation object id
                    con.setKey(conGuid);          // the key on the client device
                    this.conversations.add(con);
                }
            }
        }
        // If this is a new conversation, add it
        if (con == null)
        {
            // Still no conversation: a new one is created under the server id with a new device
            // key.
            con = new GroupwiseConversation(this);
            con.setConversationId(conId);  // this is the groupwise conversation object id
            this.conversations.add(con);
        }
        if (cont == null)
        {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL, "sendGetDetailsRequest");
            }

            // Send the contacts request
            sendGetDetails(from, conId, "PROCESS_EVENT_RECEIVE_MESSAGE:" + text);
            return;
        }

        // Add the participant
        con.addParticipant(cont);
        // The sender's guid is updated so the next message without a known conversation can find
        // this one.
        cont.setGuid(con.getKey().getGuid());
        if (cont.getUserDetails() != null)
        {
            // For 0x79 messages the sender id is passed as null; for 0x6c messages it is the
            // contact's group id.
            String sender = useText ? null : cont.getGroup();
            this.serverListener.sendMessage(sender, cont.getName(), this.userRecord.getDisplayName(), con.getKey().getGuid(),
                                            text);
        }
        else if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL, "user record is null");
        }
    }


    /**
     * Files a contact under the folder whose id equals its parent id and returns that folder. An
     * unknown parent falls back to root "0", and the result is null when there is no root either.
     */
    private Folder findFolder(final GroupwiseContact contact)
    {
        final String parentId = contact.getParentId();

        Folder rootFolder = null;
        for (Iterator iter = this.folders.iterator(); iter.hasNext();)
        {
            final Folder folder = (Folder) iter.next();
            final String groupId = folder.getGroup();
            // save the root folder as a default
            if (groupId.equals("0"))
                rootFolder = folder;
            if (groupId.equals(parentId))
            {
                folder.addChild(contact);
                return folder;
            }
        }

        // If we don't find the parent of this contact, we put it in the root folder
        Logger2.log(LogService.LEVEL_ERROR, "Cannot find folder: " + parentId);
        if (rootFolder != null)
            rootFolder.addChild(contact);
        return rootFolder;
    }


    //
    // TransportListener methods
    //

    @Override
    public void packetSent(SocketTransport sock, ByteBuffer data)
    {
        // do nothing...the packet was sent, that's all that matters
    }


    @Override
    public void packetArrived(SocketTransport sock, Object packet)
    {
        try
        {
            // MINA and proxy decoders deliver events as IndexedVector and replies as HeaderedList.
            // Event numbers and handlers match dispatchEvent, but the field vector comes already
            // decoded.
            if (packet instanceof IndexedVector)
            {
                IndexedVector event = (IndexedVector) packet;
                int eventNumber = event.getIndex();

                Logger2.log(LogService.LEVEL_ALL, deviceIdentification + " received event: " + eventNumber);
                Vector fields = event.getList();
                Iterator itr = fields.iterator();
                while (itr.hasNext())
                    Logger2.log(LogService.LEVEL_ALL, itr.next().toString());
                switch (eventNumber)
                {
                    case 0x0067:
                        handlePresenceEvent(fields);
                        break;

                    case 0x0069:
                        handleIgnoredEvent(fields);
                        break;

                    case 0x006a:
                        handleConfResponse(fields, true);
                        break;

                    case 0x006b:
                        handleRemoveContactEvent(fields);
                        break;

                    case 0x006c:
                        handleMessageEvent(fields, false);
                        break;

                    case 0x0070:
                        handleTypingEvent(fields, true);
                        break;

                    case 0x0071:
                        handleTypingEvent(fields, false);
                        break;

                    case 0x0072:
                    case 0x0073:
                        handleDisconnect(fields, eventNumber);
                        break;

                    case 0x0075:
                        handleConfInvite(fields);
                        break;

                    case 0x0076:
                        handleConfLeft(fields);
                        break;

                    case 0x0077:
                        handleConfResponse(fields, false);
                        break;

                    case 0x0079:
                        handleMessageEvent(fields, true);
                        break;

                    case 0x007a:
                        handleBroadcastEvent(fields, false);  // broadcast
                        break;

                    case 0x007b:
                        handleBroadcastEvent(fields, true);  // groupwise system broadcast
                        break;

                    case 0x0081:
                        handleChatEvent(fields);
                        break;

                    case 0x0084:
                        handleChatRemovedEvent(fields);
                        break;

                    default:
                        break;
                }
            }
            else if (packet instanceof HeaderedList)
            {
                // Replies go through the same handleResponse used by the socket reader.
                this.handleResponse(((HeaderedList) packet).getItems());
            }
        }
        catch (final Throwable e)
        {
            // Every failure is logged and swallowed, so one bad packet does not stop later packets
            // on the transport thread.
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        }
    }


    @Override
    public void socketException(SocketTransport sock, Exception err)
    {
        Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, err);
        // A socket error drops the session without notifying the device, unlike
        // socketDisconnected.
        if (this.loggedIn)
        {
            this.loggedIn = false;
        }
        // Since we are going to close the session, remove it from the session controller.
        GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
    }


    @Override
    public void socketDisconnected(SocketTransport sock)
    {
        // As in handleDisconnect, only the current registered session that is still logged in
        // reports status 303 and removes itself.
        GroupwiseImSession sess = (GroupwiseImSession) GroupwiseService.getInstance().getSession(this.deviceIdentification);
        if (sess == this && this.loggedIn)
        {
            this.serverListener.sendStatus(303, "Server disconnected");
            // Since we are going to close the session, remove it from the session controller.
            GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
        }
        this.loggedIn = false;
    }


    @Override
    public void socketConnected(SocketTransport sock)
    {
        // do nothing...the login response tells us whether we are logged in
    }


    //
    // Response handlers
    //

    /**
     * Reads an HTTP response: the status line, the headers and, unless the status is 301, the response fields.
     */
    private void readHttpResponse()
        throws IOException, CwaException
    {
        // The reader has already consumed "HTTP". Example: "HTTP/1.0 200 OK" arrives as "/1.0 200
        // OK"; index 4 and end 8 give statusCode 200. A line without a space keeps the default
        // 200.
        final String statusLine = receiveLine(this.input);
        final int index = statusLine.indexOf(' ');
        int statusCode = 200;
        if (index != -1)
        {
            final int end = statusLine.indexOf(' ', index + 1);
            statusCode = Integer.parseInt(end == -1 ? statusLine.substring(index + 1) : statusLine.substring(index + 1, end));
        }
        // skip the headers
        for (String line = receiveLine(this.input); line.length() > 0; line = receiveLine(this.input))
        {
        }
        // A 301 status has no field body to read.
        if (statusCode == 301)
        {
            return;
        }
        handleResponse(GroupwiseField.parse(this.input, -1));
    }

    private void handleResponse(final Vector fields)
        throws IOException, CwaException
    {
        // Every reply must carry a result code, or it is treated as a protocol error.
        final GroupwiseField resultField = GroupwiseField.findByTag("NM_A_SZ_RESULT_CODE", fields);
        if (resultField == null)
        {
            throw new IOException("NMERR_PROTOCOL");
        }
        final int errorCode = Integer.parseInt(resultField.getValueAsString());

        // Extract transaction ID
        Integer transactionId = 0;
        // A reply without a transaction id looks up id 0, which sendRequest never issues, so it
        // ends in a protocol error.
        final GroupwiseField f = GroupwiseField.findByTag("NM_A_SZ_TRANSACTION_ID", fields);
        if (f != null)
        {
            transactionId = Integer.valueOf(f.getValueAsString());
        }
        // Extract the request
        final PendingRequest req = (PendingRequest) this.pendingRequests.get(transactionId);
        if (req == null)
        {
            throw new IOException("NMERR_PROTOCOL");
        }
        // The request is removed before its handler runs, so each reply is handled at most once.
        this.pendingRequests.remove(transactionId);

        final String context = req.getName();
        final AbstractCollection sentFields = req.getItems();

        Logger2.log(LogService.LEVEL_ALL, this.deviceIdentification + " received: " + context + ":" + errorCode);
        for (Iterator iter = fields.iterator(); iter.hasNext();)
        {
            Logger2.log(LogService.LEVEL_ALL, iter.next().toString());
        }

        // Routed by the original request name. Names with no branch here, such as ping, logout,
        // setstatus, leaveconf, sendtyping and rejectconf, are consumed without further action.
        if (context.equals("login"))
            handleLoginResponse(context, sentFields, fields, errorCode);
        else if (context.equals("createconf"))
            handleCreateConfResponse(context, sentFields, fields, errorCode);
        else if (context.equals("joinconf"))
            handleJoinConfResponse(context, sentFields, fields, errorCode);
        else if (context.equals("getdetails"))
            handleGetDetailsResponse(context, sentFields, fields, errorCode);
        else if (context.equals("createcontact"))
            handleCreateContactResponse(context, sentFields, fields, errorCode);
        else if (context.equals("getstatus"))
            handleGetStatusResponse(context, sentFields, fields, errorCode);
        else if (context.equals("movecontact"))
            handleMoveContactResponse(context, sentFields, fields, errorCode);
        else if (context.equals("updateitem"))
            handleUpdateItemResponse(context, sentFields, fields, errorCode);
        else if (context.equals("createfolder"))
            handleCreateFolderResponse(context, sentFields, fields, errorCode);
        else if (context.equals("deletecontact"))
            handleDeleteContactResponse(context, sentFields, fields, errorCode);
        else if (context.equals("sendmessage"))
            handleSendMessageResponse(context, sentFields, fields, errorCode);
        else if (context.equals("createblock") || context.equals("updateblocks"))
            handleBlockResponse(context, sentFields, fields, errorCode);
        else if (context.equals("createsearch"))
            handleCreateSearchResponse(context, sentFields, fields, errorCode);
        else if (context.equals("getresults"))
            handleGetResultsResponse(context, sentFields, fields, errorCode);
        else if (context.equals("chatsearch"))
            handleChatSearchResponse(context, sentFields, fields, errorCode);
        else if (context.equals("getchatsearchresults"))
            handleChatSearchResultsResponse(context, sentFields, fields, errorCode);
        else if (context.equals("joinchat"))
            handleJoinChatResponse(context, sentFields, fields, errorCode);
        else if (context.equals("chatcreate"))
            handleChatCreateResponse(context, sentFields, req.getResult(), fields, errorCode);
        else if (context.equals("chatdelete"))
            handleChatDeleteResponse(context, sentFields, fields, errorCode);
        else if (context.equals("chatupdate"))
            handleChatUpdateResponse(context, sentFields, req.getEntries(), fields, errorCode);
        else if (context.equals("chatproperties"))
            handleChatPropertiesResponse(context, sentFields, req.getEntries(), fields, errorCode);
        else if (context.equals("removepart"))
            handleRemovePartResponse(context, sentFields, fields, errorCode);
    }

    /**
     * Splits a "guid;text;sender" context, keeping any ';' inside the text
     */
    private static String[] splitMessageContext(final String context)
    {
        // Splits at the first and last ';', so the middle text may hold semicolons but the guid
        // and sender may not. Example: "g1;a;b;cn=x" gives "g1", "a;b" and "cn=x". A context with
        // only one ';' throws StringIndexOutOfBoundsException.
        final int first = context.indexOf(';');
        final int last = context.lastIndexOf(';');
        return new String[] { context.substring(0, first), context.substring(first + 1, last), context.substring(last + 1) };
    }

    /**
     * Maps GroupWise chat access flags to the device chat rights
     */
    private int convertChatRights(final int groupwiseFlags)
    {
        // Each server flag bit adds device rights. Example: flags 3 give 2 | 6 = 6, which matches
        // privilege 6 sent by onUpdateAccessListRequest as flags 3. Flags 9 give 2 | 0x11 = 19,
        // and flag 0x10 alone gives 31.
        int chatRights = 0;
        if ((groupwiseFlags & 1) != 0)
        {
            chatRights |= 2;
        }
        if ((groupwiseFlags & 2) != 0)
        {
            chatRights |= (2 | 4);
        }
        if ((groupwiseFlags & 4) != 0)
        {
            chatRights |= 8;
        }
        if ((groupwiseFlags & 8) != 0)
        {
            chatRights |= (0x10 | 1);
        }
        if ((groupwiseFlags & 0x10) != 0)
        {
            chatRights |= (2 | 4 | 8 | 0x10 | 1);
        }
        return chatRights;
    }

    //=========================== MINA Protocol implementation ====================================================

    @Override
    public void sessionCreated(IoSession session)
    {
        // The codec is built per session with this session's protocol version and added last;
        // onLoginRequest later inserts TLS before it.
        session.getFilterChain().addLast("codec", new ProtocolCodecFilter(new GroupWiseCodecFactory(this.protocolVersion)));
    }

    @Override
    public void sessionOpened(IoSession session)
    {
    }

    /**
     * The executor key is this session object, so only this session's queued work is dropped.
     */
    @Override
    public void sessionClosed(IoSession session)
    {
        // remove all packets in the queue for this session
        inOrderExecutor.removeKey(this);
    }

    /**
     * Fired when the connection has been writer-idle for the timeout set in onLoginRequest; the
     * ping keeps the server connection alive.
     */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status)
    {
        // Only send ping messages to keep alive when logged in
        if (this.loggedIn)
            sendRequest(new PendingRequest("ping", null));
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
    {
        // A decoder failure switches all later sessions back to protocol version 2
        if (cause instanceof ProtocolDecoderException && !protocolVersionReset)
        {
            Logger2.log(LogService.LEVEL_ERROR, cause.getMessage());
            Logger2.log(LogService.LEVEL_ERROR, "Reset ProtocolVersion to 2");
            protocolVersionReset = true;
        }
        else if (this.loggedIn)
        {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, cause);
            this.serverListener.sendStatus(303, "Server disconnected");
        }
        // Every caught exception ends the session and removes it from the controller.
        this.loggedIn = false;
        // Since we are going to close the session, remove it from the session controller.
        GroupwiseService.getInstance().removeSession(this.deviceIdentification, this);
    }

    @Override
    public void messageReceived(IoSession session, Object message)
    {
        // Work is handed off the MINA thread to the executor keyed by this session; without the
        // pool, packetArrived runs on the calling thread.
        if (threadPoolEnabled)
        {
            inOrderExecutor.enqueue(new PacketArrivedTask(this, this, message));
        }
        else
        {
            packetArrived(null, message);
        }
    }

    @Override
    public void messageSent(IoSession session, Object message)
    {
    }


    private void reportToMonitoring(OperationResult result, int errorCode, String errorMessage)
    {
        // The flags are checked before taking the lock. Example: the first success logs and sets
        // successReported; later successes skip logging until a failure is logged and clears it.
        if ((result == OperationResult.SUCCESS && !successReported) || (result != OperationResult.SUCCESS && !failureReported))
        {
            synchronized (monitorLock)
            {
                try
                {
                    final MonitorService monitor = (MonitorService) IPProxyServiceApplication.getServiceBroker()
                            .acquireService("Monitor");
                    // With the monitor not initialized, the flags are left as they were, so the
                    // next call tries again.
                    if (monitor.isInitialized())
                    {
                        StatisticsLogger.logConnectionEvents(ServiceType.GW,
                                RimPublicProperties.getInstance().getProperty("improxy.host"), result, errorCode, errorMessage);
                        if (result == OperationResult.SUCCESS)
                        {
                            successReported = true;
                            failureReported = false;
                        }
                        else
                        {
                            successReported = false;
                            failureReported = true;
                        }
                    }
                }
                catch (final Throwable th)
                {
                    // monitoring failures are ignored
                }
            }
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T
    {
        // Type erasure makes the cast unchecked, so the original throwable leaves unwrapped
        // without a throws clause. The RuntimeException return type lets callers write "throw
        // rethrowUnchecked(t)", although the method never returns.
        throw (T) thrown;
    }
}
