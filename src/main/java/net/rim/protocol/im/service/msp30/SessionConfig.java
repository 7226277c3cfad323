/*
 * Holds protocol constants as static fields and, per instance, the settings each ImSession reads:
 * login template, feature bits, scheduler capacity, timeouts, session token, and the billing and
 * sync objects set after construction. The constructor first assigns built-in defaults, then
 * replaces some of them from ImService properties. Each lookup passes the current value as its
 * fallback, so an absent property leaves the default in place. The session token becomes the web
 * server alias, or host:port when no alias is configured.
 */
package net.rim.protocol.im.service.msp30;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.conversation.FlagsBuilder;
import net.rim.protocol.im.service.conversation.LoginType;
import net.rim.protocol.im.service.conversation.MessageFlags;
import net.rim.protocol.im.service.conversation.ServiceFeature;
import net.rim.protocol.im.service.sync.SyncConnector;
import net.rim.protocol.im.service.sync.SyncMessageFactory;
import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.utility.executor.TimeSpan;

public class SessionConfig
{
    public static final ByteOrder byteOrder;
    public static final int reserved;
    public static final String primaryHost;
    public static final String secondaryHost;
    public static final int port;
    public static final String protocolVersion;
    public static final String securityPolicyUrl;
    public static final String defaultNullA;
    public static final String defaultNullB;
    public static final String zeroString;
    public static final String otherContactsGroupName;
    public static final String defaultNullC;
    public static final String defaultNullD;
    /**
     * Every SessionConfig's loginRequestTemplate refers to this one object, so a change made to it
     * reaches all instances.
     */
    public static final MessageFlags defaultLoginRequest;
    public static final boolean featureFlagA;
    public static final int defaultTimeoutMs;
    public static final String osName;
    public static final String defaultOsVersion;
    public static final String manufacturerName;
    private static final String clientName;
    private static final String vendorName;
    private static final String versionSeparator;
    public static final String jpegContentType;
    public static final boolean featureFlagB;
    public static final Integer thumbnailWidth;
    public static final Integer thumbnailHeight;
    public static final String gsmContentType;
    public static final String gsmFileExtension;
    public static final String voiceClipLabel;
    private static final int bufferSize;
    private static final boolean featureFlagC;
    /**
     * sessionStart and sessionExpiry are plain longs with no unit stated here; sessionExpiry
     * defaults to 24 * 60 = 1440 and can be replaced by improxy.session.expire.
     */
    private long sessionStart;
    private long sessionExpiry;
    private final MessageFlags loginRequestTemplate;
    private final boolean supportsGroupChat;
    private final boolean shareTilesEnabled;
    private final FlagsBuilder featureSet;
    private final int maxRetries;
    /**
     * Capacity handed to each session's TaskScheduler; it is 50 unless
     * improxy.session.schedule.capacity is set.
     */
    private int scheduleCapacity;
    private boolean contactListSynced;
    private int minClientVersion;
    /**
     * Base for the per-login BillingInfo built in ImSession.onLoginRequest; when it is null, no
     * billing data is sent.
     */
    private BillingInfo clientInfo;
    private SyncMessageFactory connectionConfig;
    /**
     * Receives the login request from ImSession.onLoginRequest, so it must be set before any
     * device logs in.
     */
    private SyncConnector sessionEventListener;
    /**
     * Server alias mixed into the device GUID hash; the constructor sets it to WebServer.alias or
     * to host:port.
     */
    private String sessionToken;
    private TimeSpan logoutTimeout;
    private TimeSpan serverPingInterval;
    private TimeSpan avatarUpdateThreshold;

    /**
     * Assigned once when the class loads; content types, the 96 by 96 thumbnail size and the 16384
     * buffer size are the same for every session.
     */
    static
    {
        byteOrder = ByteOrder.LITTLE_ENDIAN;
        reserved = 0;
        primaryHost = "HOST_PLACEHOLDER";
        secondaryHost = "HOST_PLACEHOLDER";
        port = 50001;
        protocolVersion = "130";
        securityPolicyUrl = "https://http.mws.mobile.msn-ppe.com/2006/10/SecurityPolicy/";
        defaultNullA = null;
        defaultNullB = null;
        zeroString = "0";
        otherContactsGroupName = "Other Contacts";
        defaultNullC = null;
        defaultNullD = null;
        defaultLoginRequest = new MessageFlags( LoginType.MOBILE_LOGIN_FT_VOICE ).addFlag( ServiceFeature.CONFERENCE );
        featureFlagA = false;
        defaultTimeoutMs = 20000;
        osName = "BlackBerry";
        defaultOsVersion = "0.0";
        manufacturerName = "Example Handset Co";
        clientName = "BBIM";
        vendorName = "Example Handset Co";
        versionSeparator = ".";
        jpegContentType = "image/jpeg";
        featureFlagB = true;
        thumbnailWidth = 96;
        thumbnailHeight = 96;
        gsmContentType = "audio/x-gsm";
        gsmFileExtension = ".gsm";
        voiceClipLabel = "VoiceClip";
        bufferSize = 16384;
        featureFlagC = true;
    }

    public static String getClientName()
    {
        return clientName;
    }

    public static String getVendorName()
    {
        return vendorName;
    }

    public static String getShortVersion()
    {
        String versionString = Version.getVersionString();
        StringTokenizer izer = new StringTokenizer( versionString, versionSeparator );
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 3 && izer.hasMoreTokens(); ++i)
        {
            if (i > 0)
                builder.append( versionSeparator );
            builder.append( izer.nextToken() );
        }
        return builder.toString();
    }

    public static int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Read by ImSession.getMessageToken; the value is fixed to true in the static block.
     */
    public static boolean isStreamingEnabled()
    {
        return featureFlagC;
    }

    public long getSessionStart()
    {
        return sessionStart;
    }

    public void setSessionStart( long sessionStart )
    {
        this.sessionStart = sessionStart;
    }

    public MessageFlags getLoginRequestTemplate()
    {
        return loginRequestTemplate;
    }

    public boolean isGroupChatSupported()
    {
        return supportsGroupChat;
    }

    public long getSessionExpiry()
    {
        return sessionExpiry;
    }

    public void setSessionExpiry( long sessionExpiry )
    {
        this.sessionExpiry = sessionExpiry;
    }

    public boolean isShareUserTile()
    {
        return shareTilesEnabled;
    }

    public FlagsBuilder getFeatureSet()
    {
        return featureSet;
    }

    public int getMaxRetries()
    {
        return maxRetries;
    }

    public boolean isContactListSynced()
    {
        return contactListSynced;
    }

    public void setContactListSynced( boolean contactListSynced )
    {
        this.contactListSynced = contactListSynced;
    }

    public int getMinClientVersion()
    {
        return minClientVersion;
    }

    public void setMinClientVersion( int minClientVersion )
    {
        this.minClientVersion = minClientVersion;
    }

    public BillingInfo getClientInfo()
    {
        return clientInfo;
    }

    public void setClientInfo( BillingInfo clientInfo )
    {
        this.clientInfo = clientInfo;
    }

    public SyncMessageFactory getConnectionConfig()
    {
        return connectionConfig;
    }

    public void setConnectionConfig( SyncMessageFactory connectionConfig )
    {
        this.connectionConfig = connectionConfig;
    }

    public SyncConnector getSessionEventListener()
    {
        return sessionEventListener;
    }

    public void setSessionEventListener( SyncConnector sessionEventListener )
    {
        this.sessionEventListener = sessionEventListener;
    }

    public int getScheduleCapacity()
    {
        return scheduleCapacity;
    }

    public void setScheduleCapacity( int scheduleCapacity )
    {
        this.scheduleCapacity = scheduleCapacity;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public void setSessionToken( String sessionToken )
    {
        this.sessionToken = sessionToken;
    }

    public TimeSpan getLogoutTimeout()
    {
        return logoutTimeout;
    }

    public void setLogoutTimeout( TimeSpan logoutTimeout )
    {
        this.logoutTimeout = logoutTimeout;
    }

    public TimeSpan getServerPingInterval()
    {
        return serverPingInterval;
    }

    public void setServerPingInterval( TimeSpan serverPingInterval )
    {
        this.serverPingInterval = serverPingInterval;
    }

    public TimeSpan getAvatarUpdateThreshold()
    {
        return avatarUpdateThreshold;
    }

    public void setAvatarUpdateThreshold( TimeSpan avatarUpdateThreshold )
    {
        this.avatarUpdateThreshold = avatarUpdateThreshold;
    }

    /**
     * Throws UnknownHostException only when no alias is set and the local host name has to be
     * resolved.
     */
    SessionConfig( ImService service ) throws UnknownHostException
    {
        this.sessionStart = 0;
        this.sessionExpiry = 24 * 60;
        this.loginRequestTemplate = defaultLoginRequest;
        this.supportsGroupChat = true;
        this.shareTilesEnabled = true;
        // Four bits are set on the feature builder; their meaning is defined in FlagsBuilder.
        this.featureSet = new FlagsBuilder().withBit1().withBit4().withBit32().withBit2();
        this.maxRetries = 10;
        this.scheduleCapacity = 50;
        this.minClientVersion = 20000;
        this.sessionToken = "";
        this.logoutTimeout = new TimeSpan( 30, TimeUnit.SECONDS );
        this.serverPingInterval = new TimeSpan( 0, TimeUnit.MINUTES );
        this.avatarUpdateThreshold = new TimeSpan( 0, TimeUnit.MINUTES );

        // Each lookup takes the default assigned above as its fallback, so those defaults must be
        // in place before these lines run.
        this.minClientVersion = service.getIntProperty( "improxy.client.minversion", minClientVersion );
        this.sessionExpiry = service.getLongProperty( "improxy.session.expire", sessionExpiry );
        this.scheduleCapacity = service.getIntProperty( "improxy.session.schedule.capacity", scheduleCapacity );

        // Without an alias, the token is built as host:port from WebServer.listen.host and
        // WebServer.listen.port, for example someHost:8080 when the port is unset.
        String alias = service.getProperty( "WebServer.alias" );
        if (alias == null)
        {
            StringBuilder builder = new StringBuilder();
            String host = service.getProperty( "WebServer.listen.host" );
            // A missing or loopback host is replaced by the canonical local host name, so the
            // token names this machine rather than localhost.
            if ((host == null) || host.equals( "localhost" ) || host.equals( "127.0.0.1" ))
            {
                host = InetAddress.getLocalHost().getCanonicalHostName();
            }
            // This local port shadows the static port field and is used only to build the alias.
            int port = service.getIntProperty( "WebServer.listen.port", 8080 );
            builder.append( host ).append( ':' ).append( port );
            alias = builder.toString();
        }
        this.setSessionToken( alias );

        // Each duration property is read in its own unit: the logout timeout in milliseconds, the
        // server ping in minutes and the avatar update threshold in seconds; their defaults are 30
        // seconds, 0 and 0.
        this.logoutTimeout = service.getDurationProperty( "improxy.msp.logout.timeout", TimeUnit.MILLISECONDS, this.logoutTimeout );
        this.serverPingInterval = service.getDurationProperty( "improxy.serverping", TimeUnit.MINUTES, this.serverPingInterval );
        this.avatarUpdateThreshold = service.getDurationProperty( "improxy.avatar.updatethreshold", TimeUnit.SECONDS, this.avatarUpdateThreshold );
    }
}
