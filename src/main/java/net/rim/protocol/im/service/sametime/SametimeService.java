package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DispatchingThreadPool;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.ConnectionInfo;
import com.lotus.sametime.core.util.connection.HttpConnection;
import com.lotus.sametime.core.util.connection.HttpsConnection;
import com.lotus.sametime.core.util.connection.HybridPollingConnection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.core.util.connection.Socks4Connection;
import com.lotus.sametime.core.util.connection.Socks5Connection;

import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.sametime.addressbook.AddressBookApiPool;
import net.rim.protocol.im.service.sametime.addressbook.AddressBookService;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.utility.jobpool.DelayedJobPool;
import net.rim.shared.service.log.LogService;

/**
 * The SametimeService class represents the Sametime server connection and implements Sametime LoginListener.
 */
public class SametimeService extends ImService implements LoginListener {
  /**
   * Assigned only in getInstance, which creates the instance and starts its login once.
   */
  private static SametimeService                   instance = null;

  /**
   * The Dispatcher Thread Pool Reference.
   */
  private DispatchingThreadPool                    dispatchingThreadPool;
  private STSession                                appSession;
  private ServerAppService                         appService;
  private String                                   host   = "";
  private ChatMap                                  chatCache;
  static int                                       minorVersion = 30;
  static int                                       majorVersion = 7501;
  private boolean                                  loggedIn;
  AddressBookApiPool                               addressBookPool;
  private DelayedJobPool                           placeServicesPool;

  /**
   * These statics are overwritten from properties when the instance is built. There waitTimeout
   * defaults to 10 seconds, or to 30 seconds when an HTTP proxy is used.
   */
  public static int                                waitTimeout = 6 * 1000;
  public static int                                connectionTimeout = 60 * 1000;
  public static short                              clientLoginType = 4097;
  public static short                              multiChatEncryptionLevel;
  public static int                                fileTransferLoadDelay;
  private String                                   nwayChatMode;
  private static final String                      CHAT_UI_MODE = "ui";
  private static final String                      PLACE_MODE   = "place";
  private int                                      placeThreadPoolSize;
  /**
   * Held by serviceLogin for a whole attempt; assertLoggedIn waits on it and the login callbacks
   * notify it.
   */
  private Object                                   lock;

  private SametimeService(String name) {

    super(name);
    host = "";
    lock = new Object();
    loggedIn = false;
    placeThreadPoolSize = 10;
    chatCache = new ChatMap();

    // Get the dispatching thread pool parameters.
    int dispatchingThreadPoolSize = getIntProperty("ST_DISPATCHER_POOL_SIZE", 64);
    int dispatchingThreadTimeout = getIntProperty("ST_DISPATCHER_THREAD_TIMEOUT", 1000);
    dispatchingThreadPool = new DispatchingThreadPool(dispatchingThreadPoolSize, dispatchingThreadTimeout);

    connectionTimeout = getIntProperty("improxy.connection.timeout", 60 * 1000);
    waitTimeout = getIntProperty("improxy.wait.timeout", 10 * 1000);
    clientLoginType = (short) getIntProperty("improxy.clientlogintype", 4097);
    multiChatEncryptionLevel = (short) getIntProperty("improxy.multichat.enclevel", 8192);
    fileTransferLoadDelay = getIntProperty("improxy.filetransfer.service.load.delay", 1000);
  }

  /**
   * Provide access to the single Sametime singleton.
   * 
   * 
   */
  public synchronized static SametimeService getInstance() {

    // If we don't have an instance, create it.
    if (instance == null) {
      // serviceLogin only starts the login. loggedIn becomes true later in the loggedIn callback,
      // so the new instance may still be logged out at this point.
      instance = new SametimeService("sametime");
      instance.serviceLogin();
    }

    // Return the instance.
    return instance;
  }

  /**
   * Return true if we are logged in to Sametime.
   * 
   * 
   */
  @Override
  public boolean isLoggedIn() {
    return loggedIn == true;
  }

  @Override
  public ImServiceSession newSession(String alias, String userId, PacketProcessorThread packetProcessorThread, int flags) {

    // Blocks until a login or logout callback arrives, which is why isLoggedIn is checked again
    // below.
    assertLoggedIn();

    // If we are logged in
    if (isLoggedIn()) {

      // Retrieve the current session for the requested user.
      ImServiceSession session = (ImServiceSession) sessions.get(userId);

      // If the user is logged in
      if (session != null) {

        // Log out the existing session
        session.onLogout("");

        // The old session leaves sessions asynchronously. Poll once a second for up to five
        // tries (about 5 seconds), then return null if it is still present.
        int counterReactLoggins = 0;
        // server still think he is logged in
        while (sessions.containsKey(userId) && counterReactLoggins < 5) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {

          }
          counterReactLoggins++;
          Logger2.log(LogService.LEVEL_ERROR, "LAYER = BBIM, EVENT = Login rejected, user already logged in");
        }
        // server still think he is logged in
        if (sessions.containsKey(userId))
          return null;
      }

      // Create a new session for this user.
      session = createSessionCallback(alias, userId, packetProcessorThread, flags);

      // Add this session to the session vector.
      sessions.put(userId, session);

      Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());
      StatisticsLogger.logInstantValue("ImSessions", (long) sessions.size());

      // Return the new session.
      return session;
    } else {
      return null;
    }
  }

  /**
   * When we attempt to create a session, if we are not currently connected to Sametime, we use this method to force
   * the connection to take place and we then wait for this to happen.
   * 
   * 
   */
  protected void assertLoggedIn() {

    // If we are not logged in
    if (!isLoggedIn()) {

      // Log in.
      Logger2.log(LogService.LEVEL_INFO, "Sametime connection login started");

      // And wait until the login or logout is reported.
      synchronized (lock) {
        serviceLogin();
        try {
          // There is no timeout: this thread waits until loggedIn or loggedOut notifies the lock,
          // and an interrupt ends the wait early.
          if (!isLoggedIn())
            lock.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  @Override
  protected ImServiceSession createSessionCallback(String alias, String userId, PacketProcessorThread packetProcessorThread, int flags) {

    // nwayChatMode is set only in loggedIn and defaults to place mode; any other value yields no
    // session.
    if (nwayChatMode.equalsIgnoreCase(CHAT_UI_MODE)) {
      if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        Logger2.log(LogService.LEVEL_ALL, "----UI----  SessionLoginUI is created");

      return new ChatUiSession(alias, userId, packetProcessorThread);
    } else if (nwayChatMode.equalsIgnoreCase(PLACE_MODE)) {
      if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        Logger2.log(LogService.LEVEL_ALL, "----Place----  SessionLoginPlace is created");

      return new SessionLoginPlace(alias, userId, packetProcessorThread);
    }

    return null;
  }

  /**
   * Return the appService associated with this instance. It we are not currently logged in, this will cause a login
   * attempt.
   * 
   * 
   */
  public ServerAppService getAppService() {

    // Make sure we're logged in.
    serviceLogin();

    // Return the appService.
    return appService;
  }

  /**
   * Return the appService session associated with this instance. It we are not currently logged in, this will cause a
   * login attempt.
   * 
   * 
   */
  public STSession getAppServiceSession() {

    // Make sure we're logged in.
    serviceLogin();

    // Return the appService.
    return appSession;
  }

  /**
   * Sametime LoginListener interface implementation. This is a callback that is used to inform the application that the
   * Sametime server is reporting a login.
   * 
   * 
   */
  public void loggedIn(LoginEvent event) {

    // Set the login flag
    loggedIn = true;

    // Reset the shutdown
    loginResponse = 0;

    // Initialize our version flags based on the returned version
    int version = event.getLogin().getServerVersion();
    // The server version packs major into the high 16 bits and minor into the low 16. For example,
    // 0x00011D4C gives major 1 and minor 7500.
    majorVersion = version >> 16;
    minorVersion = version & 0xFFFF;
    Logger2.log(LogService.LEVEL_INFO, "Sametime version: minor " + minorVersion + "; major " + majorVersion);
    String str = "";
    if (host != null)
      str = ": " + host;
    // The address book service is started only when the minor version is at least 0x1D4C (7500).
    if (minorVersion >= 0x1D4C) {
      AddressBookService.initialize();
      addressBookPool = AddressBookApiPool.getInstance();
    }
    RimPublicProperties properties = RimPublicProperties.getInstance();
    nwayChatMode = properties.getProperty("improxy.proxy.nwaychat", PLACE_MODE);
    // In place mode every login builds a new place services pool and replaces the stored
    // reference.
    if (nwayChatMode.equalsIgnoreCase(PLACE_MODE)) {
      placeThreadPoolSize = getIntProperty("improxy.multichat.placeThreadPoolSize", 10);
      createPlaceServicesThreadPool();
    }
    Logger2.log(LogService.LEVEL_INFO, Logger2.getResource("ST_CONNECION_LOGGED_IN") + str);

    StatisticsLogger.logConnectionEvents(ServiceType.ST, host,
        OperationResult.SUCCESS, 0, null);

    // Wake up waiting threads
    synchronized (lock) {
      // notifyAll releases every thread blocked in assertLoggedIn.
      lock.notifyAll();
    }
  }

  /**
   * Sametime LoginListener interface implementation. This is a callback that is used to inform the application that the
   * Sametime server is reporting a logout.
   * 
   * 
   */
  public void loggedOut(LoginEvent event) {
    try {

      // Set the login flag
      loggedIn = false;
      String str = "";
      if (host != null)
        str = " : " + host;

      String error = null;
      switch (event.getReason()) {
        case -2147483123:
          error = " ST_CONNECT_CANNOT_CONNECT";
          break;
        case -2147483098:
          error = "ST_CONNECT_CLOSED";
          break;
        case -2147483130:
          error = " ST_CONNECT_HOST_DOWN";
          break;
        case -2147483129:
          error = " ST_CONNECT_HOST_UNREACHABLE";
          break;
        case -2147483623:
          error = " ST_NETWORK_ERROR";
          break;
        default:
          // Unlisted reasons are logged in hex, e.g. -1 appears as "ffffffff".
          error = Integer.toHexString( event.getReason() );
      }
      Logger2.log(LogService.LEVEL_INFO, Logger2.getResource("ST_CONNECION_LOGGED_OUT") + error + "]" + str);

      // The session is stopped before the address book pools, the place pool and the app service
      // are released. Any failure is logged, and the finally block still notifies the lock.
      loginResponse = 302;

      if (appSession != null) {
        appSession.unloadSession();
        appSession.stop();
        appSession = null;
      }

      // A reason of 0 is not recorded as a disconnect in the statistics.
      if( event.getReason() != 0 ) {
        StatisticsLogger.logConnectionEvents(ServiceType.ST, host,
                OperationResult.DISCONNECTED, loginResponse, " Sametime error = " + error);
      }

      // Shutdown the address book pool
      AddressBookService.shutdown();
      AddressBookApiPool.shutdownPool();
      // The place services pool only exists after a login in place mode
      if (placeServicesPool != null)
        placeServicesPool.stop();

      // Log us out.
      if (appService != null) {
        appService.logout();
        appService = null;
      }
    } catch (Throwable t) {
      Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("ST_CONNECION_UNABLE_LOGIN"));
    } finally {
      // Notify waiting threads that we're no longer logged in
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  /**
   * Login to the Sametime server (if we aren't already logged in).
   * 
   * 
   */
  @Override
  public void serviceLogin() {
    // The whole attempt runs under the lock, so login callbacks that need it wait until this
    // returns. A service that is already logged in, or whose login is pending, is left untouched.
    synchronized (lock) {

      try {
        // Create a new chat map...
        if (chatCache == null)
          chatCache = new ChatMap();

        // If we're not already logged in or logging in
        if (!isLoggedIn() && appService == null) {

          // If we have an existing session, unload and stop it.
          if (appSession != null) {
            appSession.unloadSession();
            appSession.stop();
          }

          // Create a new session, and load the semantic components.
          appSession = new STSession("Sametime BBIM " + this);
          appSession.loadSemanticComponents();
          appSession.start();

          // Get a server app service.
          appService = (ServerAppService) appSession.getCompApi("com.lotus.sametime.community.STBase");
          appService.addLoginListener(this);

          // Find out where we are connected.
          int portNumber = getIntProperty("improxy.port", 1516);

          host = getProperty("improxy.host");

          String proxyType = getProperty("improxy.proxy.type");
          String proxyName = getProperty("improxy.proxy.host");
          // The default port of -1, or any port that is not positive, disables every proxy type
          // below.
          int proxyPort = getIntProperty("improxy.proxy.port", -1);
          String proxyUser = getProperty("improxy.proxy.user");
          String proxyPassword = getProperty("improxy.proxy.password");
          boolean winInet = getBooleanProperty("improxy.proxy.WinInet", false);

          Connection connection;
          // Try SOCKS 4 Connection if requested
          Vector connVector = new Vector();
          // Each proxy type adds at most one connection. An unknown type or a missing proxy host
          // leaves the list empty, and the plain socket below is used instead.
          if ("socks4".equalsIgnoreCase(proxyType) && proxyName != null && proxyPort > 0) {
            connection = new Socks4Connection(host, portNumber, proxyName, proxyPort, null, connectionTimeout, (short) 2);
            connVector.add(connection);
            ConnectionInfo info = connection.getConnectionInfo();
            Logger2.log(LogService.LEVEL_INFO, info.toString());
          }

          // Try SOCKS 5 Connection if requested
          if ("socks5".equalsIgnoreCase(proxyType) && proxyName != null && proxyPort > 0) {
            connection = new Socks5Connection(host, portNumber, proxyName, proxyPort, proxyUser, proxyPassword, connectionTimeout, (short) 2);
            connVector.add(connection);
            ConnectionInfo info = connection.getConnectionInfo();
            // Log the connection info without the proxy password
            if (info.getProxyPassword() != null) {
              // This password-less copy is built only for logging; the connection already added to
              // connVector keeps the password.
              connection = new Socks5Connection(host, portNumber, proxyName, proxyPort, proxyUser, null, connectionTimeout, (short) 2);
              info = connection.getConnectionInfo();
            }

            Logger2.log(LogService.LEVEL_INFO, info.toString());
          }

          // Try Http Connection if requested
          if ("http".equalsIgnoreCase(proxyType) && proxyName != null && proxyPort > 0) {
            // Without the property, HTTP proxies get a 30 second wait timeout instead of the
            // constructor's 10 seconds.
            waitTimeout = getIntProperty("improxy.wait.timeout", 30 * 1000);
            // The polling connection needs both user and password. Its constructor takes the ports
            // as short, so values above 32767 wrap, e.g. 40000 becomes -25536.
            if (proxyUser != null && proxyPassword != null) {
              // Use Hybrid Polling connection for authenticated proxy.
              HybridPollingConnection httpConn = new HybridPollingConnection(host, (short) portNumber, winInet, false, proxyName, (short) proxyPort, false, proxyUser, proxyPassword, false,
                  connectionTimeout);
              connection = httpConn;
              connVector.add(connection);
              ConnectionInfo info = connection.getConnectionInfo();
              Logger2.log(LogService.LEVEL_INFO, info.toString());
            } else {
              // Use regular HttpConnection if not authenticated proxy
              HttpConnection httpConn = new HttpConnection(host, portNumber, connectionTimeout, proxyName, proxyPort);
              connection = httpConn;
              connVector.add(connection);
              ConnectionInfo info = connection.getConnectionInfo();

              Logger2.log(LogService.LEVEL_INFO, info.toString());
            }
          }

          // Try SSL over HTTP Connection if requested
          if ("https".equalsIgnoreCase(proxyType) && proxyName != null && proxyPort > 0) {
            // This object only supplies the logged info; httpsConn, built without the host, is the
            // one added to connVector.
            connection = new HttpsConnection(host, portNumber, proxyName, proxyPort, proxyUser, proxyPassword, connectionTimeout);
            HttpsConnection httpsConn = new HttpsConnection(portNumber,
                proxyName, proxyPort, proxyUser,
                proxyPassword, connectionTimeout);
            connVector.add(httpsConn);
            ConnectionInfo info = connection.getConnectionInfo();

            // Log the connection info without the proxy password
            if (info.getProxyPassword() != null) {
              connection = new HttpsConnection(host, portNumber, proxyName, proxyPort, proxyUser, null, connectionTimeout);
              info = connection.getConnectionInfo();
            }

            Logger2.log(LogService.LEVEL_INFO, info.toString());
          }

          // Try simple Socket Connection if not requested or nothing else set.
          if (proxyType == null || connVector.isEmpty()) {
            SocketConnection sockConn = new SocketConnection(portNumber, connectionTimeout);
            connection = sockConn;
            connVector.add(connection);
            ConnectionInfo info = connection.getConnectionInfo();
            Logger2.log(LogService.LEVEL_INFO, "Socket connection, host = " + host + "\n" + info.toString());
          }
          Connection[] connArray = (Connection[]) connVector.toArray(new Connection[connVector.size()]);

          // Set connectivity preferences so the connections above get used as specified.
          appService.setConnectivity(connArray);

          // Try to login.
          if (host != null)
            appService.loginAsServerApp(host, (short) 24576, "BBIM", null);
          else {
            // Without improxy.host no login is attempted and appService is cleared, so
            // getAppService then returns null.
            Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("ST_CONNECION_UNABLE_LOGIN"));
            appService = null;
          }
        }
      } catch (DuplicateObjectException e) {
        // On any failure appService is cleared and loggedIn stays false, so the next serviceLogin
        // call retries from the start.
        appService = null;

        Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("ST_CONNECION_UNABLE_LOGIN"));
      } catch (Throwable t) {
        appService = null;
        Logger2.log(LogService.LEVEL_ERROR, Logger2.getResource("ST_CONNECION_UNABLE_LOGIN"));
      }
    }
  }

  /**
   * Stops the service. Implements the superclass method.
   */
  @Override
  protected void logout() {

    // Call superclass.
    super.logout();

    // If we have a chat cache
    if (chatCache != null)
      chatCache.cleanup();

    // Free up the chatcache.
    chatCache = null;

    // If we have an appSession
    if (appSession != null) {
      appSession.unloadSession();
      appSession.stop();
    }

    // If we have an appService.
    if (appService != null)
      appService.logout();

    appSession = null;
    appService = null;
  }

  /**
   * Return the chatCache.
   * 
   * 
   */
  public ChatMap getChatCache() {
    // Returns null after logout until the next serviceLogin creates a new map.
    return chatCache;
  }

  /**
   * Return the dispatching thread pool.
   * 
   * 
   */
  public DispatchingThreadPool getDispatchingThreadPool() {
    return dispatchingThreadPool;
  }

  /**
   * Return the retrieve address book api thread pool.
   * 
   * 
   */
  public AddressBookApiPool getRetrieveAddressBookAPIPool() {
    return addressBookPool;
  }

  /**
   * Creates and starts placeServicesPool.
   */
  private void createPlaceServicesThreadPool() {
    placeServicesPool = new DelayedJobPool("PlaceServices");
    placeServicesPool.setPoolSize(placeThreadPoolSize);
    placeServicesPool.setThreadGroup(Thread.currentThread().getThreadGroup());
    placeServicesPool.setVerbose(true);
    placeServicesPool.start();
  }

  /**
   * Builds the pool on demand if no place-mode login has created one yet.
   */
  public synchronized DelayedJobPool getPlaceServicesThreadPool() {
    if (placeServicesPool == null)
      createPlaceServicesThreadPool();

    return placeServicesPool;
  }
}
