/*
 * Caps concurrent push connections with a class-wide counter checked against the
 * "push.max.connections" property, which defaults to 1000. A push builds an HTTP-over-TCP protocol
 * connection bound to the request and a ServerInitiatedConnection under a fresh generated id. It
 * then registers the connection in the shared connection table and schedules it on the job pool,
 * returning the id as a string, or null when the cap refuses it. cancelPush finds a connection
 * through the same table by that id string.
 */
package net.rim.protocol.iplayer.push;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.packet.protocolconnection.HTTPTCPConnection;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.JobPoolManager;
import net.rim.web.retrieval.protocol.HttpRequest;

public class PushSender
{
    /**
     * Connections currently counted against the cap; it changes only inside the synchronized
     * methods below, which all lock the class.
     */
    private static int pushConnectionCount = 0;

    /**
     * @return The number of push connections available.
     */
    public static synchronized int availablePushConnections()
    {
        // max connections configured, minus current connectionCount 
        return RimPublicProperties.getInstance().getIntProperty("push.max.connections", 1000) - pushConnectionCount;
    }
    
    /**
     * To increment the pushConnectionCount counter. Handle max push connections limit.
     * 
     * @return True if this push connection should be allowed, false if not
     */
    public static synchronized boolean incrementPushConnectionCount()
    {
        return incrementPushConnectionCount(1);
    }
    
    /**
     * Increment the push connection count. Handle max push connections limit.
     * 
     * @param toAdd    the number of connections to add
     * @return True if this push connection should be allowed, false if not
     */
    public static synchronized boolean incrementPushConnectionCount(int toAdd)
    {
        // Example: with the default cap of 1000 and 998 counted, toAdd 2 passes (2 >= 2) and toAdd
        // 3 fails; a refused request leaves the count unchanged.
        boolean pushAllowed = availablePushConnections() >= toAdd;
        if (pushAllowed)
        {
            pushConnectionCount += toAdd;
        }
        
        // Logged on every call, allowed or not, so the log always shows the count that now holds.
        String logMsg = SharedLogger.getResource("PUSH_CONNECTION_COUNT") + pushConnectionCount;
        SharedLogger.log(4, logMsg);
        
        return pushAllowed;
    }
    
    public static synchronized void decrementPushConnectionCount()
    {
        // Releases one slot per call, so a batch reserved with incrementPushConnectionCount(n)
        // takes n calls to release fully.
        pushConnectionCount--;
        String logMsg = SharedLogger.getResource("PUSH_CONNECTION_COUNT") + pushConnectionCount;
        SharedLogger.log(4, logMsg);
    }

    /**
     * @param deviceDisconnects Disconnect the device from the push connection 
     */
    public static String sendPush(List<String> deviceList, int port, HttpRequest request, String pushId, ConnectionStatusListener connectionStatusListener, boolean deviceDisconnects, long deliverBeforeTime, boolean usePushBack)
    {
        // handle max push connections limit
        if (!incrementPushConnectionCount())
        {
            // Null tells the caller the cap was reached; no connection is built and the count is
            // unchanged.
            return null;
        }
            
        HTTPTCPConnection httpconn = new HTTPTCPConnection();
        
           httpconn.bindTo(request);
           try {
            // If the local host cannot be resolved, the host address is left unset and the push
            // still goes ahead.
            httpconn.setHostAddress(InetAddress.getLocalHost().toString());
        } catch (UnknownHostException e) {}

        httpconn.setPortNumber(port);
        // The numeric id initializes the connection; its decimal string names the connection in
        // the shared table and is what the caller gets back.
        int pushConnectionId = IPlayerPushConnectionIdGenerator.get();
        String connectionId = String.valueOf(pushConnectionId);
        ServerInitiatedConnection conn = new ServerInitiatedConnection(connectionId);
        conn.setDeviceDisconnects(deviceDisconnects);
        conn.setPushId(pushId);
        conn.initialize(pushConnectionId, deviceList);
        conn.setConnectionHandlerName("http");
        conn.setProtocolConnection(httpconn);
        conn.setListener(connectionStatusListener);
        conn.setDeliverBeforeTime(deliverBeforeTime);
        conn.setUsePushBack( usePushBack);
        
        
        PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
        paneLogAttribute.append(SharedLogger.getResource("PUSH_CONNECTION_ID"), connectionId);
        paneLogAttribute.append(SharedLogger.getResource("PUSH_ID"), pushId);
        SharedLogger.log(4, paneLogAttribute.toString());
        paneLogAttribute.reset();
        
        // Registered under the string id before the job is scheduled, so the returned id can be
        // looked up through cancelPush.
        IPLayerSharedData.addConnection(connectionId, conn);
        
        // Add push connections count to statistics
        StatisticsLogger.increment("PushConnections");
        
        // Kick off the push connection
        JobPoolManager.schedualJob(conn);
        return connectionId;
    }

    /**
     * Each map key is a device id and its value that device's push id; a push to several devices
     * still runs as one connection with one id.
     */
    public static String sendPush(HashMap<String, String> deviceMap, int port, HttpRequest request, ConnectionStatusListener connectionStatusListener, boolean deviceDisconnects, long deliverBeforeTime, boolean usePushBack)
    {
        int numConnections = deviceMap.size();
        
        // handle single-connection pushes
        if (numConnections == 1) 
        {
            // A one-entry map is turned into the list form, with the lone key as the device and
            // its value as the push id, and is counted by the single increment there.
            List deviceList = new ArrayList(1);
            deviceList.addAll(deviceMap.keySet());
            String pushId = (String)deviceMap.values().iterator().next();
            return sendPush(deviceList,  port,  request,  pushId,  connectionStatusListener,  deviceDisconnects, deliverBeforeTime, usePushBack);
        }
        
        // handle max push connections limit
        if (!incrementPushConnectionCount(numConnections))
        {
            // A multi-device push reserves one slot per map entry in a single step, all or
            // nothing: with 5 slots left, a 6-entry map is refused and nothing is reserved.
            return null;
        }
        
        // process multi-connection push
        HTTPTCPConnection httpconn = new HTTPTCPConnection();
        
           httpconn.bindTo(request);
           try {
            httpconn.setHostAddress(InetAddress.getLocalHost().toString());
        } catch (UnknownHostException e) {}

        httpconn.setPortNumber(port);
        int pushConnectionId = IPlayerPushConnectionIdGenerator.get();
        String connectionId = String.valueOf(pushConnectionId);
        ServerInitiatedConnection conn = new ServerInitiatedConnection(connectionId);
        conn.setDeviceDisconnects(deviceDisconnects);
        conn.initialize(pushConnectionId, deviceMap);
        conn.setConnectionHandlerName("http");
        conn.setProtocolConnection(httpconn);
        conn.setListener(connectionStatusListener);
        // Unlike the list form, the push id here is the connection id itself; the per-device push
        // ids stay in the map handed to initialize.
        conn.setPushId(connectionId);
        conn.setDeliverBeforeTime(deliverBeforeTime);
        conn.setUsePushBack( usePushBack);
        
        PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
        paneLogAttribute.append(SharedLogger.getResource("PUSH_CONNECTION_ID"), connectionId);
        paneLogAttribute.append(SharedLogger.getResource("PUSH_ID"), connectionId); 
        SharedLogger.log(4, paneLogAttribute.toString());
        paneLogAttribute.reset();
        
        IPLayerSharedData.addConnection(connectionId, conn);
        // Add push connections count to statistics
        StatisticsLogger.logValue("PushConnections", new Integer(deviceMap.size()));
        JobPoolManager.schedualJob(conn);
        return connectionId;
    }

    
    /**
     * Returns false when no connection is registered under the id; otherwise it returns whatever
     * the connection's own cancel reports.
     */
    public static boolean cancelPush(String connectionId, String reason)
    {
        ServerInitiatedConnection connection = (ServerInitiatedConnection) IPLayerSharedData.getConnections().get(connectionId);
        if(connection != null)
            return connection.cancel( reason );
        return false;
    }
    
}
