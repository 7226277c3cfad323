/*
 * Opens HTTP sessions to a remote SOAP server and holds everything those sessions share: the
 * request encoder, the HTTP client, the host binding, two thread pools, and the timeouts and
 * action lists read from service properties. connect builds an HttpSession2 and hands it to the
 * listener. Each session then routes its requests by action name into its own in-order queue, the
 * blocking pool or the message pool, using the settings held here. close clears the connected flag
 * that every session reports and stops both pools.
 */
package net.rim.protocol.im.service.http.outbound;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.contacts.ContactsNamespace;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.protocol.im.service.msp30.connection.Connector2;
import net.rim.utility.executor.TimeSpan;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.keyed.Lookup;
import net.rim.utility.transport.http.EnhancedHttpClient;

/**
 * Conmnunicates with the MSP server, sending SOAP messages and retrieving SOAP Responses,
 * which include SOAP faults.
 */
public class HttpConnector implements Connector2
{
    /**
     * Socket read timeout in milliseconds for ordinary and in-order requests: 120000 ms is two
     * minutes.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 120000;

    /** Default timeout for socket operations during blocking operations. */
    private static final int DEFAULT_BLOCKING_SOCKET_TIMEOUT = 5 * 60 * 1000;

    /**
     * Default thread count of the pool that runs ordinary requests; its executor also runs each
     * session's in-order queue.
     */
    private static final int DEFAULT_MESSAGE_THREADS = 256;

    /**
     * Default bound on jobs waiting for a free message thread, taken from ImService.
     */
    private static final int DEFAULT_MESSAGE_QUEUE_LENGTH = ImService.DEFAULT_QUEUE_LENGTH;

    /**
     * Default timeout for body encoding and decoding
     * 15 secs
     */
    private static final TimeSpan DEFAULT_CODEC_TIMEOUT = new TimeSpan(15, TimeUnit.SECONDS);

    /**
     * Default thread count for blocking-set requests, which run in a separate pool and so never
     * occupy message threads.
     */
    private static final int DEFAULT_BLOCKING_THREADS = 256;

    private static final int DEFAULT_BLOCKING_QUEUE_LENGTH = 256;

    /**
     * Default blocking set: the poll and long-poll request actions, which get the longer socket
     * timeout and the blocking pool.
     */
    private static final Set BLOCKING_ACTIONS;

    /**
     * Default capacity of each session's in-order queue; a job arriving at a full queue is
     * rejected and reported to the listener as an error.
     */
    private static final int DEFAULT_IN_ORDER_QUEUE_LENGTH = 50;

    /**
     * Default in-order set, holding only the contacts GET request action, so those requests keep
     * their order within a session.
     */
    private static final Set IN_ORDER_ACTIONS = new HashSet();

    static
    {
        IN_ORDER_ACTIONS.add(ContactsNamespace.GET.getRequestAction());

        BLOCKING_ACTIONS = new HashSet();
        BLOCKING_ACTIONS.add(MessagingDescriptor.POLL.getRequestAction());
        BLOCKING_ACTIONS.add(MessagingDescriptor.LONG_POLL.getRequestAction());
    }

    /**
     * Either the configured action list or the BLOCKING_ACTIONS set itself when no list is
     * configured.
     */
    final Set blockingActions;

    final SoapRequestEncoder encoder;

    final EnhancedHttpClient httpClient;

    final HostBinding configuration;

    final JobPool messageExecutor;

    final JobPool blockingExecutor;

    /**
     * Socket timeout in milliseconds for in-order and ordinary requests.
     */
    final int socketTimeout;

    /**
     * Socket timeout in milliseconds for blocking-set requests.
     */
    final int blockingSocketTimeout;

    final Set inOrderActions;

    final int inOrderQueueLength;

    /**
     * Timeout passed with the encoder future of each request.
     */
    final TimeSpan encodeTimeout;

    /**
     * Timeout passed with the decoder future of each response.
     */
    final TimeSpan decodeTimeout;

    /**
     * Cleared by close; every session's isConnected returns this value.
     */
    boolean connected;

    /**
     * Creates a connector that sends requests to the remote server over HTTP.
     * 
     * @param config
     *        session's transport configuration
     * @param parser
     *        format of the connection
     * @param context
     *        service supplying the configuration properties
     * @throws NullPointerException
     *         if <code>config</code> or <code>parser</code> is <code>null</code>.
     */
    public HttpConnector( HostBinding config, SoapParser parser, Msp30Service context )
    {
        // Checked before anything is built, so a bad call starts no pool threads.
        if ( config == null || parser == null )
        {
            throw new NullPointerException();
        }

        this.configuration = config;
        this.encoder = new SoapRequestEncoder( parser );
        // Obtained from IMLayerSettings rather than created here; per-session credentials live in
        // each session's own HttpState instead.
        this.httpClient = IMLayerSettings.getHttpClient();
        this.connected = true;

        this.messageExecutor = new JobPool( "HttpClientConnector" );
        this.messageExecutor.setPoolSize( context.getIntProperty( "improxy.msp.http.threadpool.message.threadcount",
                DEFAULT_MESSAGE_THREADS ) );

        this.messageExecutor.setQueueLength( context.getIntProperty( "improxy.msp.http.threadpool.message.queuelength",
                DEFAULT_MESSAGE_QUEUE_LENGTH ) );

        // The pool starts with the connector and keeps running until close.
        this.messageExecutor.start();

        this.blockingActions = readActionSet( context, "improxy.msp.http.threadpool.blocking.actions",
                BLOCKING_ACTIONS );
        this.blockingExecutor = new JobPool( "HttpClientConnector-Blocking" );
        this.blockingExecutor.setPoolSize( context.getIntProperty(
                "improxy.msp.http.threadpool.blocking.threadcount", DEFAULT_BLOCKING_THREADS ) );

        this.blockingExecutor.setQueueLength( context.getIntProperty(
                "improxy.msp.http.threadpool.blocking.queuelength", DEFAULT_BLOCKING_QUEUE_LENGTH ) );
        this.blockingExecutor.start();

        this.socketTimeout = context.getIntProperty( "improxy.msp.http.socket.timeout", DEFAULT_SOCKET_TIMEOUT );

        this.blockingSocketTimeout = context.getIntProperty( "improxy.msp.http.blocking.socket.timeout",
                DEFAULT_BLOCKING_SOCKET_TIMEOUT );

        /**
         * Number of elements in a per sesson in-order execution queue.
         */
        this.inOrderQueueLength = context.getIntProperty( "improxy.msp.http.threadpool.inorder.queuelength",
                DEFAULT_IN_ORDER_QUEUE_LENGTH );

        // HttpSession2.send checks this set before the blocking set, so an action listed in both
        // goes to the in-order queue.
        this.inOrderActions = readActionSet( context, "improxy.msp.http.threadpool.inorder.actions", IN_ORDER_ACTIONS );

        // The property is read in milliseconds and defaults to 15 seconds.
        this.encodeTimeout = context.getDurationProperty( "improxy.codec.encode.timeout", TimeUnit.MILLISECONDS,
                DEFAULT_CODEC_TIMEOUT );

        this.decodeTimeout = context.getDurationProperty( "improxy.codec.decode.timeout", TimeUnit.MILLISECONDS,
                DEFAULT_CODEC_TIMEOUT );
    }

    @Override
    public void connect( ConnectionListener listener, Lookup parameters )
    {
        try
        {
            // Building the session performs Basic authentication and can throw IOException or
            // LoginException; those failures, and anything listener.send throws, reach
            // exceptionCaught instead of the caller.
            listener.send( new HttpSession2( this, listener, parameters ) );
        }
        catch ( Exception e )
        {
            listener.exceptionCaught( e );
        }
    }

    @Override
    public void close()
    {
        // Every session of this connector reports disconnected through isConnected once this is
        // cleared.
        this.connected = false;

        // The message pool also supplies the executor behind each session's in-order queue.
        this.messageExecutor.stop();
        this.blockingExecutor.stop();
    }

    /**
     * Returns defaValue itself when the property is unset. Otherwise it builds a new set from the
     * comma-separated value without trimming, so "A,B" gives {A, B} while "A, B" gives {A, " B"}.
     * A value with no tokens, such as ",", gives an empty set, which routes no action to that
     * category.
     */
    private static Set readActionSet( ImService context, final String key, Set defaValue )
    {
        Set actions = defaValue;

        String blockingActionList = context.getProperty( key );
        if ( blockingActionList != null )
        {
            actions = new HashSet();

            final StringTokenizer tokenizer = new StringTokenizer( blockingActionList, "," );

            while ( tokenizer.hasMoreTokens() )
            {
                actions.add( tokenizer.nextToken() );
            }
        }

        return actions;
    }
}
