package net.rim.protocol.iplayer.push;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.packet.tcp.HttpChannel;
import net.rim.server.service.push.listener.PushCountListener;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * This class manages push connections and also knows how to create
 * a push connection based on the request from the push client
 */
public final class PushConnectionManager implements PushCountListener {
   /**
    * Number of connection slots currently reserved. It is raised only by reserve and lowered only
    * by onConnectionsClosed, and it is guarded by this object's monitor.
    */
   private long connectionCount;
   
   private static PushConnectionManager instance;
      
   private PushConnectionManager() {
      connectionCount = 0;
   }
   
   /**
    * Synchronized so that two concurrent first calls cannot create two managers.
    */
   public static synchronized PushConnectionManager getInstance() {
      if (instance == null) { 
         instance = new PushConnectionManager();
      }
      return instance;
   }

   /**
    * @see Object#clone()
    */
   public Object clone() throws CloneNotSupportedException {
      // Cloning is refused so that the single manager cannot be duplicated.
      throw new CloneNotSupportedException();
   }

   public synchronized long getAvailableSlots() {
      // The limit is read on every call, so a change to "push.max.connections" takes effect at
      // once. The result can be negative if the limit drops below the slots already held; for
      // example, a limit of 1000 with 1003 held gives -3.
      return RimPublicProperties.getInstance().getIntProperty("push.max.connections", 1000) - connectionCount;
   }

   public synchronized boolean tryAcquire() {
      return this.reserve(1);
   }

   /**
    * Attempt to reserve the specified number of connections.  Returns true if the number of
    * connections was available, false it not.
    *
    * @param size The number of connections to reserve.
    * @return true if the number of slots can be reserved, otherwise false.
    */
   public synchronized boolean reserve(int size) {
      // A request of 0 succeeds and changes nothing when slots are not negative. The new count is
      // logged whether or not the reservation succeeded.
      boolean result = (this.getAvailableSlots()) >= size;
      if (result) {
         connectionCount+=size;
      }

      // Log new total
      SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_CONNECTION_COUNT")+connectionCount);

      return result;
   }
   
   /**
    * Called to create a connection with the given information
    * @param pushId An arrayList of pushId the requesting device is interested in
    * @param port The port number of the device socket 
    * @param request The HTTP request from the client to the proxy to establish the connection
    * @param connectionListener The listener to the connection state
    * @throws IOException
    */
   public String openConnection(List pushId, int port, HttpRequest request, String PPresponseURI, 
         PushListener connectionListener, boolean push30, long timeOutInMillis, boolean usePushBack) throws IOException {
      //first check the number of connections able to be established
      if (!tryAcquire()) {
         // Null means the connection limit is reached, and no slot was taken.
         return null;
      }		
      
      //create the packet, assize the packet
      HttpChannel packet = new HttpChannel();
      packet.setRequest(request);
      try {
         // If the local host cannot be resolved, the packet is left without a host address and the
         // connection is still opened.
         packet.setHostAddress(InetAddress.getLocalHost().toString());
      } catch (UnknownHostException e) {
      }
      packet.setPortNumber(port);
      
      // Each connection gets a fresh id from the shared generator. The same id is the registry key
      // and the returned string.
      int connId = ConnectionIdGenerator.get();
      String connIdString = String.valueOf(connId);
      PushConnection pushConn = new PushConnection(connIdString, this);
      pushConn.setSendOnly(push30);
      pushConn.setPushId(PPresponseURI);
      pushConn.startWithList(connId,pushId,"http");
      pushConn.setPacketInfo(packet);
      pushConn.setConnectionListener(connectionListener);
      pushConn.setConnectionStartTime(timeOutInMillis);
      pushConn.setUsePushBack(usePushBack);
      
      PaneLogAttribute logAttrib = new PaneLogAttribute();
      logAttrib.appendPair(SharedLogger.getResource("PUSH_CONNECTION_ID"), connIdString);
      logAttrib.appendPair(SharedLogger.getResource("PUSH_ID"), PPresponseURI);
      SharedLogger.log(LogService.LEVEL_DEBUG, logAttrib.toString());
      logAttrib.reset();
      
      //register new created push connection to IPLayerINSTANCE
      IPLayerRegistry.registerConnection(String.valueOf(connId), pushConn);

      StatisticsLogger.increment("PushConnections");
      StatisticsLogger.logInstantValue("PushConnectionsInstant", connectionCount);
      // The connection is registered before it is handed to the job pool, so it can be looked up
      // by id as soon as it runs.
      JobPool.getDefault().tryExecute(pushConn);
      return connIdString;	
   }

   public String openConnection(HashMap pushId, int port, HttpRequest request,
         PushListener connectionListener, boolean push30, long timeOutInMillis, boolean usePushBack) throws IOException {
      //first check the number of connections able to be established
      int size = pushId.size();
      if (size == 1) {
         List id = new ArrayList(1);
         id.addAll(pushId.keySet());
         // A single entry is passed to the list overload: its key becomes the one-element id list,
         // its value the push id, and one slot is reserved there. An empty map reserves zero slots
         // below.
         return this.openConnection(id, port, request, (String) pushId.values().iterator().next(),
               connectionListener, push30, timeOutInMillis, usePushBack);
      } else if (!reserve(size)) {
         return null;
      }
      
      //create the packet, assize the packet
      HttpChannel packet = new HttpChannel();
      packet.setRequest(request);
      try {
         packet.setHostAddress(InetAddress.getLocalHost().toString());
      } catch (UnknownHostException e) {
      }
      packet.setPortNumber(port);
      
      int connId = ConnectionIdGenerator.get();
      String connIdString = String.valueOf(connId);
      PushConnection pushConn = new PushConnection(connIdString, this);
      pushConn.setSendOnly(push30);
      pushConn.startWithMap(connId,pushId,"http");
      pushConn.setPacketInfo(packet);
      pushConn.setConnectionListener(connectionListener);
      // With several entries, the connection id itself serves as the push id.
      pushConn.setPushId(connIdString);
      pushConn.setConnectionStartTime(timeOutInMillis);
      pushConn.setUsePushBack(usePushBack);
      
      PaneLogAttribute logAttrib = new PaneLogAttribute();
      logAttrib.appendPair(SharedLogger.getResource("PUSH_CONNECTION_ID"), connIdString);
      StringBuilder builder = new StringBuilder();
      // Every map value is followed by a comma, so two entries log as "a,b,".
      for(Iterator iter = pushId.entrySet().iterator(); iter.hasNext();) {
         builder.append((String) ((Map.Entry) iter.next()).getValue());
         builder.append(',');
      }
      logAttrib.appendPair(SharedLogger.getResource("PUSH_ID"), builder.toString());
      SharedLogger.log(LogService.LEVEL_DEBUG, logAttrib.toString());
      logAttrib.reset();
      
      //register new created push connection to IPLayerINSTANCE
      IPLayerRegistry.registerConnection(String.valueOf(connId), pushConn);

      // Logs the number of entries, which matches the slots reserved above.
      StatisticsLogger.logValue("PushConnections", new Long(pushId.size()));
      StatisticsLogger.logInstantValue("PushConnectionsInstant", connectionCount);
      JobPool.getDefault().tryExecute(pushConn);
      return connIdString;	
   }

   /**
    * Passes the specified pushID to the connection registered under the specified connectionId.
    * 
    * @param connectionId
    * @param pushId
    * @return the connection's result, or false if no connection is registered under connectionId.
    */
   public boolean sendTo(final String connectionId, final String pushId) {
      PushConnection conn = (PushConnection) IPLayerRegistry.getConnection(connectionId);
      if (conn != null) {
         // The result comes from the registered connection's cancelDevice.
         return conn.cancelDevice(pushId);
      }
      return false;
   }

   @Override
   public synchronized void releaseConnections(int size, String clientId, String pushId) {
      // Each close must return exactly the number of slots reserved for that connection, or
      // getAvailableSlots drifts.
      connectionCount -= size;

      // Log new total
      SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_CONNECTION_COUNT") + connectionCount);
   }
}
