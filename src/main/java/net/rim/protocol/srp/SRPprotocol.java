package net.rim.protocol.srp;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.InitializationLog;
import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.srp.thread.GmeListenerThread;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.service.ServiceLevel;
import net.rim.service.ServicePipes;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * Protocol layer that manages one SRP connection instance per configured UID.
 */
public class SRPprotocol extends ProtocolLayer
{

    /**
     * Main protocol threads of newly started instances, kept until startThreads() starts them.
     */
    private Hashtable connectionThreads;

    /** Hashtable holding the threadgroups corresponding to their identities. */
    private Hashtable threadGroups;

    /**
     * We maintain a handle our GME listener thread here.
     */
    private GmeListenerThread supervisor;

    /**
     * Return the datagram events applicable to our protocol layer.
     *
     * @return The event names.
     */
    @Override
    public Vector getInputNames()
    {
        // A new vector is built on each call, so callers may change it without affecting later
        // calls.
        Vector events = new Vector();
        events.addElement("DatagramStatus");
        return events;
    }

    /**
     * Return the connection events applicable to our protocol layer.
     *
     * @return The event names.
     */
    @Override
    public Vector getOutputNames()
    {
        Vector events = new Vector();
        events.addElement("ConnectionStatus");
        return events;
    }

    /**
     * Get the threadgroup associated with the identity.
     *
     * @param identity The identity associated with this connection thread
     * @return The threadgroup associated with the identity
     */
    public ThreadGroup getThreadGroup(String identity)
    {
        // Returns null for an identity that was never registered or that stopInstance has already
        // removed.
        return (ThreadGroup) threadGroups.get(identity);
    }

    /**
     * Initialize the SRP instances, the listener thread and statistics variables.
     * @throws IOException
     */
    public void initialize() throws IOException
    {

        // Registered each time initialize runs, and start() calls initialize.
        StatisticsLogger.addVariable("SRPRefusedPackets");
        StatisticsLogger.addVariable("SRPInvalidPackets");
        StatisticsLogger.addVariable("SRPConnectionFailures");
        StatisticsLogger.addVariable("SRPConnectionSuccesses");

        // Initialize the Connection description for use with log strings
        LogStrings.connectionDescription = getServiceId();

        LogStrings.initialize();
        // Both tables must exist before reloadInstances, which fills them through startInstance.
        connectionThreads = new Hashtable();
        threadGroups = new Hashtable();

        try
        {
            // The flag is read from "<layer name>.logging" and defaults to false. Any failure
            // while reading it is swallowed, and the feature setting is left unchanged.
            SRPSession.setFeatureEnabled(Boolean.valueOf(getProperties().getProperty(getServiceId() + ".logging", "false")));
        }
        catch (Throwable t)
        {
        }
        
        // Must come before reloadInstances and the listener thread, which reads the protocol back
        // through getProtocol().
        SRPSession.setProtocol(this);

        // Only creates the threads. start() launches them later through startThreads().
        reloadInstances();
        supervisor = new GmeListenerThread(SRPSession.getProtocol());

        // Log that we are connected
        SrpLogger.log(LogService.LEVEL_DEBUG, new PaneLogAttribute(LogStrings.connectedLogMessage));
    }

    /**
     * This method loads the UIDs from properties and checks for added or removed UIDs.
     *
     * @throws IOException
     */
    private synchronized void reloadInstances() throws IOException
    {
        // Default cap on how many entries SRP.UidsInetAddrPort may list. SRP.MaxNumOfConnections
        // overrides it only when it parses as an int.
        int numConnections = 6;
        Properties properties = getProperties();
        // A comma-separated list in which each entry is a uid followed by a '[' part, such as
        // "abc[host:3101]".
        String uids = properties.getProperty("SRP.UidsInetAddrPort", "").trim();
        //Inform user which SRP servers are being started
        SrpLogger.log(LogService.LEVEL_DEBUG, SrpLogger.getResource("INIT_SRP_SERVERS") + "[" + uids + "]");
        // uids is never null here, because the default is "" and it is trimmed. An empty or blank
        // value stops the whole application.
        if (uids == null || uids.isEmpty())
        {
            InitializationLog.getInstance().log("invalid srp id - MDSCS couldn't start because it has no BES instance defined");
            IPProxyServiceApplication.getApplication().stop(true);
            return;
        }
        else
        {
            // Entries are not trimmed, so a space after a comma becomes part of the uid.
            final String[] tuids = uids.split(",");
            String maxNumOfConnections = properties.getProperty("SRP.MaxNumOfConnections");
            if (maxNumOfConnections != null)
            {
                try
                {
                    // A value of 0 or less makes any non-empty list exceed the cap.
                    numConnections = Integer.parseInt(maxNumOfConnections);
                }
                catch(NumberFormatException e)
                {
                    //ignore, keep default value of 6
                }
        	}
            // If the list is longer than the cap, the application stops before any instance is
            // started.
            if(tuids.length > numConnections)
            {
                IPProxyServiceApplication.getApplication().stop(true);
                return;
            }
            // Kept for the disconnect event that shutdown logs.
            properties.setProperty("MSRP.SRPServers", uids);
            HashSet tuidsSet = new HashSet();
            for (String uid : tuids)
            {
                tuidsSet.add(uid);
                // The UID is the part before the first '['. For "abc[host:3101]" this gives "abc".
                // An entry with no '[' makes substring throw.
                properties.setProperty("MSRP." + uid + ".UID", uid.substring(0, uid.indexOf("[")));
                final String besId = properties.getProperty("MSRP." + uid + ".BesID");
                if(besId != null) {
                    // A password found for the entry's BesID is stored Base64-encoded. The shared
                    // SRP.SecureChannel.Password fallback is copied as it is.
                    final String secureChannelPassword = properties.getProperty("SRP.SecureChannel." + besId + ".Password");
                    if(secureChannelPassword != null){
                        properties.setProperty("MSRP." + uid + ".SecureChannel.Password", Base64.encode(secureChannelPassword));
                    } else{
                        final String fallbackScPassword = properties.getProperty("SRP.SecureChannel.Password");
                        if(fallbackScPassword != null)
                        {
                            properties.setProperty("MSRP." + uid + ".SecureChannel.Password", fallbackScPassword);
                        }
                    }
                }
                // No session means a new entry. An existing session is restarted only when its
                // settings differ.
                SRPSession instance = SRPSession.findSession(uid, false);
                if (instance == null)
                {
                    // This uid is new
                    startInstance(uid);
                }
                else
                {
                    // This uid exist. Check if its default configuration has changed
                    if (isConfigChanged(uid))
                    {
                        // Stopping first interrupts the old thread group and removes it before a
                        // new group is registered under the same uid.
                        stopInstance(uid);
                        startInstance(uid);
                    }
                }
            }

            // Check if SRPSession instance has been removed from properties file
            // If it has been removed, stop and remove this instance
            HashSet uidsStored = new HashSet();
            // Sessions to drop are collected first and stopped in a second loop, after the scan of
            // the session set has finished.
            Set instances = SRPSession.listSessions();
            for (Object o : instances)
            {
                String uid = (String) o;
                if (!tuidsSet.contains(uid))
                {
                    SrpLogger.log(LogService.LEVEL_ALL, "Stopping an instance that is not in properties anymore. :[" + uid + "]");
                    uidsStored.add(uid);
                }
            }
            for (Object obj : uidsStored)
            {
                String uid = (String) obj;
                stopInstance(uid);
            }
        }
    }

    /**
     * Marks the session of the instance as stalled, interrupts its threadgroup and disconnects its
     * socket.
     *
     * @param uid The user name associated with this connection thread
     */
    private void stopInstance(String uid) throws IOException
    {
        // An unknown uid does nothing.
        SRPSession instance = SRPSession.getSessionByIdentity(uid);
        if (instance != null)
        {
            // The session is marked stalled before its threads are interrupted and its socket
            // disconnected.
            instance.setStalled(true);
            // Removing the group lets the uid be registered again. If no group was stored,
            // interruptAll receives null.
            ThreadGroup tg = (ThreadGroup) threadGroups.remove(uid);
            ThreadGroupUtil.interruptAll(tg);
            SrpProtocol transport = instance.getTransport();
            if (transport != null)
            {
                transport.getSocket().disconnect();
            }
        }
    }

    /**
     * Compares current properties values with the session's configuration values.
     *
     * @param uid The user name associated with this connection thread
     * @return flag: true or false depending on whether SrpInstance properties have changed.
     */
    private boolean isConfigChanged(String uid)
    {
        // Assumes the session exists. reloadInstances calls this only after findSession has
        // returned one.
        SRPSession instance = SRPSession.getSession(uid);
        // With no AuthenticationString configured, this is null and equals throws
        // NullPointerException.
        String targetAuthString = getProperty(uid, "AuthenticationString");
        if (!targetAuthString.equals(instance.getDeviceId()))
        {
            return true;
        }
        String targetHost = getPropertyOrDefault(uid, "InetAddress", "localhost");
        if (!targetHost.equals(instance.getHostAddress()))
        {
            return true;
        }
        // These defaults must match the ones in configureInstance, or every reload would see a
        // change. The session keeps the port as its peer name and the timeout as its region, so
        // those are the values compared.
        String targetPort = getPropertyOrDefault(uid, "Port", String.valueOf(3101));
        if (!targetPort.equals(instance.getPeerName()))
        {
            return true;
        }
        String targetTimeout = getPropertyOrDefault(uid, "Timeout", String.valueOf(10000));
        if (!targetTimeout.equals(instance.getRegion()))
        {
            return true;
        }
        String targetConnId = getPropertyOrDefault(uid, "ConnectionId", "0");
        // The values are compared as strings, so "007" in the properties differs from a stored 7
        // and triggers a restart on every reload.
        if (!targetConnId.equals(Integer.toString(instance.getConnectionId())))
        {
            return true;
        }
        return false;
    }

    /**
     * Gets the value of the MSRP property for this user, if it doesn't exist, gets corresponding
     * SRP property, and returns it.
     *
     * @param uid The user name associated with this connection thread
     * @param propName The property's name
     * @return value of the property.
     */
    private String getProperty(String uid, String propName)
    {
        return getPropertyOrDefault(uid, propName, null);
    }

    /**
     * Returns value of MSRP property, or SRP property, or default value.
     *
     * @param uid The user name associated with this connection thread
     * @param propName The property's name
     * @param defaultValue The property's default value
     * @return String value of property or default
     */
    private String getPropertyOrDefault(String uid, String propName, String defaultValue)
    {
        // Lookup order is MSRP.<uid>.<name>, then SRP.<name>, then the default. For uid "a[h:1]"
        // and "Port" the keys are "MSRP.a[h:1].Port" and then "SRP.Port".
        String property = getProperties().getProperty("MSRP." + uid + "." + propName);
        if (property == null)
        {
            property = getProperties().getProperty("SRP." + propName, defaultValue);
        }
        return property;
    }

    /**
     * Prepares an SRP protocol instance; its main thread is started by startThreads().
     */
    private void startInstance(String userName)
    {
        SrpLogger.log(LogService.LEVEL_ALL, "Initializing - Getting instance of [" + userName + "]");

        // The properties must be set first, because configureInstance reads the UID from the
        // session's properties.
        SRPSession.getSession(userName).setProperties(getProperties());
        configureInstance(userName);

        //Creating ThreadGroup
        this.registerThreadGroup(userName, new LoggingThreadGroup(getServiceId() + "/" + userName));

        // Create pipes for the first outgoing connection
        Enumeration outgoingConns = this.getUpstreamPipes().keys();
        // Pipes are created only for the first outgoing connection. With none, the session gets no
        // in pipes.
        if (outgoingConns.hasMoreElements())
        {
            String outgoingConnectionKey = (String) outgoingConns.nextElement();
            ServicePipes pipes = new ServicePipes(this, outgoingConnectionKey);

            SRPSession.getSession(userName).setInPipes(pipes);
        }

        // The thread group registered above is read back here, so registration has to come first.
        SrpProtocol protocol = new SrpProtocol((ThreadGroup) threadGroups.get(userName), userName);

        Thread main = new Thread((ThreadGroup) threadGroups.get(userName), protocol, "SRPmainProtocolThread");
        // The thread is only stored here, and startThreads starts it. A later entry for the same
        // uid replaces one that has not started yet.
        connectionThreads.put(userName, main);
    }

    /**
     * Persist parameters in the session i.e. AuthenticationString, InetAddress, Port, Timeout,
     * ConnectionId.
     *
     * @param uid The user name associated with this connection thread
     */
    void configureInstance(String uid)
    {
        Properties p = SRPSession.getSession(uid).getProperties();
        String authString = getProperty(uid, "AuthenticationString");
        String uidString = p.getProperty("MSRP." + uid + ".UID");
        if (authString == null)
        {
            // A missing setting is thrown as NullPointerException. startInstance does not catch
            // it, so reloadInstances stops at this entry.
            throw new NullPointerException(" " + SrpLogger.getResource("MSRP_STRING_MISSING") + " ");
        }
        else if (uidString == null)
        {
            throw new NullPointerException(" " + SrpLogger.getResource("MSRP_UID_MISSING") + " ");
        }
        SRPSession srpInstance = SRPSession.getSession(uid);
        srpInstance.setDeviceId(authString);
        srpInstance.setKeyString(authString);
        srpInstance.setUserName(uidString);
        String hostAddress = getPropertyOrDefault(uid, "InetAddress", "localhost");
        srpInstance.setHostAddress(hostAddress);
        String port = getPropertyOrDefault(uid, "Port", "3101");
        srpInstance.setPeerName(port);
        // For example "abc[localhost:3101]" when only the UID is set for the entry.
        String identity = srpInstance.getUserName() + "[" + srpInstance.getHostAddress() + ":" + srpInstance.getPeerName() + "]";
        srpInstance.setIdentity(identity);
        String timeout = getPropertyOrDefault(uid, "Timeout", String.valueOf(10000));
        srpInstance.setRegion(timeout);
        String secureChannelPassword = getProperty(uid, "SecureChannel.Password");
        srpInstance.setCookie(secureChannelPassword);
        String connectionId = getPropertyOrDefault(uid, "ConnectionId", String.valueOf(0));
        // A ConnectionId that is not numeric throws NumberFormatException.
        srpInstance.setConnectionId(Integer.parseInt(connectionId));
        // MdsVer has no default, so the label is null when it is unset.
        String mdsVersion = getPropertyOrDefault(uid, "MdsVer", null);
        srpInstance.setLabel(mdsVersion);
    }

    /**
     * To be called by the container when this service is paused. We log here.
     */
    @Override
    public void pause()
    {
        // Log that we are disconnected
        SrpLogger.log(LogService.LEVEL_DEBUG, new PaneLogAttribute(LogStrings.disconnectedLogMessage));
    }

    /**
     * To be called by the container when this service is resumed. We log here.
     */
    @Override
    public void resume()
    {
        SrpLogger.log(LogService.LEVEL_DEBUG, new PaneLogAttribute(LogStrings.errorLogMessage));
    }

    /**
     * Add the provided threadgroup to the registered list.
     *
     * @param uid The user name associated with this connection thread
     * @param threadGroup - The thread group some threads are part of.
     */
    public void registerThreadGroup(String uid, ThreadGroup threadGroup)
    {
        // Replaces any group already stored under the uid.
        threadGroups.put(uid, threadGroup);
    }

    /**
     * Initializes the protocol, starting receiver threads.
     * @throws IOException
     */
    @Override
    public void start() throws IOException
    {
        // Cleared before any thread starts, because shutdown sets it.
        SRPSession.setLayerStopping(false);
        initialize();
        PaneLogAttribute p = new PaneLogAttribute(LogStrings.timeoutLogMessage);
        SrpLogger.log(LogService.LEVEL_DEBUG, p);
        p.reset();
        // Threads start only after initialize has created them, and the listener thread starts
        // last.
        startThreads();
        supervisor.start();
    }

    /**
     * Starts every receiver threads.
     */
    private void startThreads()
    {
        for (Object o: connectionThreads.values())
        {
            ((Thread) o).start();
        }
        // Cleared so that update() starts only the threads created since. A Thread cannot be
        // started twice.
        connectionThreads.clear();
    }

    /**
     * This method ensures proper layer shutdown. All threads for all sockets are shutdown.
     */
    @Override
    public void stop()
    {

        // With this feature set, the receiver threads are interrupted now and the rest is left to
        // ProtocolTimerTask, scheduled 10000 ms (10 s) later. Without the feature, shutdown runs
        // at once.
        if (Features.hasFeature("bbm"))
        {
            SrpLogger.log(LogService.LEVEL_DEBUG, new PaneLogAttribute(LogStrings.stopReceiverLogMessage));
            for (Object objName: SRPSession.listSessions())
            {
                SRPSession session = SRPSession.findSession((String) objName, false);
                if (session != null)
                {
                    SrpProtocol transport = session.getTransport();
                    if (transport != null)
                    {
                        transport.getPacketManager().getSender().interrupt();
                    }
                }
            }
            Timer timer = new Timer();
            timer.schedule(new ProtocolTimerTask(this), 10000L);
        }
        else
        {
            shutdown();
        }
    }

    /**
     * Stop all the session and corresponding threadgroup.
     */
    final void shutdown()
    {
        SrpLogger.log(LogService.LEVEL_DEBUG, new PaneLogAttribute(LogStrings.stopReceiverLogMessage));
        // The flag is set before the interrupts, so threads that wake up see that the layer is
        // stopping.
        SRPSession.setLayerStopping(true);
        Collection tgCollection = threadGroups.values();
        for (Object obj: tgCollection)
        {
            ThreadGroup th = (ThreadGroup) obj;
            try
            {
                // A failure on one group is logged, so the remaining groups are still interrupted.
                ThreadGroupUtil.interruptAll(th);
            }
            catch (Throwable t)
            {
                SrpLogger.log(LogService.LEVEL_ERROR, t.getMessage());
            }
        }
        //Stop supervisor thread
        supervisor.interrupt();
        logEvent("EV_MDS_DISC_SRP", new String[] { getProperties().getProperty("MSRP.SRPServers"),
                SrpLogger.getResource("SHUTDOWN") });
        // Each session is also stopped on its own, which marks it stalled and disconnects it.
        // Failures are logged so the rest still stop.
        for (Object o: SRPSession.listSessions())
        {
                try
                {
                    stopInstance((String) o);
                }
                catch (Throwable t)
                {
                    SrpLogger.log(LogService.LEVEL_ERROR, t.getMessage());
                }
        }
    }

    /**
     * This method is called when configuration of the protocol has changed, that is a new UID has
     * been added to the list and/or a previous UID has been removed.
     */
    public void update() throws IOException
    {
        // reloadInstances creates threads, startThreads launches them, and then the listener
        // reloads its uids.
        reloadInstances();
        startThreads();
        supervisor.loadUid();
    }

    /**
     * Logs a event, replacing each '%' of its resource text by the next argument.
     *
     * @param event The event name
     * @param args The event value
     */
    private void logEvent(String event, String[] args)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(SrpLogger.getResource(event));
        for (int i = 0; i < args.length; i++)
        {
            // Each argument replaces the next '%' in order. For example "Lost % (%)" with "x" and
            // "y" gives "Lost x (y)".
            int index = sb.indexOf("%");
            if (index != -1)
            {
                sb.deleteCharAt(index);
            }
            sb.insert(index, args[i]);
        }
        SrpLogger.log(LogService.LEVEL_FATAL, sb.toString());
    }

    /**
     * Controls the log priority for a particular MDS instance.
     *
     * @return log priority level.
     */
    @Override
    public int getPriority()
    {
        return ServiceLevel.LEVEL3.getValue();
    }
}
