package net.rim.ippp.a.b.g.m.push;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.push2.PushSession;
import net.rim.ippp.transport2.HttpProxyChannel;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Reserves push connections and starts push sessions.
 */
public class PushConnectionManager {

  /**
   * The number of connections in use.
   */
  private static int connectionCount = 0;

  /**
   * @return the number of connections remaining to be allocated.
   */
  public static synchronized int getAvailableConnections() {
    // The ceiling comes from "push.max.connections", defaulting to 1000. With a ceiling of 1000
    // and 998 in use this returns 2. It goes negative if the ceiling is set below the count
    // already in use.
    return RimPublicProperties.getInstance().getIntProperty("push.max.connections", 1000) - connectionCount;
  }

  /**
   * Reserve a single push connection.
   * @return true if the connection was successfully reserved.
   */
  public static synchronized boolean reserveConnection() {
    // Java monitors are reentrant, so calling the synchronized batch method while holding the
    // class lock is allowed.
    return reserveConnections(1);
  }

  /**
   * Reserve multiple push connections.
   * @param count the number of connections to reserve.
   * @return true if the connections were successfully reserved.
   */
  public static synchronized boolean reserveConnections(int count) {
    // Reservation is all or nothing. With 2 left, asking for 3 reserves none. A count of zero
    // succeeds while the result above is not negative.
    boolean success = getAvailableConnections() >= count;
    if (success) {
      connectionCount += count;
    }

    // Logged on failure too, showing the unchanged count.
    SharedLogger.log(4, SharedLogger.getResource("PUSH_CONNECTION_COUNT") + connectionCount);
    return success;
  }

  /**
   * Release a single push connection.
   */
  public static synchronized void releaseConnection() {
    // Each call must pair with one connection that was reserved earlier.
    connectionCount--;
    SharedLogger.log(4, SharedLogger.getResource("PUSH_CONNECTION_COUNT") + connectionCount);
  }

  /**
   * Start a push to the given addresses under a single push id.
   * @param bbAddresses the address to push to.
   * @param priority the connection priority.
   * @param statusReq the HTTP request of the push.
   * @param pushId the id to push to.
   * @param callback the push callback.
   * @param paused should the connection start paused or not.
   * @param timeout the connection timeout.
   * @param allowall passed to the session's suspended flag.
   * @return the connection id, or null if no connection is available.
   */
  public static String startPush(List bbAddresses, int priority, HttpRequest statusReq, String pushId, PushCallback callback, boolean paused,
                                 long timeout, boolean allowall) {
    // Ensure a connection is available.
    if (!reserveConnection()) {
      // Nothing has been allocated yet, so there is nothing to release.
      return null;
    }

    HttpProxyChannel httpChannel = new HttpProxyChannel();
    httpChannel.setRequest(statusReq);

    try {
      // InetAddress.toString gives "name/address", not the bare host name. A failed lookup leaves
      // the local host unset here, and the push still goes ahead.
      httpChannel.setLocalHost(InetAddress.getLocalHost().toString());
    } catch (UnknownHostException e) {
    }

    httpChannel.setPriority(priority);
    // The same number serves as the session key (as a string) and as the group id passed to
    // sendGroup.
    int cid = ConnectionIdGenerator.next();
    String connId = String.valueOf(cid);

    PushSession connnection = new PushSession(connId);
    connnection.setPaused(paused);
    connnection.setAddress(pushId);
    connnection.sendGroup(cid, bbAddresses);
    connnection.setHandlerType("http");
    connnection.setHttpChannel(httpChannel);
    connnection.setSink(callback);
    connnection.setTimeout2(timeout);
    connnection.setSuspended(allowall);

    PaneLogAttribute pla = new PaneLogAttribute();
    pla.append(SharedLogger.getResource("PUSH_CONNECTION_ID"), connId);
    pla.append(SharedLogger.getResource("PUSH_ID"), pushId);
    SharedLogger.log(4, pla.toString());
    pla.reset();

    // Registered before the job is queued, so deliverToConnection can find the session as soon as
    // it runs.
    LowerLayerRegistry.registerConnection(connId, connnection);
    // A single-id push counts as one connection.
    StatisticsLogger.increment("PushConnections");

    JobPool.addJob(connnection);

    return connId;
  }

  /**
   * Start a push to a single push id or a bulk pushid.
   * @param bbAddresses the listing of addresses to push to.
   * @param priority the connection priority.
   * @param statusReq the HTTP request of the push.
   * @param callback the push callback.
   * @param paused should the connection be paused at the start.
   * @param timeout the connection timeout.
   * @param allowall passed to the session's suspended flag.
   * @return the connnection id, or null if the connections are not available.
   */
  public static String startPushToMany(HashMap bbAddresses, int priority, HttpRequest statusReq, PushCallback callback, boolean paused,
                                       long timeout, boolean allowall) {
    int addressCount = bbAddresses.size();

    // A one-entry map takes the single-push path: its key is the address and its value the push
    // id. An empty map falls through, reserves zero connections and starts a session with no
    // addresses.
    if (addressCount == 1) {
      ArrayList addresses = new ArrayList(1);
      addresses.addAll(bbAddresses.keySet());
      return startPush(addresses, priority, statusReq, (String) bbAddresses.values().iterator().next(), callback, paused, timeout, allowall);
    }

    // One connection per address. For example, 50 addresses need 50 free slots.
    if (!reserveConnections(addressCount)) {
      return null;
    }

    HttpProxyChannel httpChannel = new HttpProxyChannel();
    httpChannel.setRequest(statusReq);

    try {
      httpChannel.setLocalHost(InetAddress.getLocalHost().toString());
    } catch (UnknownHostException e) {
    }

    httpChannel.setPriority(priority);
    int cid = ConnectionIdGenerator.next();
    String connId = String.valueOf(cid);

    PushSession connnection = new PushSession(connId);
    connnection.setPaused(paused);
    connnection.sendMulti(cid, bbAddresses);
    connnection.setHandlerType("http");
    connnection.setHttpChannel(httpChannel);
    connnection.setSink(callback);
    // A bulk push has no single push id, so the connection id is used as its address and logged as
    // its push id.
    connnection.setAddress(connId);
    connnection.setTimeout2(timeout);
    connnection.setSuspended(allowall);

    PaneLogAttribute pla = new PaneLogAttribute();
    pla.append(SharedLogger.getResource("PUSH_CONNECTION_ID"), connId);
    pla.append(SharedLogger.getResource("PUSH_ID"), connId);
    SharedLogger.log(4, pla.toString());
    pla.reset();

    LowerLayerRegistry.registerConnection(connId, connnection);
    // Records the number of addresses instead of incrementing by one.
    StatisticsLogger.logValue("PushConnections", new Integer(bbAddresses.size()));

    JobPool.addJob(connnection);

    return connId;
  }

  /**
   * Pass a message to the push session with the given id.
   * @param connection - the connection id
   * @param message - The message to pass on
   * @return - the session's result, or false if there is no such session
   */
  public static boolean deliverToConnection(String connection, String message) {
    boolean success = false;
    // Keys here are bare connection ids, as registered by the start methods.
    PushSession cn = (PushSession) LowerLayerRegistry.getConnectionsOrCreate().get(connection);

    if (cn != null) {
      success = cn.acknowledge(message);
    }

    return success;
  }
}
