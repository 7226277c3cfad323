package net.rim.protocol.iplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.CertRequestJobRunner;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.queue.ReceivingQueueManager;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.protocol.iplayer.thread.PacketSender;
import net.rim.protocol.iplayer.thread.ThreadMode;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.IdleTimeoutConnectionManager;
import net.rim.utility.transport.http.PooledConnectionManager;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.mina.common.ExecutorThreadModel;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import net.rim.shared.service.log.LogService;

/**
 *
 * <p>Title: IPLayerRegistry</p>
 * <p>The IPLayerRegistry class holds static state which stores property values and provides access to the
 * incoming queue, the sending queue, and the lowerLayer Connections.</p>
 */
public class IPLayerRegistry {

  /**
   * Number of worker threads in the disconnect job pool built in the static block.
   */
  public static final int DISCONNECT_POOL_SIZE = 5;
  public static final String DISCONNECT_POOL_SIZE_TEXT = String.valueOf(DISCONNECT_POOL_SIZE);
  public static final boolean DEFAULT_ENABLED_FLAG = true;
  public static final boolean DEFAULT_ACTIVE_FLAG = true;

  // userID -> connection
  private static Map pollingConnections =
    Collections.synchronizedMap(new HashMap());

  /**
   * Ids of polling connections waiting for the polling monitor. removeConnection leaves the id
   * here for a polling connection; only forgetConnection clears it.
   */
  private static BlockingQueue pollingConnectionIds =
    new LinkedBlockingQueue();

  // userID -> connection
  private static Map eventDrivenConnections =
    Collections.synchronizedMap(new HashMap());

  /**
   * Ids of event-driven connections. Both removeConnection and forgetConnection take the id out.
   */
  private static BlockingQueue eventDrivenConnectionIds =
    new LinkedBlockingQueue();

  // single instance of IPLayerProtocol
  private static IPLayerProtocol protocol;

  // single instance of PacketSender
  private static PacketSender monitor;

  // single instance of ReceivingQueueManager
  private static ReceivingQueueManager queue;

  // single instance of SendingQueueManager
  private static SendingQueueManager receiveQueue;

  // single instance of Properties
  private static Properties properties;

  private static boolean loggingEnabled;
  private static boolean loadTestEnabled;

  // true if the IPPP layer is stopped, or stopping
  private static boolean layerStopping;

  /**
   * Default limit of 2000; setRecvQueueLimit logs whenever the value changes.
   */
  private static long recvQueueLimit = 2000L;
  private static IoConnector connector;
  private static ExecutorService protocolThreadPool;

  private final static EnhancedHttpClient httpClient;
  private final static IdleTimeoutConnectionManager httpConnectionManager;
  private final static EnhancedHttpClient imageFetchClient;
  private final static PooledConnectionManager imageFetchConnectionManager;
  private static CertRequestJobRunner deviceHandler;
  public static List trackingWhitelist = new ArrayList();
  private static JobPool disconnectJobPool;

  static {
    // Size of the fixed protocol thread pool, 10 unless the property overrides it.
    final int DAEMON_THREADS = RimPublicProperties.getInstance().getIntProperty("improxy.mina.threadpool.size", 10);

    // One I/O worker per processor plus one; for example, 4 processors give 5 workers.
    connector = new SocketConnector(Runtime.getRuntime().availableProcessors() + 1,
                                    Executors.newCachedThreadPool());
    // Without the property, the connect timeout is Integer.MAX_VALUE, so in practice there is no
    // limit.
    int timeout = RimPublicProperties.getInstance().getIntProperty("improxy.mina.worker.timeout", Integer.MAX_VALUE);
    ((IoConnectorConfig) connector.getDefaultConfig()).setConnectTimeout(timeout);
    ((IoConnectorConfig) connector.getDefaultConfig()).setThreadModel(ExecutorThreadModel.getInstance("ipppIoThreadPool"));

    // jobs of the protocol run on a fixed thread pool behind the MINA filter chain
    protocolThreadPool = Executors.newFixedThreadPool(DAEMON_THREADS);
    // Added last, so the earlier filters run on the I/O threads and events after this point run on
    // protocolThreadPool.
    connector.getFilterChain().addLast("ipppProtocolThreadPool", new ExecutorFilter(IPLayerRegistry.protocolThreadPool));

    //enable for both bes and homebes
    if (MDSMode.isBES() || MDSMode.isHOMEBES()) {
      // In every other mode the handler is null, so users of getDeviceHandler must allow for null.
      deviceHandler = new CertRequestJobRunner();
    } else {
      deviceHandler = null;
    }

    httpConnectionManager = new IdleTimeoutConnectionManager(false);
    // The default client and the image fetch client each have their own connection manager, so
    // image fetching cannot use up the default client's connections. Both get the same limits from
    // createHttpClient.
    httpClient = createHttpClient(httpConnectionManager);

    imageFetchConnectionManager = new PooledConnectionManager();
    imageFetchClient = createHttpClient(imageFetchConnectionManager);

    // read in tracking whitelist entries from the properties.
    // bad regs will wind up in the log and just be ignored.
    final String props = RimPublicProperties.getInstance().getProperty("application.handler.http.tracking.whitelist", null);
    // With no property the whitelist stays empty and isTrackedUrl always returns false.
    if (props != null) {
      for (final StringTokenizer iter = new StringTokenizer(props, ","); iter.hasMoreTokens(); ) {
        // Entries are trimmed, so "a, b" gives the two patterns "a" and "b". An entry made only of
        // spaces becomes a pattern that matches only the empty string.
        final String filter = iter.nextToken().trim();
        try {
          final Pattern pat = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
          trackingWhitelist.add(pat);
        } catch (Exception e) {
          // A pattern that does not compile is logged and skipped; the remaining entries are still
          // loaded.
          LogHelper.log("bad pattern for tracking white list" + filter + ":" + e.getMessage());
        }
      }
    }

    disconnectJobPool = new JobPool("DisconnectOrderJobPoolManager");
    disconnectJobPool.setPoolSize(IPLayerRegistry.DISCONNECT_POOL_SIZE);
    // At most 50 jobs wait while the 5 workers are busy.
    disconnectJobPool.setQueueLength(50);
    disconnectJobPool.start();
  }

  /**
   * Both registry clients are built here, so a change affects default and image fetching alike.
   */
  public static EnhancedHttpClient createHttpClient(final HttpConnectionManager httpConnectionManager) {
    final HttpConnectionManagerParams connectionManagerParams = httpConnectionManager.getParams();
    // The per host limit defaults to the number of image fetch threads,
    // the overall limit to twice that.
    final int numHosts = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.jobpool.maxthread", 40);
    connectionManagerParams.setDefaultMaxConnectionsPerHost(numHosts);
    // With the default of 40, each host gets up to 40 connections and all hosts together get 80.
    connectionManagerParams.setMaxTotalConnections(numHosts * 2);
    final int connectionTimeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.connection.timeout", 3500);
    // The connect timeout defaults to 3500 ms and the socket read timeout to 30000 ms.
    final int soTimeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.sotimeout", 30000);
    connectionManagerParams.setConnectionTimeout(connectionTimeout);
    connectionManagerParams.setSoTimeout(soTimeout);

    // Create an HttpClient with the given connection manager.
    final EnhancedHttpClient client = new EnhancedHttpClient(httpConnectionManager);

    final HttpClientParams clientParams = client.getParams();
    // A request waits up to 10 seconds for a free pooled connection.
    clientParams.setConnectionManagerTimeout(10000L);
    // Circular redirects are allowed, but a request is still capped at 3 redirects.
    clientParams.setBooleanParameter(HttpClientParams.ALLOW_CIRCULAR_REDIRECTS, true);
    clientParams.setIntParameter(HttpClientParams.MAX_REDIRECTS, 3);
    // Zero retries and no retry of sent requests, so a failed request is never repeated
    // automatically.
    clientParams.setParameter(org.apache.commons.httpclient.params.HttpClientParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));

    if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieSingleHeader", true)) {
      clientParams.setParameter("http.protocol.single-cookie-header", true);
    }

    List schemesList = new ArrayList(4);
    schemesList.add("Negotiate");
    schemesList.add("Kerberos");
    schemesList.add("NTLM");
    schemesList.add("Basic");
    // Authentication schemes are tried in this order, strongest first and Basic last.
    clientParams.setParameter("http.auth.scheme-priority", schemesList);

    return client;
  }

  /**
   * Returns the shared IoConnector.
   *
   * @return an <code>IoConnector</code>.
   */
  public static IoConnector getConnector() {
    return connector;
  }

  /**
   * Returns whether or not the specified lowerlayer userID is valid
   *
   * @param userID as a <code>String</code>
   * @return true if a connection is registered for the userID
   */
  public static boolean containsConnection(String userID) {
    // The polling map is checked first, so if an id is in both maps the polling connection wins,
    // both here and in getConnection.
    boolean containsConnection = pollingConnections.containsKey(userID);
    if (!containsConnection) {
      containsConnection = eventDrivenConnections.containsKey(userID);
    }
    return containsConnection;
  }

  /**
   * Retrieves a Connection based on its userID
   *
   * @param userID as a <code>String</code>
   * @return a <code>Connection</code>
   */
  public static AbstractConnection getConnection(String userID) {
    AbstractConnection result = (AbstractConnection) pollingConnections.get(userID);
    if (result == null) {
      result = (AbstractConnection) eventDrivenConnections.get(userID);
    }
    return result;
  }

  /**
   * Registers the connection with the IPLayerRegistry
   *
   * @param userID    as a <code>String</code>
   * @param datagramConnection as a <code>Connection</code>
   */
  public static void registerConnection(String userID, AbstractConnection datagramConnection) {
    // The handler's thread mode picks the map. A connection in neither mode is not registered, and
    // nothing reports it.
    if (datagramConnection.getHandler().getThreadPolicy() == ThreadMode.POLLING) {
      pollingConnections.put(userID, datagramConnection);
      // The id is queued after the connection is put in the map, so a monitor that takes the id
      // can find the connection.
      pollingConnectionIds.add(userID);
    } else if (datagramConnection.getHandler().getThreadPolicy() == ThreadMode.EVENT_DRIVEN) {
      eventDrivenConnections.put(userID, datagramConnection);
      eventDrivenConnectionIds.add(userID);

      Connection2 con = datagramConnection.getRequest();
      // An event-driven connection's request must be a ConnectionChannel, because it is registered
      // with that channel's manager.
      if (con != null) {
        if (!(con instanceof ConnectionChannel)) {
          throw new RuntimeException("EVENT_DRIVEN monitors must be given " +
            "connections containing asynchronous device connections");
        }
        ((ConnectionChannel) con).getManager().startConnection(datagramConnection);
      }

    }

  }

  /**
   * Returns null when the id is in neither map. An event-driven connection is also unregistered
   * from its channel's manager.
   */
  public static AbstractConnection removeConnection(String userID) {
    // attempt to remove the connection from the polling connection list
    AbstractConnection result = (AbstractConnection) pollingConnections.remove(userID);

    // if the removed connection was NULL, check the event driven connection list
    if (result == null) {
      eventDrivenConnectionIds.remove(userID);
      result = (AbstractConnection) eventDrivenConnections.remove(userID);
      if (result != null) {
        Connection2 con = result.getRequest();
        if (con != null) {
          if (!(con instanceof ConnectionChannel)) {
            throw new RuntimeException("EVENT_DRIVEN monitors must be given " +
              "connections containing asynchronous device connections");
          }
          ((ConnectionChannel) con).getManager().cancelTasks(result);
        }
      }
    }


    // return the found connection, or NULL if not found.
    return result;
  }

  /**
   * Clears the id from both pending queues before removing the connection itself.
   */
  public static AbstractConnection forgetConnection(String userID) {
    pollingConnectionIds.remove(userID);
    eventDrivenConnectionIds.remove(userID);
    return removeConnection(userID);
  }

  public static PacketSender getMonitor() {
    return monitor;
  }

  public static IPLayerProtocol getProtocol() {
    return protocol;
  }

  public static Properties getProperties() {
    return properties;
  }

  public static ReceivingQueueManager getQueue() {
    return queue;
  }

  public static SendingQueueManager getReceiveQueue() {
    return receiveQueue;
  }

  /**
   * Returns whether the layer is stopping.
   *
   * @return true if the layer has been commanded to stop
   */
  public static boolean isLayerStopping() {
    return layerStopping;
  }

  public static boolean isLoadTestEnabled() {
    return loadTestEnabled;
  }

  public static boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public static synchronized void setMonitor(PacketSender object) {
    monitor = object;
  }

  public static synchronized void setProtocol(IPLayerProtocol object) {
    protocol = object;
  }

  /**
   * Set to false by start() and to true by stop().
   */
  public static void setLayerStopping(boolean layerStopping) {
    IPLayerRegistry.layerStopping = layerStopping;
  }

  public static void setLoadTestEnabled(boolean b) {
    loadTestEnabled = b;
  }

  public static void setLoggingEnabled(boolean b) {
    loggingEnabled = b;
  }

  public static void setProperties(Properties properties) {
    IPLayerRegistry.properties = properties;
  }

  public static void setQueue(ReceivingQueueManager queue) {
    
    IPLayerRegistry.queue = queue;
  }

  public static void setReceiveQueue(SendingQueueManager queue){
    
    IPLayerRegistry.receiveQueue = queue;
  }
  public static long getRecvQueueLimit() {
    return recvQueueLimit;
  }

  public static void setRecvQueueLimit(long r) {

    // Only a change is logged; the value is stored either way.
    if (recvQueueLimit != r) {
      // Logs if changed
      LogHelper.log(LogService.LEVEL_INFO, LogHelper.getResource("RECV_QUEUE_LIMIT") + r);
    }
    recvQueueLimit = r;
  }

  /**
   * Only polling connections are scanned, and only DeviceConnections whose lower layer id equals
   * the argument are dropped. The argument must not be null.
   */
  public static void disconnectLowerLayer(String lowerLayerID) {
    // Lookup all userIDs
    Set connKeys = pollingConnections.keySet();
    // Iterating the synchronized map's key set needs the map's lock
    synchronized (pollingConnections) {
      for (Iterator it = connKeys.iterator(); it.hasNext(); ) {
        // Lookup the connection
        String userID = (String) it.next();
        AbstractConnection con = (AbstractConnection) pollingConnections.get(userID);
        // If the connection is a device connection
        if ((con instanceof DeviceConnection)) {
          // Cast it and grab the lowerlayerID
          DeviceConnection dcon = (DeviceConnection) con;
          String lowerLayerID2 = dcon.getLowerLayerId();
          // If this is the lowerlayer we're looking for...
          if (lowerLayerID.equals(lowerLayerID2)) {
            // Drop the connection
            try {
              // Each connection is disconnected while the map lock is held.
              dcon.setResponseRequired(true);
              dcon.resetStatus();
              dcon.disconnect();
            } catch (Throwable t) {
              LogHelper.log(LogService.LEVEL_WARN,
                            "IPPP: trouble disconnecting connectionId " +
                            userID + " deviceId=" +
                            dcon.getRequest().getDeviceIdentificationString());
              // A failure on one connection is logged and the loop goes on to the rest.
              LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
          }
        }
      }
    }
  }


  /**
   *
   * @return EnhancedHttpClient - this pulls in the idleTimeoutManger
   */
  public static EnhancedHttpClient getDefaultHttpClient() {
    return getHttpClient(false);
  }

  /**
   * Returns the Http client for image fetching, or the default one.
   * @return EnhancedHttpClient
   */
  public static EnhancedHttpClient getHttpClient(final boolean isFetchable) {
    // true selects the image fetch client, false the default client.
    return isFetchable ? imageFetchClient : httpClient;
  }

  /**
   * Shutdown the Http fetchers in an orderly fashion.
   */
  public static void shutdownFetchers() {
    imageFetchConnectionManager.shutdown();
    httpConnectionManager.shutdown();
    // After the registry's own two managers are closed, any other idle-timeout managers are closed
    // too.
    IdleTimeoutConnectionManager.shutdownAll();
  }

  public static CertRequestJobRunner getDeviceHandler() {
    return deviceHandler;
  }

  /**
   * This method registers a given ConnectionsMonitor with the appropriate
   * connections and queue. The exact set of connections and the queue to
   * register with are determined from the thread mode of the monitor itself.
   * This method should be called before the monitor has been started.
   *
   * @param connectionsMonitor ConnectionsMonitor to register
   * @throws RuntimeException if the monitor was of an unknown type.
   */
  public static void registerConnectionsMonitor2(AbstractConnectionThread connectionsMonitor) {
    // The monitor gets the registry's shared map and pending queue itself, so registrations made
    // later are visible to it.
    if (connectionsMonitor.getThreadMode() == ThreadMode.POLLING) {
      connectionsMonitor.setUserMap(pollingConnections);
      connectionsMonitor.setPendingQueue(pollingConnectionIds);
    } else if (connectionsMonitor.getThreadMode() == ThreadMode.EVENT_DRIVEN) {
      connectionsMonitor.setUserMap(eventDrivenConnections);
      connectionsMonitor.setPendingQueue(eventDrivenConnectionIds);
    } else {
      throw new RuntimeException("Unknown ConnectionsMonitor type in " +
                                 "registerConnectionsMonitor()");
    }
  }

  /**
   * Cancel all current pushes, by handing each active polling AbstractConnection to the canceler.
   *
   * @param pc ConnectionListener told of each push connection to cancel
   */
  public static void cancelAllPushes(ConnectionListener pc) {
    LogHelper.log(LogService.LEVEL_DEBUG, "Canceling all current pushes - total connections = " +
                  pollingConnections.size());
    // The lock is held for every cancel call. pc.connectionClosed must not remove entries from
    // pollingConnections, or the iteration fails with ConcurrentModificationException.
    synchronized (pollingConnections) {
      Set connKeys = pollingConnections.keySet();
      for (Iterator it = connKeys.iterator(); it.hasNext(); ) {
        String userID = (String) it.next();
        AbstractConnection con = (AbstractConnection) pollingConnections.get(userID);
        pc.connectionClosed(con);
      }
    }
  }

  public static boolean isTrackedUrl(String url) {
    // run through list of tracked urls.
    for (Iterator iterator = trackingWhitelist.iterator(); iterator.hasNext(); ) {
      final Pattern pat = (Pattern) iterator.next();
      if (pat.matcher(url).matches()) {
        return true;
      }
    }
    return false;
  }

  public static JobPool getDisconnectJobPool() {
    return disconnectJobPool;
  }
}
