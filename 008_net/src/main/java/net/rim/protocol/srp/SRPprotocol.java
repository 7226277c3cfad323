/*
 * Runs a proxy service that keeps one SRP session, one thread group and one connector thread for
 * each UID listed in the comma-separated SRP.UID property. initProtocol resets statistics, drops
 * every existing session and calls loadServerConfig, which adds, rebuilds or removes sessions so
 * they match the configured UIDs. Each added session gets a connector thread that is created but
 * not started. stop() runs initProtocol and then starts those pending threads and the
 * SrpGmeListener. reload() repeats the config pass and starts only the threads created since, and
 * destroy() sets the shutdown flag and interrupts every registered group and the listener.
 */
package net.rim.protocol.srp;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.srp.session.SrpConnector;
import net.rim.ippp.srp.session.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.ippp.server.core.protocol.srp.logging.SrpLogKeys;
import net.rim.ippp.srp.session.threads.SrpGmeListener;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;

public class SRPprotocol extends ProxyService {
    /**
     * Connector threads keyed by UID that have been created but not yet started; startThreads
     * empties the map after starting them.
     */
    private Hashtable threads;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    /**
     * One thread group per UID; removeServer interrupts and drops a single entry, and destroy
     * interrupts every entry.
     */
    private Hashtable threadGroups;
    /**
     * Built in initProtocol; stop, reload and destroy all use it, so initProtocol must have run
     * before any of them.
     */
    private SrpGmeListener via;
    
    public SRPprotocol(){
        super();
    }

    @Override
    public Vector getUpstreamServices() {
        Vector upstreams = new Vector();
        upstreams.addElement("DatagramStatus");
        return upstreams;
    }
    
    @Override
    public Vector getDownstreamServices() {
        Vector downstreams = new Vector();
        downstreams.addElement("ConnectionStatus");
        return downstreams;
    }
    
    /**
     * Returns null for a UID with no registered group, for example one never added or already
     * removed.
     */
    public ThreadGroup getThreadGroup(String srp) {
        return (ThreadGroup)threadGroups.get(srp);
    }
    
    /**
     * Only creates threads; callers such as stop must start them afterwards.
     */
    public void initProtocol() throws Throwable {
        StatisticsLogger.addVariable("SRPRefusedPackets");
        StatisticsLogger.addVariable("SRPInvalidPackets");
        StatisticsLogger.addVariable("SRPConnectionFailures");
        StatisticsLogger.addVariable("SRPConnectionSuccesses");
        StatisticsLogger.setStatusVariable("Is Connected","None");
        StatisticsLogger.setStatusVariable("LastConnectionAttempt",new Date());
        SrpLogKeys.defaultTag = this.getName();

        // New maps are made on every call, so a second run forgets the groups and pending threads
        // of the first.
        threads = new Hashtable();
        threadGroups = new Hashtable();
        // Sessions left from an earlier run are dropped as well, so every configured UID is added again.
        Iterator oldIds = new HashSet(SrpSession.getSessionNames()).iterator();
        while (oldIds.hasNext()) {
            SrpSession old = SrpSession.removeSession((String)oldIds.next());
            if (old != null) {
                old.setStopped(true);
            }
        }
        
        try{
            // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
            // leaves session logging off. If the lookup throws, the setting is left unchanged.
            SrpSession.setLoggingEnabled((Boolean.valueOf(this.getProperties().getProperty(this.getName()+".logging","false")).booleanValue()));
        } catch(Throwable DontLog) {}
        
        // Must be set before loadServerConfig and before the listener, which reads the protocol
        // back through SrpSession.getProtocol().
        SrpSession.setProtocol(this);
        loadServerConfig();
        via = new SrpGmeListener(SrpSession.getProtocol());
        
        logAttribute.setAttribute(SrpLogKeys.layerKey,this.getName().toString());
        logAttribute.setAttribute(SrpLogKeys.eventKey,SrpLogKeys.initializationKey);
        
        Log.logAttribute(4,logAttribute);
        logAttribute.reset();
    }
    
    private void loadServerConfig() throws Throwable {
        Properties props = this.getProperties();
                
        // Only the whole list is trimmed, so tokens keep their own spaces: "A, B" yields the UIDs
        // "A" and " B". An empty value yields no UIDs, and every existing session is then removed
        // as stale.
        String inboundIds = props.getProperty("SRP.UID","").trim();
        // The raw list is kept under this key for the shutdown message in destroy.
        props.setProperty("MSRP.SRPServers",inboundIds);
        
        StringTokenizer tokenizer = new StringTokenizer(inboundIds,",");
        // The set drops repeated UIDs, so "A,A" configures A once.
        HashSet set = new HashSet();
        
        while (tokenizer.hasMoreTokens()) {
            set.add(tokenizer.nextToken());
        }
        
        Iterator ids = set.iterator();
        while (ids.hasNext()) {
            String srpUID = (String)ids.next();
            // configureServer reads this key back and throws if it is absent.
            props.setProperty("MSRP."+srpUID+".UID",srpUID);
            
            String serviceBookPassword = props.getProperty("BesID");
            
            // A password is only copied when BesID is set. The BesID-specific one is
            // Base64-encoded before storing, while the general SRP.SecureChannel.Password is
            // stored as given.
            if (serviceBookPassword != null) {
                String password = props.getProperty("SRP.SecureChannel."+serviceBookPassword+".Password");
                
                if (password != null) {
                    props.setProperty("MSRP."+srpUID+".SecureChannel.Password",Base64.encode(password));
                }
                else {
                    password = props.getProperty("SRP.SecureChannel.Password");
                    if (password != null) {
                        props.setProperty("MSRP."+srpUID+".SecureChannel.Password",password);
                    }
                }
            }
            
            // A new UID is added; a known UID is rebuilt only if one of its stored settings
            // differs from the configuration.
            SrpSession session = SrpSession.findSession(srpUID,false);
            
            if (session == null) {
                addServer(srpUID);
            }
            else {
                if (needsReconfigure(srpUID)) {
                    removeServer(srpUID);
                    addServer(srpUID);
                }
            }
        }
        
        // Sessions that are no longer configured get removed
        Set sessions = SrpSession.getSessionNames();
        // Ids are collected first and removed in a second loop, so removeServer is never called
        // while the session names are being iterated.
        HashSet stale = new HashSet();
        ids = sessions.iterator();
        while (ids.hasNext()) {
            String id = (String)ids.next();
            if (!set.contains(id)) {
                stale.add(id);
            }
        }
        
        ids = stale.iterator();
        while (ids.hasNext()) {
            String id = (String)ids.next();
            removeServer(id);
        }
    }
    
    private void removeServer(String srpUID) throws Throwable {
        // Does nothing for an unknown UID; otherwise the session is marked stopped and its group's
        // threads are interrupted.
        SrpSession session = SrpSession.removeSession(srpUID);
        if (session != null) {
            session.setStopped(true);

            ThreadGroupUtils.interruptAll((ThreadGroup)threadGroups.remove(srpUID));

            session.getConnector().getConnection().getName();   
        }  
    }
    
    /**
     * Compares the values configureServer stored against the current settings, using the same
     * defaults, so an unchanged configuration returns false and the session keeps running.
     */
    private boolean needsReconfigure(String srpServer) {
        SrpSession session = SrpSession.getOrCreateSession(srpServer);
                
        String auth = getSetting(srpServer,"AuthenticationString");
        if (!auth.equals(session.getName())) {
            return true;
        }
            
        String inetAddress = getSettingOrDefault(srpServer,"InetAddress","localhost");
        if (!inetAddress.equals(session.getHost())) {
            return true;
        }
            
        String port = getSettingOrDefault(srpServer,"Port","3101");
        if (!port.equals(session.getPort())) {
            return true;
        }
            
        String timeout = getSettingOrDefault(srpServer,"Timeout","10000");
        if (!timeout.equals(session.getExpiry())) {
            return true;
        }
        
        return false;
    }
    
    private String getSetting(String srpServer,String key) {
        return getSettingOrDefault(srpServer,key,null);
    }
    
    /**
     * The per-server key MSRP.<uid>.<key> wins, then the shared SRP.<key>, then def. Example: for
     * UID A with neither MSRP.A.Port nor SRP.Port set, Port resolves to "3101".
     */
    private String getSettingOrDefault(String srpServer,String key,String def) {
        String value = getProperties().getProperty("MSRP."+srpServer+"."+key);
                
        if (value == null) {
            value = getProperties().getProperty("SRP."+key,def);
        }
        
        return value;
    }
    
    private void addServer(String srpServer) throws Throwable {
        // Properties are set on the session before configureServer runs, because it reads the UID
        // key through session.getProperties().
        SrpSession.getOrCreateSession(srpServer).setProperties(getProperties());
        
        // Throws NullPointerException when the authentication string or UID is missing, before any
        // group or thread is made.
        configureServer(srpServer);
        registerThreadGroup(srpServer,new LoggingThreadGroup(getName().toString()+"/"+srpServer));
       
        // Only the first upstream link key, if there is one, becomes the session's inbound stream;
        // with no links, none is set.
        Enumeration e = getUpstreamLinks().keys();

        if (e.hasMoreElements()){
            String deviceName = (String)e.nextElement();
            ServiceConnection srpProtocol =  new ServiceConnection(this,deviceName); 
            SrpSession.getOrCreateSession(srpServer).setInboundStream(srpProtocol);
        }
        
        /// Create the main thread for this srp server
        SrpConnector connect = new SrpConnector(getThreadGroup(srpServer),srpServer);
        // The thread is not started here; startThreads starts it from stop or reload.
        threads.put(srpServer,new Thread(getThreadGroup(srpServer),connect,"SRPmainProtocolThread"));
    }
    
    public void configureServer(String srpServer) {
        SrpSession session = SrpSession.getOrCreateSession(srpServer);
        Properties props = session.getProperties();
        
        // The authentication string serves as both session name and key; needsReconfigure compares
        // it with getName().
        String authentication = getSetting(srpServer,"AuthenticationString");
        String uid = props.getProperty("MSRP."+srpServer+".UID");
         
        if (authentication == null) {
            throw new NullPointerException(" "+Log.getResource("MSRP_STRING_MISSING")+" ");
        }
            
        if (uid == null) {
            throw new NullPointerException(" "+Log.getResource("MSRP_UID_MISSING")+" ");
        }
            
        SrpSession srpSession = SrpSession.getOrCreateSession(srpServer);
        srpSession.setName(authentication);
        srpSession.setKey(authentication);
        srpSession.setAddress(uid);
            
        String inetAddress = getSettingOrDefault(srpServer,"InetAddress","localhost");
        srpSession.setHost(inetAddress);

        String port = getSettingOrDefault(srpServer,"Port","3101");
        srpSession.setPort(port);
    
        String timeout = getSettingOrDefault(srpServer,"Timeout","10000");
        srpSession.setExpiry(timeout);
        
        // Can be null when neither a per-server nor a shared password is set.
        String password = getSetting(srpServer,"SecureChannel.Password");
        srpSession.setLogin(password);      
    }
    
    /**
    * interface to initialize hook, logs that the protocol is paused
    * @throws Throwable
    */
    @Override
    public void initialize() throws Throwable {
        logAttribute.setAttribute(SrpLogKeys.layerKey, this.getName());
        logAttribute.setAttribute(SrpLogKeys.eventKey, SrpLogKeys.pausedKey);
        Log.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    /**
    * interface to start2 hook, logs that the protocol is resumed
    * @throws Throwable
    */
    @Override
    public void start2() throws Throwable {
        logAttribute.setAttribute(SrpLogKeys.layerKey, this.getName());
        logAttribute.setAttribute(SrpLogKeys.eventKey, SrpLogKeys.resumedKey);
        Log.logAttribute(4, logAttribute);
        logAttribute.reset();
    }
    
    public void registerThreadGroup(String srpServer,ThreadGroup group) {
        threadGroups.put(srpServer,group);
    }
    
    /**
    * Initializes the protocol and starts the server threads and the listener.
    * @throws Throwable
    */
    @Override
    public void stop() throws Throwable {
        // The shutdown flag is cleared before sessions and threads are rebuilt; destroy sets it
        // again.
        SrpSession.setShutdown(false);
        // Creates the threads and listener that the following startThreads and via.start() calls
        // need.
        initProtocol();

        // logging interface
        logAttribute.setAttribute(SrpLogKeys.layerKey, this.getName());
        logAttribute.setAttribute(SrpLogKeys.eventKey, SrpLogKeys.startedKey);
        Log.logAttribute(4, logAttribute);
        logAttribute.reset();

        startThreads();
        
        via.start();  
    }
    
    private void startThreads() {
        Enumeration e = threads.elements();
        while (e.hasMoreElements()) {
            ((Thread)e.nextElement()).start();
        }
        // Clearing the map keeps any thread from being started twice, so a later reload starts
        // only threads created since.
        threads.clear();
    }
    
    /**
    * Logs that the protocol has stopped and interrupts all its threads.
    * @throws Throwable
    */
    @Override
    public void destroy() throws Throwable {
        SrpSession.setShutdown(true);
        
        // log that we have STOPPED the SRP Proxy
        logAttribute.setAttribute(SrpLogKeys.layerKey, this.getName());
        logAttribute.setAttribute(SrpLogKeys.eventKey,SrpLogKeys.stoppedKey);
        Log.logAttribute(4, logAttribute);
        logAttribute.reset();
        
        // interrupt all threads in the threadGroup
        Enumeration e = threadGroups.elements();
        while (e.hasMoreElements()) {
            ThreadGroupUtils.interruptAll((ThreadGroup)e.nextElement());
        }

        via.interrupt();

        // The first token is the raw SRP.UID list that loadServerConfig saved.
        String[] tokens = new String[]{getProperties().getProperty("MSRP.SRPServers"),Log.getResource("SHUTDOWN")};
        logStatus("EV_MDS_DISC_SRP",tokens);
    }
    
    /**
     * Unlike stop, this keeps sessions whose settings are unchanged running; only new or rebuilt
     * ones get threads started.
     */
    public void reload() throws Throwable {
        loadServerConfig();
        startThreads();
        via.loadUid();
    }
    
    // Replaces each '%' in the resource text with the next parameter
    private void logStatus(String resourceKey,String[] params) {
        StringBuffer message = new StringBuffer();
        message.append(Log.getResource(resourceKey));
        // Example: text "X % %" with params {"A","B"}. The first % at index 2 is removed and "A"
        // inserted, giving "X A %"; the next pass gives "X A B".
        for (int i = 0;i < params.length;i++) {
            int start = message.indexOf("%");
            if (start != -1) {
                message.deleteCharAt(start);
            }
            message.insert(start,params[i]);
        }
        Log.logMessage(0,message.toString());
    }
}
