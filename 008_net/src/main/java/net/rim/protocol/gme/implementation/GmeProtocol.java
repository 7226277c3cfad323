package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.gme.dispatch.ChannelGroup;
import net.rim.ippp.gme.dispatch.GmeSession;
import net.rim.ippp.gme.dispatch.NotificationRouter;
import net.rim.ippp.gme.dispatch.PacketRouter;
import net.rim.ippp.gme.dispatch.ThreadMap;
import net.rim.ippp.gme.delivery.DeliveryTracker;
import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.notification.log.NotificationLogKeys;
import net.rim.ippp.gme.message.MessageConstants;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;

/**
 * Proxy service that builds a GME session and connects it to a higher-layer ThreadMap and a
 * lower-layer ChannelGroup. All worker threads share one thread group, so stopService can
 * interrupt them together.
 */
public class GmeProtocol extends ProxyService implements MessageConstants
{

    /**
     * Protocol version
     */
    public int protocolVersion = 1;

    /**
     * Unique ID from GME.UID, empty in BES mode
     */
    public byte[] uid;

    /**
     * GUID from GME.GUID, or null
     */
    public byte[] guid;

    public boolean ready = false;

    /**
     * The lower layer socket ChannelGroup
     */
    public ChannelGroup lowerLayer;

    /**
     * The packet router over the lower layer connections
     */
    public PacketRouter lowerLayerRegistry;

    /**
     * The session
     */
    public GmeSession transport;

    /**
     * The higher layer socket ThreadMap
     */
    public ThreadMap upperLayer;

    /**
     * The notification dispatcher
     */
    public NotificationRouter dispatcher;

    /**
     * The thread group containing all the ProxyService worker threads
     */
    public ThreadGroup threadGroup;

    /**
     * Static, so it is shared by every instance. It reflects the most recent start or stop of any
     * instance.
     */
    private static boolean stopped;

    /**
     * Returns the higher layer service names
     *
     * @return a vector containing "DatagramStatus"
     */
    @Override
    public Vector getHigherLayerNames()
    {
        // Builds a new Vector on every call, so changes made by the caller do not affect later
        // calls.
        Vector data = new Vector();

        data.addElement("DatagramStatus");

        return data;
    }

    /**
     * Returns the lower layer service names
     *
     * @return a vector containing "DatagramStatus"
     */
    @Override
    public Vector getLowerLayerNames()
    {
        Vector data = new Vector();

        data.addElement("DatagramStatus");

        return data;
    }

    /**
     * Initialize all the ProxyService worker threads
     *
     * @throws Throwable
     */
    public void initialize() throws Throwable
    {
        // Must exist before the session and layers below are built, because they are all created
        // inside it.
        threadGroup = new LoggingThreadGroup("GME thread Group");

        String MDSMode = System.getProperty("MDSMode");

        // The comparison is exact and case-sensitive. Any other MDSMode value, or none, takes the
        // UID from GME.UID.
        if (MDSMode != null && MDSMode.equals("BES"))
        {
            uid = new byte[0];
        }
        else
        {
            uid = getProperties().getProperty("GME.UID").getBytes();
        }

        String guidString = getProperties().getProperty("GME.GUID");

        // An absent or empty GUID is treated the same as a dotted one: guid stays null, and the
        // session is built without a GUID.
        if (guidString != null && guidString.length() > 0)
        {
            if (guidString.indexOf('.') == -1) // does not contain a 'dot'
            {
                guid = guidString.getBytes();
            }
            else
            {
                // A value containing a dot is not used as a GUID
                guid = null;
            }
        }
        else
        {
            guid = null;
        }

        // Converts the bytes back with the default charset, the same one getBytes used above.
        NotificationLogKeys.logTargetName = new String(uid);
        NotificationLogKeys.logSourceName = getName();

        // Try to activate logging
        try
        {
            // Reads <name>.logging, which defaults to false. Any failure is ignored so that a
            // logging setting cannot stop initialization.
            GmeSession.setActive(Boolean.valueOf(getProperties().getProperty(getName() + ".logging", "false")).booleanValue());
        }
        catch (Throwable t)
        {
        }

        // Try to activate loadTesting
        try
        {
            GmeSession.setLoadTesting(Boolean.valueOf(getProperties().getProperty(getName() + ".loadtest", "false")).booleanValue());
        }
        catch (Throwable t)
        {
        }

        // Set up the session and the layer threads
        try
        {
            GmeSession gmetransport = null;

            // A non-null guid selects the constructor that also takes the GUID.
            if (guid != null)
            {
                gmetransport = new GmeSession(threadGroup, uid, guid, getProperties());
            }
            else
            {
                gmetransport = new GmeSession(threadGroup, uid, getProperties());
            }

            DeliveryTracker deliveryTracker = new DeliveryTracker(gmetransport);

            // Create the higher layer socket ThreadMap
            Hashtable ports = new Hashtable();

            // Holds one ServiceConnection per higher-layer name. This same ports table is passed
            // to both ThreadMap and NotificationRouter.
            Enumeration names = getHigherLayers().keys();

            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();

                ports.put(name, new ServiceConnection(this, name));
            }

            upperLayer = new ThreadMap(threadGroup, gmetransport, ports);

            // Create the lower layer socket ChannelGroup
            Hashtable innerPorts = new Hashtable();

            // The innerPorts table is shared by ChannelGroup and PacketRouter, so both see the
            // same connections.
            Enumeration names2 = getLowerLayers().keys();

            while (names2.hasMoreElements())
            {
                String name = (String) names2.nextElement();

                innerPorts.put(name, new ServiceConnection(this, name));
            }

            lowerLayer = new ChannelGroup(threadGroup, gmetransport, innerPorts);

            // Create the lower layer socket Packet Router
            lowerLayerRegistry = new PacketRouter(innerPorts);

            // Create the notification dispatcher
            dispatcher = new NotificationRouter(ports, getProperties());

            // Register the routes with the session
            gmetransport.setRoutes(dispatcher, lowerLayerRegistry, deliveryTracker);

            // Logged only when every component above was built without throwing.
            NotificationLog.logMessage(NotificationLogKeys.eventKey, NotificationLogKeys.initializationKey);
        }
        catch (Throwable t)
        {
            // The exception is not rethrown. upperLayer is cleared so that startService starts
            // nothing.
            NotificationLog.logException("GmeProtocol", "initialize", t);
            upperLayer = null;
        }
    }

    /**
     * Only logs. No threads are paused.
     */
    @Override
    public void pauseService() throws Throwable
    {
        NotificationLog.logMessage(NotificationLogKeys.eventKey, NotificationLogKeys.pausedKey);
    }

    @Override
    public void resumeService() throws Throwable
    {
        NotificationLog.logMessage(NotificationLogKeys.eventKey, NotificationLogKeys.resumedKey);
    }

    @Override
    public void startService() throws Throwable
    {
        // Cleared before any thread starts, so workers checking isStopped see false.
        stopped = false;

        initialize();
        if (upperLayer == null)
        {
            return;
        }

        // Higher-layer threads start before lower-layer threads.
        upperLayer.startAll();

        lowerLayer.startAll();

        NotificationLog.logMessage(NotificationLogKeys.eventKey, NotificationLogKeys.startedKey);
    }

    /**
     * Query if ProxyService has been stopped
     *
     * @return true if it has stopped
     */
    public static boolean isStopped()
    {
        return stopped;
    }

    @Override
    public void stopService() throws Throwable
    {
        // Set before the interrupt, so threads woken by it that check isStopped already see true.
        stopped = true;

        ThreadGroupUtils.interruptAll(threadGroup);

        NotificationLog.logMessage(NotificationLogKeys.eventKey, NotificationLogKeys.stoppedKey);
    }

}
