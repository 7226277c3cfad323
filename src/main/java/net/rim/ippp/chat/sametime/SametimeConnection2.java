/*
 * Keeps one process-wide server-application login to a Sametime community and hands out per-user
 * SametimeConnection sessions over it. getInstance builds the singleton and starts serviceLogin,
 * which creates a fresh STSession, picks a connection type from improxy properties and requests a
 * login. The loggedIn and loggedOut callbacks set the loggedIn flag, and loggedIn notifies waiters
 * on this object. getSessionCallback waits a bounded time for that login, then returns or replaces
 * the session stored under a service key. logout tears down the chat registry, session and
 * service.
 */
package net.rim.ippp.chat.sametime;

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

import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.SessionCallback;

public class SametimeConnection2 extends AbstractImService implements LoginListener {
    /**
     * Created only by getInstance, since the constructor is private.
     */
    private static SametimeConnection2 instance = null;
    /**
     * Built once in the constructor from ST_DISPATCHER_POOL_SIZE (default 200) and
     * ST_DISPATCHER_THREAD_TIMEOUT (default 1000); serviceLogin does not replace it.
     */
    private DispatchingThreadPool threadPool;
    private STSession session;
    private ServerAppService serverAppService;
    /**
     * Set from improxy.host on each serviceLogin attempt and added to the login and logout log
     * lines when non-null.
     */
    private String host = "";
    /**
     * Nulled by logout and recreated by the next serviceLogin.
     */
    private ChatRegistry chatManager;
    /**
     * Public statics that each loggedIn callback overwrites with the server's reported version.
     */
    public static int minorVersion = 30;
    public static int majorVersion = 7501;
    /**
     * Changed only by the loggedIn and loggedOut callbacks; getSessionCallback waits on this
     * object until loggedIn sets it.
     */
    private boolean loggedIn = false;
    /**
     * Bounded wait in milliseconds used across the package; connection attempts get ten times this
     * value, 60000 ms at the default.
     */
    public static int timeoutMillis = 6000;
    private SametimeConnection2( String serviceKey ) {
        super(serviceKey);
        this.chatManager = new ChatRegistry();
        int maxThreads = getIntProperty("ST_DISPATCHER_POOL_SIZE", 200);
        int thrTimeout = getIntProperty("ST_DISPATCHER_THREAD_TIMEOUT", 1000);
        this.threadPool = new DispatchingThreadPool(maxThreads, thrTimeout);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance. The first
     * call also starts the login, whose result arrives later through loggedIn or loggedOut.
     */
    public static synchronized SametimeConnection2 getInstance() {
        if (instance == null) {
            instance = new SametimeConnection2("sametime");
            instance.serviceLogin();
        }
        return instance;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public SessionCallback getSessionCallback( String loginName, String serviceKey, PacketDispatchThread responder, boolean autoLogin )
    {
        if (!isLoggedIn()) {
            ProxyLog.logAtLevel(3, "Sametime connection login started");
            serviceLogin();
            try {
                // Bounded wait for the loggedIn callback, which notifies this monitor.
                synchronized (this) {
                    // Checked again inside the monitor, so a notifyAll from loggedIn that ran
                    // before this block is not missed; the wait lasts at most 6000 ms by default.
                    if (!isLoggedIn())
                        wait(timeoutMillis);
                }
            } catch (InterruptedException e) {
            }
        }

        if( isLoggedIn() ) {
            SametimeConnection existingSession = (SametimeConnection)sessions.get(serviceKey);

            if( autoLogin ) {
                SametimeConnection newSession = new SametimeConnection(loginName,serviceKey,responder);
                // The new session replaces the old one in sessions before the old one is told to
                // end.
                sessions.put(serviceKey, newSession);
                ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = AddedSession: " + serviceKey);
                ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());

                if( existingSession != null ) {
                    ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = Session already logged in; call logout: " + serviceKey);
                    try {
                        // The earlier session gets an empty auth result, which the surrounding log
                        // lines record as terminating it. Any exception is ignored, so the new
                        // session is still returned.
                        existingSession.onAuthResult("");
                    } catch( Exception ex) {
                        ;
                    }
                    ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = Previously logged in session terminated: " + serviceKey);
                }
                existingSession = newSession;
            }
            return existingSession;
        }
        return null;
    }

    public ServerAppService getServerAppService() {
        // Re-runs serviceLogin, which does nothing while logged in; if login setup failed, this
        // returns null.
        serviceLogin();
        return serverAppService;
    }
    public STSession getSession2() {
        // Re-runs serviceLogin first, as getServerAppService does, so the result is null after a
        // failed setup.
        serviceLogin();
        return session;
    }

    /**
     * notifyAll wakes threads waiting in getSessionCallback. The server version packs the major
     * number in the high 16 bits and the minor in the low 16; for example, 0x00020003 gives major
     * 2 and minor 3.
     */
    public void loggedIn( LoginEvent ev ) {
        synchronized (this) {
            loggedIn = true;
            notifyAll();
        }
        loginResponse = 0;
        int vt = ev.getLogin().getServerVersion();
        minorVersion = vt & 0xffff;
        majorVersion = vt >> 16;
        ProxyLog.logAtLevel(3, "Sametime version: minor " + minorVersion + "; major " + majorVersion);
        String config = "";
        if (host != null)
            config = ": " + host;
        ProxyLog.logAtLevel(3, ProxyLog.lookupKey("ST_CONNECION_LOGGED_IN") + config);
    }

    /**
     * Clears loggedIn so the next serviceLogin starts over, and shuts down and drops the session
     * and service. A reason of 0 is not logged, and any Throwable is caught and logged as a login
     * failure.
     */
    public void loggedOut( LoginEvent ev )
    {
        try {
            loggedIn = false;
            String config = "";
            if (host != null)
                config = ": " + host;
            if (ev.getReason() != 0)
                ProxyLog.logAtLevel(3, ProxyLog.lookupKey("ST_CONNECION_LOGGED_OUT") + Integer.toHexString(ev.getReason()) + "]" + config);
            loginResponse = 302; // logged out
            if (session != null) {
                session.unloadSession();
                session.stop();
                session = null;
            }
            if (serverAppService != null) {
                serverAppService.logout();
                serverAppService = null;
            }
        } catch( Throwable e ) {
            ProxyLog.logAtLevel(1, ProxyLog.lookupKey("ST_CONNECION_UNABLE_LOGIN"));
        }
    }

    @Override
    public  synchronized  void serviceLogin() {
        try {
            if (chatManager == null)
                chatManager = new ChatRegistry();
            if (!isLoggedIn()) {
                serverAppService = null;
                if( session != null ) {
                    session.unloadSession();
                    session.stop();
                }
                session = new STSession("Sametime BBIM " + this);
                session.loadSemanticComponents();
                session.start();
                serverAppService = (ServerAppService)session
                        .getCompApi("com.lotus.sametime.community.STBase");
                serverAppService.addLoginListener(this);

                // Port defaults to 1533 and proxy port to -1; every proxy branch below needs a
                // proxy host and a positive port, so the default skips them all.
                int port = getIntProperty("improxy.port", 1533);
                host = getProperty("improxy.host");
                String type = getProperty("improxy.proxy.type");
                String proxy = getProperty("improxy.proxy.host");
                int proxyPort = getIntProperty("improxy.proxy.port", -1);
                String user = getProperty("improxy.proxy.user");
                String password = getProperty("improxy.proxy.password");
                boolean winInet = getBooleanProperty("improxy.proxy.WinInet", false);
                Vector cdump = new Vector();
                // type is matched case-insensitively against socks4, socks5, http and https. An
                // unknown type, or a known one without a proxy host and port, adds nothing and
                // falls through to the direct socket connection.
                if ("socks4".equalsIgnoreCase(type)) {
                    if (proxy != null && proxyPort > 0) {
                        Socks4Connection conn = new Socks4Connection(
                                host,
                                port,
                                proxy,
                                proxyPort,
                                null,
                                10*timeoutMillis,
                                (short) 2
                            );
                        cdump.add(conn);
                        ProxyLog.logAtLevel(3, conn.getConnectionInfo().toString());
                    }
                }
                if("socks5".equalsIgnoreCase(type)) {
                    if (proxy != null && proxyPort > 0) {
                        Socks5Connection conn = new Socks5Connection(
                                host,
                                port,
                                proxy,
                                proxyPort,
                                user,
                                password,
                                10 * timeoutMillis,
                                (short) 2
                            );
                        cdump.add(conn);
                        // Only the connection already added is used for connecting; the rebuilt
                        // one exists only for its ConnectionInfo.
                        ConnectionInfo ci = conn.getConnectionInfo();
                        // Log the connection details without the proxy password
                        if (ci.getProxyPassword() != null) {
                            conn = new Socks5Connection(
                                    host,
                                    port,
                                    proxy,
                                    proxyPort,
                                    user,
                                    null,
                                    10 * timeoutMillis,
                                    (short) 2
                                );
                            ci = conn.getConnectionInfo();
                        }
                        ProxyLog.logAtLevel(3, ci.toString());
                    }
                }
                if("http".equalsIgnoreCase(type)) {
                    if (proxy != null && proxyPort > 0) {
                        // With both a proxy user and a password, a HybridPollingConnection is
                        // used; otherwise a plain HttpConnection goes through the proxy without
                        // credentials.
                        if (user != null && password != null) {
                            HybridPollingConnection conn = new HybridPollingConnection(
                                    host,
                                    (short)port,
                                    winInet,
                                    false,
                                    proxy,
                                    (short)proxyPort,
                                    false,
                                    user,
                                    password,
                                    false,
                                    10 * timeoutMillis);
                            cdump.add(conn);
                            // Log the connection details without the proxy password
                            ProxyLog.logAtLevel(3, new HybridPollingConnection(host, (short)port, winInet, false, proxy,
                                    (short)proxyPort, false, user, null, false, 10 * timeoutMillis).getConnectionInfo().toString());
                        }
                        else {
                            HttpConnection conn = new HttpConnection(
                                    host,
                                    port,
                                    10 * timeoutMillis,
                                    proxy,
                                    proxyPort);
                            cdump.add(conn);
                            ProxyLog.logAtLevel(3, conn.getConnectionInfo().toString());
                        }
                    }
                }
                if ("https".equalsIgnoreCase(type)) {
                    if (proxy != null && proxyPort > 0) {
                        HttpsConnection conn = new HttpsConnection(
                                host,
                                port,
                                proxy,
                                proxyPort,
                                user,
                                password,
                                10 * timeoutMillis
                            );
                        cdump.add(new HttpsConnection(
                                port,
                                proxy,
                                proxyPort,
                                user,
                                password,
                                10 * timeoutMillis
                            ));
                        ConnectionInfo ci = conn.getConnectionInfo();
                        // Log the connection details without the proxy password
                        if (ci.getProxyPassword() != null) {
                            conn = new HttpsConnection(
                                    host,
                                    port,
                                    proxy,
                                    proxyPort,
                                    user,
                                    null,
                                    10 * timeoutMillis
                                );
                            ci = conn.getConnectionInfo();
                        }
                        ProxyLog.logAtLevel(3, ci.toString());
                    }
                }
                // Reached when no type is set or nothing was added; for example, type socks4 with
                // no proxy host leaves cdump empty, so a direct SocketConnection on port is used.
                if (type == null || cdump.isEmpty()) {
                    SocketConnection conn = new SocketConnection(port, 10*timeoutMillis);
                    cdump.add(conn);
                    ProxyLog.logAtLevel(3, conn.getConnectionInfo().toString());
                }
                Connection[] connection = new Connection[cdump.size()];
                cdump.copyInto(connection);
                // At most one branch above matches a given type, so the array holds one
                // connection.
                serverAppService.setConnectivity(connection);

                // Without improxy.host no login is requested and the service is dropped, so
                // loggedIn stays false and getSessionCallback returns null after its wait.
                if( host != null ) {
                    serverAppService.loginAsServerApp(host, (short) 24576, "BBIM", null);
                } else {
                    ProxyLog.logAtLevel(1, ProxyLog.lookupKey("ST_CONNECION_UNABLE_LOGIN"));
                    serverAppService = null;
                }
            }
        } catch (DuplicateObjectException ex) {
            // DuplicateObjectException and every other Throwable are handled alike: the service
            // reference is dropped and the failure logged.
            serverAppService = null;
            ProxyLog.logAtLevel(1, ProxyLog.lookupKey("ST_CONNECION_UNABLE_LOGIN"));
        } catch (Throwable ex) {
            serverAppService = null;
            ProxyLog.logAtLevel(1, ProxyLog.lookupKey("ST_CONNECION_UNABLE_LOGIN"));
        }
    }

    @Override
    public void logout() {
        super.logout();
        if( chatManager != null )
            chatManager.clear();
        chatManager = null;

        if( session != null ) {
            session.unloadSession();
            session.stop();
        }
        if( serverAppService != null )
            serverAppService.logout();

        session = null;
        serverAppService = null;
    }

    /**
     * Null between logout and the next serviceLogin.
     */
    public ChatRegistry getChatManager()
    {
        return chatManager;
    }
    public DispatchingThreadPool getThreadPool()
    {
        return threadPool;
    }

}
