/*
 * Holds the state of one SRP session, such as identifiers, pipes, transport, outbound queue,
 * dispatcher and secure channel, and keeps sessions in one static ConnectionRegistry shared by the
 * whole class. Static lookups find, create and count sessions in that registry by identity or by
 * group key. Changes to state or start time go through activate, deactivate and setStartTime. Each
 * of these locks the registry, takes the session out, changes the field, puts it back and keeps
 * the group's primary where needed. setConnectionId with an id below 1 also activates. The
 * SRPprotocol and the feature and layer-stopping flags are static, so every session sees the same
 * values.
 */
package net.rim.protocol.srp;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.srp.connection.SrpConnection;
import net.rim.protocol.srp.io.SessionTable;
import net.rim.protocol.srp.io.SrpInputStream;
import net.rim.protocol.srp.thread.StatusPacketsThread;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.service.PipeEnd;
import net.rim.service.ServicePipes;
import net.rim.shared.service.log.LogService;

public class SRPSession
{
    private String deviceId;
    private String keyString;
    private String userName;
    private String hostAddress;
    private String peerName;
    private String region;
    private byte version;
    private Properties properties;
    private SrpInputStream callback;
    private SessionTable handler;
    private SrpProtocol transport;
    private StatusPacketsThread outboundQueue;
    private PacketManager dispatcher;
    private PipeEnd primaryStream;
    private PipeEnd secondaryStream;
    private ServicePipes inPipes;
    private ServicePipes outPipes;
    /**
     * Null unless setSecureChannel is called; ReceiveCommand decrypts incoming data only when it
     * is set.
     */
    private SecureChannel secureChannel = null;
    private boolean encrypted;
    /**
     * Atomic so the count can be read and set without locking the session.
     */
    private AtomicLong byteCount;
    private String cookie;
    private boolean pushEnabled = false;
    /**
     * Static, so all sessions share one protocol; ReceiveCommand uses it to open its stream to the
     * GME service.
     */
    private static SRPprotocol protocol;
    private String identity;
    /**
     * The registry is also the lock that activate, deactivate and setStartTime hold while they
     * move a session.
     */
    private static ConnectionRegistry sessions;
    private int connectionId = 0;
    
    /**
     * Returned by getIdentityByKey when the group's first session is neither active nor its
     * primary.
     */
    public static final String NO_ACTIVE_INSTANCE = "NO_ACT_INST_FOUND";
    public static final int DEFAULT_LEVEL = 1;
    
    /**
     * New sessions start as standby; in this class only activate sets ACTIVE.
     */
    private SessionState2 state = SessionState2.STANDBY;
    private String label;
    /**
     * Stays -1 until setStartTime is called; EntryComparator puts active sessions with a lower
     * value first.
     */
    private long startTime = -1;
    /**
     * featureEnabled gates StateCommand's state logging; layerStopping is only stored and read in
     * this class.
     */
    private static boolean featureEnabled;
    private static boolean layerStopping;
    private boolean stalled;
    /**
     * Largest incoming packet in bytes; 65536 unless the static block raises it.
     */
    public static int maxPacketSize = 65536;
        
    static
    {
        sessions = new ConnectionRegistry();
        // In BES or home BES mode the limit comes from SRP.max.kb, in kilobytes: the default 1024
        // gives 1024 * 1024 = 1048576 bytes.
        if (MDSMode.isBES() || MDSMode.isHOMEBES())
        {
            maxPacketSize = RimPublicProperties.getInstance().getIntProperty("SRP.max.kb", 1024) * 1024;
        }
    }
        
    public SRPSession()
    {
        byteCount = new AtomicLong();
        // Each construction logs the current packet size limit.
        SrpLogger.log(LogService.LEVEL_INFO, "SRP layer max incoming packet size: " + maxPacketSize + " bytes");
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public PipeEnd getPrimaryStream()
    {
        return primaryStream;
    }

    public PipeEnd getSecondaryStream()
    {
        return secondaryStream;
    }

    public String getKeyString()
    {
        return keyString;
    }

    public ServicePipes getInPipes()
    {
        return inPipes;
    }

    public ServicePipes getOutPipes()
    {
        return outPipes;
    }

    public SrpInputStream getCallback()
    {
        return callback;
    }

    public SessionTable getHandler()
    {
        return handler;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public static SRPprotocol getProtocol()
    {
        return protocol;
    }

    public PacketManager getDispatcher()
    {
        return dispatcher;
    }

    public SrpProtocol getTransport()
    {
        return transport;
    }

    public StatusPacketsThread getOutboundQueue()
    {
        return outboundQueue;
    }
    
    /**
     * Takes the first session in the key's group and returns its identity only if that session is
     * active or is the group's primary; otherwise, including when the group has no session, it
     * returns NO_ACTIVE_INSTANCE.
     */
    public static String getIdentityByKey(String key)
    {
        SRPSession activeSession = sessions.getFirstInGroup(key);

        if (activeSession != null && (activeSession.isActive() || activeSession == sessions.getPrimary(key)))
            return activeSession.getIdentity();
        
        return NO_ACTIVE_INSTANCE;
    }
    
    public static SRPSession getSession(String identity)
    {
        // Passes create as true, unlike a direct findSession call with false.
        return findSession(identity, true);
    }

    public static SRPSession findSession(String identity, boolean create)
    {
    	return sessions.getOrCreate(identity, create);
    }
    
    public static Set listSessions()
    {
        return sessions.getKeys();
    }
    
    public static int countSessions()
    {
        return sessions.getCount();
    }
    
    public static int countActiveSessions(String key)
    {
        return sessions.countInGroup(key);
    }
    
    public static int countStandbySessions(String key)
    {
        return sessions.countActiveInGroup(key);
    }

    public String getIdentity()
    {
        return identity;
    }
    
    public void setIdentity(String str)
    {
        this.identity = str;
    }
    
    public String getUserName()
    {
        return userName;
    }
    
    public byte getVersion()
    {
        return version;
    }

    public long getByteCount()
    {
        return byteCount.get();
    }
        
    /**
     * @return Returns the connectionId.
     */
    public int getConnectionId()
    {
        return connectionId;
    }

    /**
     * @param id The connectionId to set.
     */
    public void setConnectionId(int id)
    {
        connectionId = id;
        // Any id below 1, such as the default 0 or a negative value, also runs activate, which
        // sets this session as primary.
        if (id < 1)
            activate();
    }

    public SessionState2 getState() {
    	return state;
    }
    
    public boolean isActive() {
    	return state == SessionState2.ACTIVE;
    }

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public static boolean isLayerStopping() {
		return layerStopping;
	}
	
	public boolean isStalled() {
		return stalled;
	}
	
	public void setStalled(boolean stalled) {
		this.stalled = stalled;
	}
	
	public static boolean isFeatureEnabled() {
		return featureEnabled;
	}

	public synchronized void setDeviceId(String s) {
		this.deviceId = s;
	}

	public synchronized void setPrimaryStream(PipeEnd p) {
		this.primaryStream = p;
	}
	
	public synchronized void setSecondaryStream(PipeEnd p) {
		this.secondaryStream = p;
	}

	public synchronized void setKeyString(String s) {
		this.keyString = s;
	}

	public static void setLayerStopping(boolean b) {
		layerStopping = b;
	}

	public static SRPSession getSessionByIdentity(String identity) {
		return sessions.removeByKey(identity);
	}

	public static void setFeatureEnabled(boolean b) {
		featureEnabled = b;
	}
	
	public void setInPipes(ServicePipes s)
	{
	    this.inPipes = s;
	}
	
	public void setOutPipes(ServicePipes s)
    {
        this.outPipes = s;
    }
		
	public void setCallback(SrpInputStream s)
	{
	    this.callback = s;
	}
	
	public void setHandler(SessionTable t)
	{
	    this.handler = t;
	}
	
	public void setProperties(Properties p)
	{
	    this.properties = p;
	}
	
	public static void setProtocol(SRPprotocol p)
	{
	    protocol = p;
	}
	
	public void setDispatcher(PacketManager d)
	{
	    this.dispatcher = d;
	}
    
	public void setTransport(SrpProtocol t)
	{
	    this.transport = t;
	}
	
	
    public void setOutboundQueue(StatusPacketsThread t)
    {
        this.outboundQueue = t;
    }

	public void setUserName(String name)
	{
	    this.userName = name;
	}

    public void setSecureChannel(SecureChannel channel)
    {
        this.secureChannel = channel;
    }

    public SecureChannel getSecureChannel()
    {
        return secureChannel;
    }
    
	/**
	 * @param version The version to set.
	 */
	public void setVersion(byte version)
	{
	    this.version = version;
	}

	/**
	 * @param encrypted The encrypted to set.
	 */
	public void setEncrypted(boolean encrypted)
	{
	    this.encrypted = encrypted;
	}
    
	/**
	 * @return Returns the encrypted.
	 */
	public boolean isEncrypted()
	{
	    return encrypted;
	}

    /**
     * @param byteCount The byteCount to set.
     */
    public void setByteCount(long byteCount)
    {
        this.byteCount.set(byteCount);
    }
    
    /**
     * @return Returns the hostAddress.
     */
    public String getHostAddress()
    {
        return hostAddress;
    }
    
    /**
     * @param hostAddress The hostAddress to set.
     */
    public void setHostAddress(String hostAddress)
    {
        this.hostAddress = hostAddress;
    }
    
    public String getPeerName()
    {
        return peerName;
    }
    
    public void setPeerName(String peerName)
    {
        this.peerName = peerName;
    }
    
    public String getRegion()
    {
        return region;
    }
    
    public void setRegion(String region)
    {
        this.region = region;
    }
    
    public String getCookie()
    {
        return cookie;
    }

    public void setCookie(String cookie)
    {
        this.cookie = cookie;
    }

    public boolean isPushEnabled()
    {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled)
    {
        this.pushEnabled = pushEnabled;
    }
    
    public boolean isTransportConnected()
    {
        // Returns false when there is no transport or the transport has no socket; otherwise it
        // returns the socket's own isConnected answer.
        SrpProtocol psocket = getTransport();
        if (psocket != null)
        {
            SrpConnection pconnection = psocket.getSocket();
            if (pconnection != null)
                return pconnection.isConnected();
        }
        
        return false;
    }

	/**
	 * @return the start time used to order sessions in the registry
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Under the registry lock the session is removed, marked ACTIVE, set as primary and added
	 * again, so its state changes only while it is out of the registry. EntryComparator orders
	 * sessions by state.
	 */
	public void activate()
	{
	    synchronized (sessions)
	    {
	        sessions.remove(this);
            state = SessionState2.ACTIVE;
    	    sessions.setPrimary(this);
            sessions.add(this);
	    }
	}
	
	public SRPSession getCurrentSession()
	{
        // Looks up the primary by this session's user name, which may be this session or another
        // one with the same user name.
        return sessions.getPrimary(getUserName());
	}
	
	/**
	 * The primary is read before removal so that, if this session held it, setPrimary can restore
	 * it after the re-add; the session returns in STANDBY either way.
	 */
	public void deactivate()
	{
	    synchronized (sessions)
	    {
	        SRPSession current = sessions.getPrimary(getUserName());
	        sessions.remove(this);
            state = SessionState2.STANDBY;
	        sessions.add(this);
	        if (this == current)
	            sessions.setPrimary(current);
	    }
	}
	
	/**
	 * Follows the same remove, change and re-add order as deactivate, since EntryComparator orders
	 * active sessions by start time; the primary is restored when this session held it.
	 */
	public void setStartTime(long startTime)
	{
	    synchronized (sessions)
        {
            SRPSession current = sessions.getPrimary(getUserName());
            sessions.remove(this);
            this.startTime = startTime;
            sessions.add(this);
            if (this == current)
                sessions.setPrimary(current);
	    }
	}
	
	/**
	 * A session equals itself, or another session whose user name, host address and peer name are
	 * all non-null and equal to this one's. If either side has any of these fields null, it equals
	 * only itself.
	 */
	public boolean equals(Object obj)
	{
	    if ( (obj != null) && (obj == this) )
	        return true;
	    
	    if (obj instanceof SRPSession)
	    {
	        SRPSession testee = (SRPSession)obj;
	        if ( (testee.userName !=  null) && testee.userName.equals(this.userName) &&
                 (testee.hostAddress != null) && testee.hostAddress.equals(this.hostAddress) &&
                 (testee.peerName != null) && testee.peerName.equals(this.peerName) )
	            return true;
	    }
	    
	    return false;
	}
	
	public String getStateName()
	{
	    // Gives the enum constant name, STANDBY or ACTIVE, which SessionState2.fromName maps back.
	    return state.toString();
	}
}
