/*
 * Asynchronous HTTP/HTTPS client built on TransportClient, with two layers of connection pools and
 * a request throttle. request() finds or creates a pool for the caller's key; that pool's
 * AsyncHandler draws from one shared pool, whose SyncHandler calls execute to open a socket and to
 * wrap the exchange in a ClientSslEngine for https. Requests passed to enqueue are taken by a
 * ThrottleThread, which calls throttleAcquire to limit how many are active at once;
 * throttleRelease frees a slot and wakes one waiter. A guarded lifecycle state (STOPPED, STARTING,
 * RUNNING, STOPPING, STOPPED) controls which calls are allowed, and most public methods demand
 * RUNNING.
 */
package net.rim.http;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.ObjectName;
import javax.net.ssl.SSLException;

import net.rim.transport.ChannelStats;
import net.rim.transport.InterruptedTransportException;
import net.rim.transport.IoHandler2;
import net.rim.transport.SocketConnection2;
import net.rim.transport.TransportClient;
import net.rim.pool.Interceptor;
import net.rim.pool.ObjectPool;
import net.rim.ssl.ClientSslEngine;
import net.rim.ssl.SslConfig;
import net.rim.cache.GuardedValue;

public class HttpClient2 extends TransportClient {

  /**
   * Shared by every client constructed with a null configuration.
   */
  private static final ExchangeSettings defaultConfig = new ExchangeSettings();

  /**
   * The http protocol scheme.
   */
  private static final String HTTP_SCHEME = "http";
  /**
   * The https protocol scheme.
   */
  private static final String HTTPS_SCHEME = "https";
  /**
   * The default http port.
   */
  private static final int DEFAULT_HTTP_PORT = 80;
  /**
   * The default https port.
   */
  private static final int DEFAULT_HTTPS_PORT = 443;
  /**
   * The default connection pool key.
   */
  private final Object defaultKey;

  private final ExchangeSettings config;

  private final SslConfig sslParams;

  /**
   * Delay in milliseconds before the MaintenanceTask that start schedules. It is taken from the
   * idle timeout.
   */
  final long cleanupDelay;
  /**
   * Settings for each per-key pool created in request. They come from the max-connections,
   * connect-retries and request-timeout settings, in that order.
   */
  private final int connectionsPerHost;
  private final int pendingPerHost;
  private final long keepAliveTime;

  /**
   * Settings for the shared pool created in start. They come from the max-requests, pipeline-depth
   * and read-timeout settings.
   */
  private final int throttleLimit;
  private final int throttleWait;
  private final long throttleTimeout;

  /**
   * A value of zero or less turns throttling off, and then throttleAcquire always admits.
   */
  private final int maxActiveRequests;

  private final Interceptor poolInterceptor;
  private final Interceptor throttleInterceptor;

  /**
   * The server state.
   */
  private final GuardedValue state;

  /**
   * Maps caller keys (defaultKey for null) to their pools. All access synchronizes on the map
   * itself.
   */
  final Map connectionPools;
  ObjectPool connectionPool;
  Timer cleanupTimer;

  /**
   * Holds the admitted requests and is read or changed only while throttleLock is held.
   */
  private HashSet activeRequests;
  private final Lock throttleLock;
  private final Condition throttleCondition;

  private Thread throttleThread;
  /**
   * Set by both stop methods after interrupting the throttle thread, so that the next start knows
   * it must create a new one.
   */
  private boolean throttleStopped;
  /**
   * Unbounded queue filled by enqueue and drained by the throttle thread.
   */
  final BlockingQueue requestQueue;

  public HttpClient2() {
    this(null);
  }

  public HttpClient2(ExchangeSettings config) {
    // The superclass receives the transport section of the given configuration, or null when no
    // configuration was given.
    super(config == null ? null : config.getTransport());
    this.config = (config == null ? defaultConfig : config);

    sslParams = this.config.getListener();

    cleanupDelay = this.config.getIdleTimeout();

    connectionsPerHost = this.config.getMaxConnections();
    pendingPerHost = this.config.getConnectRetries();
    keepAliveTime = this.config.getRequestTimeout();

    throttleLimit = this.config.getMaxRequests();
    throttleWait = this.config.getPipelineDepth();
    throttleTimeout = this.config.getReadTimeout();

    poolInterceptor = new AsyncHandler(this);
    throttleInterceptor = new SyncHandler(this);

    defaultKey = new Object();

    state = new GuardedValue(ServerState.STOPPED);

    connectionPools = new HashMap();

    maxActiveRequests = this.config.getActiveCount();
    activeRequests = new HashSet();
    throttleLock = new ReentrantLock();
    throttleCondition = throttleLock.newCondition();
    requestQueue = new LinkedBlockingQueue();

    // The throttle thread starts at construction, before start, and is created again by start
    // after a stop.
    startThrottleThread();
  }

  /**
   * Starts a new throttle thread. As a daemon it never keeps the JVM alive.
   */
  private void startThrottleThread() {
    throttleThread = new ThrottleThread(this);
    throttleThread.setName("FireflyRequestThrottle-Thread");
    throttleThread.setDaemon(true);
    throttleThread.start();
  }

  /**
   * Does not check the lifecycle state. An interrupt while putting is turned into
   * InterruptedTransportException.
   */
  public void enqueue(ProxyConnection request) throws InterruptedTransportException {
    try {
      requestQueue.put(request);
    } catch (InterruptedException ex) {
      throw new InterruptedTransportException();
    }
  }

  private void checkRunning() {
    if (state.get() != ServerState.RUNNING) {
      throw new IllegalStateException();
    }
  }

  private void checkStopped() {
    if (state.get() != ServerState.STOPPED) {
      throw new IllegalStateException();
    }
  }

  /**
   * Get the configuration of this client.
   *
   * @return the configuration of this client
   */
  public ExchangeSettings getConfig() {
    return config;
  }

  /**
   * Configure the request with settings that affect the transport connection.
   *
   * @param url the url
   * @param connection the connection
   */
  void configure(URL url, PooledConnection connection, boolean forceNew)
      throws KeyManagementException, NoSuchAlgorithmException, SSLException {

    // Rebinds an already pooled connection to the given URL: it builds a new exchange on the
    // existing transport instead of connecting. A null URL leaves the connection untouched.
    checkRunning();

    IoHandler2 handler;

    if (url != null) {
      String scheme = url.getProtocol();
      String host = url.getHost();
      int port = getPort(url);

      SocketConnection2 transport = connection.getTransport();
      int size = config.getBufferSize();
      Exchange exchange;

      // Disabled retries select ExchangeStateMachine, with separate read and write buffer sizes
      // and the pipelining flag. Otherwise HttpExchangeHandler uses the single buffer size.
      if (config.isRetriesDisabled()) {
        int rx = config.getReadBufferSize();
        int tx = config.getWriteBufferSize();
        exchange = new ExchangeStateMachine(size, rx, tx, config.isPipeliningEnabled());
      } else {
        exchange = new HttpExchangeHandler(size);
      }
      exchange.setTransport(transport);

      // Schemes are compared without regard to case. For https the SSL engine wraps the exchange,
      // so traffic is decrypted before it reaches the exchange. Any other scheme fails only after
      // the exchange has been built.
      if (HTTP_SCHEME.equalsIgnoreCase(scheme)) {
        handler = exchange;
      } else if (HTTPS_SCHEME.equalsIgnoreCase(scheme)) {
        handler = new ClientSslEngine(host, port, exchange, sslParams, forceNew);
      } else {
        throw new IllegalArgumentException();
      }
      transport.setStateMachine(handler);

      // The connection stores the inner exchange, not the SSL wrapper. It is flagged proxied and
      // is marked private only for https.
      connection.setHandlerChain(exchange);
      connection.setProxied(true);
      connection.setPrivate(HTTPS_SCHEME.equalsIgnoreCase(scheme));
    }
  }

  /**
   * Create a connection for the host/port in the URL of the given key.
   *
   * @param key the connection key
   * @return the connection
   * @throws IOException if the connection cannot be made
   */
  PooledConnection execute(ConnectionKey key)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    // Reached through SyncHandler when the shared pool needs a new connection. It returns null
    // when the key has no URL.
    checkRunning();

    SocketConnection2 transport;
    PooledConnection connection = null;
    IoHandler2 handler;

    if (key.url != null) {
      String scheme = key.url.getProtocol();
      String host = key.url.getHost();
      int port = getPort(key.url);

      int size = config.getBufferSize();
      Exchange exchange;

      if (config.isRetriesDisabled()) {
        int rx = config.getReadBufferSize();
        int tx = config.getWriteBufferSize();
        exchange = new ExchangeStateMachine(size, rx, tx, config.isPipeliningEnabled());
      } else {
        exchange = new HttpExchangeHandler(size);
      }

      if (HTTP_SCHEME.equalsIgnoreCase(scheme)) {
        handler = exchange;
      } else if (HTTPS_SCHEME.equalsIgnoreCase(scheme)) {
        handler = new ClientSslEngine(host, port, exchange, sslParams, key.forceNew);
      } else {
        throw new IllegalArgumentException();
      }
      // The socket exists only once connect returns, so the exchange can receive its transport
      // only after that.
      transport = connect(host, port, handler);
      exchange.setTransport(transport);

      connection = new PooledConnection(transport);

      connection.setHandlerChain(exchange);
      // Marks the connection as freshly opened, unlike the connections that configure rebinds.
      connection.setProxied(false);
      connection.setPrivate(HTTPS_SCHEME.equalsIgnoreCase(scheme));
    }

    return connection;
  }

  ///////////
  // proxy //
  ///////////

  /**
   * Initiate a proxy request to the given URL using the default connection.
   *
   * @param url the host
   * @param handler the handler
   */
  public ProxyConnection request(URL url, ResponseHandler handler) {
    checkRunning();
    return request(null, url, handler);
  }

  /**
   * Initiate a proxy request to the host/port in the given URL using the given connection key.
   *
   * @param key the connection key
   * @param url the host
   * @param handler the handler
   */
  public ProxyConnection request(Object key, URL url, ResponseHandler handler) {
    checkRunning();

    if ((url == null) || (handler == null)) {
      throw new IllegalArgumentException();
    }
    // All keyless requests share the pool stored under defaultKey.
    Object poolKey = (key == null ? defaultKey : key);

    ObjectPool pool;

    // Looking up and inserting under one lock means concurrent first requests for the same key get
    // the same pool.
    synchronized (connectionPools) {
      pool = (ObjectPool) connectionPools.get(poolKey);
      if (pool == null) {
        pool =
            new ObjectPool(
                connectionsPerHost, pendingPerHost, keepAliveTime, poolInterceptor);
        connectionPools.put(poolKey, pool);
      }
    }

    // The proxy connection receives both its per-key pool and the shared pool.
    return new ProxyConnection(url, handler, pool, connectionPool, this);
  }

  /////////
  // fetch
  /////////

  public HttpRequestSender fetch(URL url) {
    checkRunning();
    return fetch(null, url);
  }

  /**
   * Create a request sender for the given URL using the given connection key.
   *
   * @param key the connection key
   * @param url the url
   * @return the request sender
   */
  public HttpRequestSender fetch(Object key, URL url) {
    checkRunning();

    // ResponseHandler2 gathers the single reply so that HttpRequestSender can block on it.
    ResponseHandler2 handler = new ResponseHandler2();
    ProxyConnection connection = request(key, url, handler);
    return new HttpRequestSender(connection, handler);
  }

  ///////////////////////
  // Connection methods
  ///////////////////////

  public void clearConnections() {
    checkRunning();
    clearConnections(null);
  }

  public void clearConnections(Object key) {
    checkRunning();

    Object poolKey = (key == null ? defaultKey : key);

    synchronized (connectionPools) {
      // Removing the pool before destroying it means the next request with this key builds a fresh
      // pool.
      ObjectPool pool = (ObjectPool) connectionPools.remove(poolKey);
      if (pool != null) {
        pool.destroy();
      }
    }
  }

  @Override
  public synchronized void start() throws IOException {
    checkStopped();

    ChannelStats stats = ChannelStats.getInstance();

    try {
      ManagementFactory.getPlatformMBeanServer()
          .registerMBean(stats, new ObjectName("net.rim.firefly:type=FireflyPerfStats"));
    } catch (Throwable ignore) {
      // nop
    }

    state.set(ServerState.STARTING);

    connectionPool = new ObjectPool(throttleLimit, throttleWait, throttleTimeout, throttleInterceptor);
    cleanupTimer = new Timer("Transport HTTP Client Cleanup Timer");
    // Timer.schedule with only a delay runs the task a single time.
    cleanupTimer.schedule(new MaintenanceTask(this), cleanupDelay);

    // A new throttle thread is needed only when a previous stop interrupted the old one. The
    // constructor's thread is still running on the first start.
    if (throttleStopped) {
      startThrottleThread();
      throttleStopped = false;
    }

    try {
      super.start();
    } catch (IOException ex) {
      // If transport start-up fails, the timer and the pools are discarded before the exception is
      // rethrown.
      cleanupTimer.cancel();
      cleanupTimer = null;
      destroyPools();
      throw ex;
    }

    state.set(ServerState.RUNNING);
  }

  @Override
  public synchronized void stop() {
    checkRunning();

    try {
      ManagementFactory.getPlatformMBeanServer()
          .unregisterMBean(new ObjectName("net.rim.firefly:type=FireflyPerfStats"));
    } catch (Throwable ignore) {
      // nop
    }

    // The state moves off RUNNING before clearThrottle wakes the waiters. Each waiter then
    // rechecks the state in throttleAcquire and returns false.
    state.set(ServerState.STOPPING);

    cleanupTimer.cancel();
    cleanupTimer = null;

    destroyPools();
    clearThrottle();
    // Interrupting ends the thread's blocking take on the request queue.
    throttleThread.interrupt();
    throttleStopped = true;

    super.stop();

    state.set(ServerState.STOPPED);
  }

  @Override
  public synchronized void stopWithTimeout(long timeout) {
    checkRunning();

    try {
      ManagementFactory.getPlatformMBeanServer()
          .unregisterMBean(new ObjectName("net.rim.firefly:type=FireflyPerfStats"));
    } catch (Throwable ignore) {
      // nop
    }

    state.set(ServerState.STOPPING);

    cleanupTimer.cancel();
    cleanupTimer = null;

    destroyPools();
    clearThrottle();
    throttleThread.interrupt();
    throttleStopped = true;

    super.stopWithTimeout(timeout);

    state.set(ServerState.STOPPED);
  }

  private void destroyPools() {
    // The shared pool is destroyed first, then every per-key pool, and finally the map is emptied.
    connectionPool.destroy();
    connectionPool = null;

    synchronized (connectionPools) {
      Iterator iter = connectionPools.values().iterator();
      while (iter.hasNext()) {
        ObjectPool pool = (ObjectPool) iter.next();
        pool.destroy();
      }
      connectionPools.clear();
    }
  }

  /**
   * @return The port to connect to for the given URL, or -1 for an unknown scheme without port.
   */
  public static int getPort(URL url) {
    int result = -1;
    if (url != null) {
      String scheme = url.getProtocol();
      int port = url.getPort();
      if (port <= 0) {
        if (HTTP_SCHEME.equalsIgnoreCase(scheme)) {
          result = DEFAULT_HTTP_PORT;
        } else if (HTTPS_SCHEME.equalsIgnoreCase(scheme)) {
          result = DEFAULT_HTTPS_PORT;
        }
      } else {
        result = port;
      }
    }

    return result;
  }

  /**
   * Adds the connection and, if the set is now over the limit, prunes stale entries other than
   * this one. With a limit of 2 and a third arrival that is not stale, it waits up to 30000 ms for
   * a signal; on timeout or interrupt it removes itself and returns false. After admission it
   * returns whether the client is still RUNNING.
   */
  public boolean throttleAcquire(ProxyConnection connection) {
    boolean result = true;
    if (maxActiveRequests > 0) {
      if (ChannelStats.active) {
        ChannelStats.incrementRequestsReceived();
      }
      throttleLock.lock();
      try {
        activeRequests.add(connection);
        if (activeRequests.size() > maxActiveRequests) {
          Iterator iter = activeRequests.iterator();
          while (iter.hasNext()) {
            ProxyConnection next = (ProxyConnection) iter.next();
            if (next != connection) {
              if (next.isStale()) {
                iter.remove();
              }
            }
          }
        }
        if (activeRequests.size() > maxActiveRequests) {
          try {
            if (!throttleCondition.await(30000, TimeUnit.MILLISECONDS)) {
              if (ChannelStats.active) {
                ChannelStats.incrementRequestsTimedOut();
              }
              activeRequests.remove(connection);
              return false;
            }
          } catch (InterruptedException ex) {
            activeRequests.remove(connection);
            return false;
          }
        }
        result = (state.get() == ServerState.RUNNING);
      } finally {
        throttleLock.unlock();
      }
    }
    return result;
  }

  public void throttleRelease(ProxyConnection connection) {
    if (maxActiveRequests > 0) {
      throttleLock.lock();
      try {
        // Signals only if the connection was actually admitted, so a second release of the same
        // connection wakes nobody.
        if (activeRequests.remove(connection)) {
          if (ChannelStats.active) {
            ChannelStats.incrementRepliesGiven();
          }
          throttleCondition.signal();
        }
      } finally {
        throttleLock.unlock();
      }
    }
  }

  /**
   * Empties the set and wakes every waiter. Each waiter then returns the result of the state check
   * in throttleAcquire.
   */
  public void clearThrottle() {
    throttleLock.lock();
    try {
      activeRequests.clear();
      throttleCondition.signalAll();
    } finally {
      throttleLock.unlock();
    }
  }

  /**
   * Takes both the object monitor and throttleLock. The count is guarded by throttleLock.
   */
  public synchronized int getActiveCount() {
    throttleLock.lock();
    try {
      return activeRequests.size();
    } finally {
      throttleLock.unlock();
    }
  }

}
