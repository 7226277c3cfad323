/*
 * Holds the single process-wide service object for this IM protocol, created lazily under a lock.
 * The constructor reads properties to choose a TCP or HTTP transport, builds security settings and
 * a PollManager, and stores them in a SessionConfig that every new ImSession receives; it then
 * starts a delayed job executor. Sessions report opening and closing through sessionOpened and
 * sessionClosed, and sessionsLogout uses that count to wait, up to a configured limit, for them to
 * finish. logout stops the executor and closes the session event listener.
 */
package net.rim.protocol.im.service.msp30;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.binding.BindingBase;
import net.rim.protocol.im.service.binding.toplayer.TcpTransport;
import net.rim.protocol.im.service.a.b.transport.HttpTransport;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.msp.MspService;
import net.rim.protocol.im.service.security.PolicyDocument;
import net.rim.protocol.im.service.security.SecurityConfig;
import net.rim.protocol.im.service.soap.ApplicationInfo;
import net.rim.protocol.im.service.soap.PollManager;
import net.rim.protocol.im.service.soap.message.SoapMessageFactory;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.utility.executor.JobExecutor;
import net.rim.utility.executor.ManagedExecutor;
import net.rim.utility.text.LocaleId;
import net.rim.shared.service.log.LogService;

/**
 * Singleton service for the MSP 3.0 instant messaging protocol.
 */
public class Msp30Service extends MspService
{
    /**
     * Used when improxy.transport is unset; it equals TRANSPORT_PRIMARY, so TCP is the default.
     */
    private static final int TRANSPORT_DEFAULT = 1;

    private static final int TRANSPORT_SECONDARY = 2;

    private static final int TRANSPORT_PRIMARY = 1;

    /**
     * Assigned only inside getInstance while instanceLock is held.
     */
    private static Msp30Service instance = null;

    private static final Lock instanceLock = new ReentrantLock();

    /// <summary> Name of service. </summary>
    public static final String NAME = "msp30";

    /// <summary> Session Context </summary>
    private final SessionConfig context;

    private final ApplicationInfo clientInfo;

    /**
     * volatile so that a login set on one thread is seen by isLoggedIn on others.
     */
    private volatile boolean loggedIn;

    private final ManagedExecutor delayedExecutor;

    /**
     * Number of open sessions; sessionOpened and sessionClosed change it, and sessionsLogout waits
     * for it to reach zero.
     */
    private final AtomicInteger activeSessions = new AtomicInteger(0);

    
    /**
     * The default method to reference this service.
     * @return Instance of the service.
     */
    public static Msp30Service getInstance()
    {
        // Fast path: once the instance exists, it is returned without taking the lock.
        Msp30Service instance = Msp30Service.instance;

        if ( instance == null )
        {
            instanceLock.lock();
            try
            {
                // Checked again under the lock, so two threads that both passed the first check
                // still create only one instance.
                if ( Msp30Service.instance == null )
                {
                    Msp30Service.instance = new Msp30Service();
                }

                instance = Msp30Service.instance;
            }
            finally
            {
                instanceLock.unlock();
            }
        }

        return instance;
    }


    public ManagedExecutor getExecutor()
    {
        return delayedExecutor;
    }

    public ImSession createSession( String sessionId )
    {
        // Passes a fixed lower-layer id, no packet thread and version 0, then casts the result to
        // ImSession.
        return (ImSession) createSessionCallback( "LOWER_LAYER_ID", sessionId, null, 0 );
    }

    @Override
    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    @Override
    public void serviceLogin()
    {
        this.loggedIn = true;
    }

    @Override
    public void sessionsLogout( int sessionTerminationFlag, String sessionTerminationMessage )
    {
        super.sessionsLogout(sessionTerminationFlag, sessionTerminationMessage);

        // Both values are in milliseconds, 60000 and 5000 by default.
        long timeout = getLongProperty("improxy.service.shutdown.timeout", 60000);
        long poll = getLongProperty("improxy.service.shutdown.timeout.poll", 5000);

        // With the defaults, 60000 / 5000 gives 12 checks, about one minute of waiting at most.
        int iterations = (int) Math.ceil(timeout / poll);
        // Ends as soon as no session is active.
        for ( int iteration = 0; iteration < iterations && activeSessions.get() > 0; iteration++ )
        {
            try
            {
                Thread.sleep(poll);
            }
            catch ( InterruptedException e )
            {
                // An interrupt ends the wait early; any remaining sessions are then only logged.
                break;
            }
        }

        if ( activeSessions.get() > 0 && MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
        {
            MspLogger.log( LogService.LEVEL_DEBUG, "Could not logout all sessions after " + timeout + "ms" );
        }
    }
    
    @Override
    public Map getSystemProperties()
    {
        try
        {
            // If fetching the policy throws IOException, the method logs at debug level and
            // returns null.
            final PolicyDocument policy = context.getSessionEventListener().getTransport();
            final Map properties = new HashMap();

            // Integer keys 0 and 1 hold the service id and the issuer.
            properties.put( 0, policy.getServiceId() );
            properties.put( 1, policy.getIssuer() );

            return properties;
        }
        catch ( IOException e )
        {
            if ( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
            {
                MspLogger.log( LogService.LEVEL_DEBUG, "MspService.getSystemProperties", "Failed to fetch policy" );
                MspLogger.log( LogService.LEVEL_DEBUG, e );
            }
        }

        return null;
    }

    @Override
    protected void logout()
    {
        // Scheduled work is stopped first, then the session event listener held in the shared
        // context is closed.
        delayedExecutor.stop();

        context.getSessionEventListener().close();
    }

    @Override
    protected ImServiceSession createSessionCallback( String lowerLayerSessionId, String sessionId, PacketProcessorThread pktProcessorThread, int version ) 
    {
        // Clients older than the configured minimum get the parent's session type; all others get
        // an ImSession sharing this service's context.
        if ( version < context.getMinClientVersion() )
        {
            return super.createSessionCallback(lowerLayerSessionId, sessionId, pktProcessorThread, version);
        }

        return new ImSession( lowerLayerSessionId, sessionId, pktProcessorThread, context );
    }

    public SessionConfig getContext()
    {
        return context;
    }

    void sessionOpened()
    {
        activeSessions.incrementAndGet();
    }

    void sessionClosed()
    {
        activeSessions.decrementAndGet();
    }

    /**
     * Creates a new instance of <code>Msp30Service</code>.
     */
    private Msp30Service()
    {
        super( "msp", NAME );

        try
        {
            // Created first, because the later steps store their results in it and every session
            // receives it.
            context = new SessionConfig(this);

            LocaleId.init();

            // Establish configuration
            clientInfo = new ApplicationInfo();
            clientInfo.setName( SessionConfig.getClientName() );
            clientInfo.setVendor( SessionConfig.getVendorName() );
            clientInfo.setVersion( SessionConfig.getShortVersion() );

            // Initialize transport
            final SoapMessageFactory messageFactory = SoapMessageFactory.getInstance();

            // 1 selects TCP and 2 selects HTTP; any other value throws IOException, which the
            // catch below rethrows as RuntimeException, so getInstance fails.
            int transportType = getIntProperty("improxy.transport", TRANSPORT_DEFAULT);

            final BindingBase transport;
            if ( transportType == TRANSPORT_SECONDARY )
            {
                // secondary
                transport = HttpTransport.create(this, messageFactory);
            }
            else if ( transportType == TRANSPORT_PRIMARY )
            {
                transport = TcpTransport.create(this, messageFactory);
            }
            else
            {
                throw new IOException("Unknown transport type: " + transportType);
            }

            // Initialize security manager settings
            final SecurityConfig securityConfig = new SecurityConfig(getProperty("improxy.msp.session.url",
                    "https://http.mws.mobile.msn-ppe.com/2006/10/SecurityPolicy/"), getProperty("improxy.msp.session.username",
                    SessionConfig.defaultNullA), getProperty("improxy.msp.session.password",
                    SessionConfig.defaultNullB), getBooleanProperty("improxy.msp.verification", false), messageFactory);
            // The retry count is fixed to ImService.DEFAULT_RETRY_COUNT rather than read from a
            // property.
            securityConfig.setRetryCount(ImService.DEFAULT_RETRY_COUNT);

            // Initialize SOAP connector
            final PollManager connectionConfig = new PollManager(transport, securityConfig, clientInfo);

            context.setConnectionConfig(messageFactory);
            context.setSessionEventListener(connectionConfig);
        }
        catch ( IOException e )
        {
            // Failures become unchecked, so getInstance propagates them and leaves instance null,
            // allowing a later call to try again.
            throw new RuntimeException("Failed to MSP3.0 service", e);
        }

        // Started only after the configuration step has succeeded, using this service's scheduler.
        JobExecutor jobExecutor = new JobExecutor("MSP30 DelayedExecutor");
        jobExecutor.startWith( getScheduler() );
        this.delayedExecutor = jobExecutor;
    }
}
