/*
 * Holds a single server-application connection to Sametime and hands out per-user ImSession
 * objects. getInstance, getSession and getServerAppService all call initialize, which rebuilds the
 * STSession and logs in as a server application when no logged-in service exists, then waits on
 * this object until loggedIn notifies or loginTimeout passes. The connected flag, set by the login
 * callbacks, decides whether createSession returns a session or null.
 */
package net.rim.ippp.chat;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;
import net.rim.ippp.im.service.ImProcessorThread;

/**
 * Keeps the server application connection to Sametime and hands out
 * the per-user IM sessions
 */

public class SametimeServerConnector extends SessionManager implements LoginListener {

    private static SametimeServerConnector instance = null;
    private STSession session;
    private ServerAppService serverAppService;
    /**
     * Only loggedIn sets this true; loggedOut, afterLogout and a missing host clear it.
     */
    private boolean connected = false;
    /**
     * Milliseconds, shared with ImSession.sendPresence as its login wait.
     */
    public static int loginTimeout = 2000;

    private SametimeServerConnector() {
    }

    public static synchronized SametimeServerConnector getInstance() {
        // Synchronized on the class; every call while disconnected runs initialize, so callers can
        // block up to loginTimeout.
        if (instance == null)
            instance = new SametimeServerConnector();

        if (!instance.isEnabled())
            instance.initialize();

        return instance;
    }

    @Override
    public boolean isEnabled() {
        return connected;
    }

    @Override
    public synchronized Session2 createSession(String name, String sessionKey, ImProcessorThread processor) {
        // initialize already waits up to loginTimeout, and this waits again, so a caller may block
        // about 4000 ms with the 2000 ms default.
        if (!connected) { // Try to connect first and wait for the login
            initialize();
            try {
                wait(loginTimeout);
            } catch (InterruptedException e) {

            }
        }
        if (!connected) {
            return null;
        }

        // An existing session for the key is reused; a new one is not stored here and is added to
        // a service's sessions only when its login succeeds.
        ImSession s = (ImSession) sessions.get(sessionKey);
        if (s == null)
            s = new ImSession(name, sessionKey, processor);

        return s;
    }

    /**
     * The server-application session loads only these components; per-user sessions load all
     * components instead.
     */
    public static String componentIds[] = {
            "com.lotus.sametime.community.STBase",
            "com.lotus.sametime.im.ImComp",
            "com.lotus.sametime.post.PostComp",
            "com.lotus.sametime.awareness.AwarenessComp",
            "com.lotus.sametime.announcement.AnnouncementComp",
            "com.lotus.sametime.lookup.LookupComp",
            "com.lotus.sametime.storage.StorageComp",
            "com.lotus.sametime.places.PlacesComp",
            "com.lotus.sametime.chatui.ChatUIComp",
            "com.lotus.sametime.buddylist.BLComp"
    };

    public ServerAppService getServerAppService() {
        // Runs initialize on every call, which does nothing while the service is logged in.
        initialize();
        return serverAppService;
    }

    public STSession getSession() {
        initialize();
        return session;
    }

    /**
     * Fires when the server application logs in
     */
    public synchronized void loggedIn(LoginEvent e) {
        connected = true;
        // activeCount is the inherited counter, reset to 0 on login and set to 302 on logout.
        activeCount = 0;
        notify();
        LogUtil.logMessage(3, LogUtil.formatKey("ST_CONNECION_LOGGED_IN"));
    }

    /**
     * Fired when the server application logs out
     */
    public synchronized void loggedOut(LoginEvent e) {
        try {
            connected = false;
            // notify wakes a thread waiting in initialize or createSession so it can see connected
            // is false.
            notify();
            LogUtil.logMessage(3, LogUtil.formatKey("ST_CONNECION_LOGGED_OUT") + e.getReason() + "]");
            activeCount = 302;
            if (session != null) {
                session.unloadSession();
                session.stop();
                session = null;
            }

            if (serverAppService != null) {
                serverAppService.logout();
                serverAppService = null;
            }
        } catch (Throwable t) {
            // Any failure during teardown is only logged, leaving whatever fields were not yet
            // nulled.
            LogUtil.logMessage(1, LogUtil.formatKey("ST_CONNECION_UNABLE_LOGIN"));
        }
    }

    /**
     * Initializes and connects to the Sametime server
     */
    @Override
    public synchronized void initialize() {
        try {
            // Rebuilding happens only when no service exists or it has logged out; the old session
            // is unloaded and stopped first.
            if (serverAppService == null || !serverAppService.isLoggedIn()) {
                serverAppService = null;

                if (session != null) {
                    session.unloadSession();
                    session.stop();
                }

                RimPublicProperties props = RimPublicProperties.getInstance();

                session = new STSession("Sametime IMProxy " + this);
                session.loadComponents(componentIds);
                session.start();

                serverAppService = (ServerAppService) session.getCompApi("com.lotus.sametime.community.STBase");
                serverAppService.addLoginListener(this);

                int port = props.getIntProperty("improxy.port", 1516);
                // Port comes from "improxy.port" with 1516 as default.
                Connection[] connections = new Connection[]{new SocketConnection(port, 17000L)};
                serverAppService.setConnectivity(connections);

                String host = props.getProperty("improxy.host");
                // Without "improxy.host" no login is attempted and the service is dropped.
                if (host != null) {
                    serverAppService.loginAsServerApp(host, (short) 24576, "IM Proxy", null);
                } else {
                    LogUtil.logMessage(1, LogUtil.formatKey("ST_CONNECION_UNABLE_LOGIN"));
                    connected = false;
                    serverAppService = null;
                }

                // wait releases this monitor so loggedIn can enter; it runs even when no login was
                // attempted, and startTimeoutMonitor follows either way.
                wait(loginTimeout);
                startTimeoutMonitor();
            }
        } catch (DuplicateObjectException de) {
            serverAppService = null;
            LogUtil.logMessage(1, LogUtil.formatKey("ST_CONNECION_UNABLE_LOGIN"));
        } catch (InterruptedException e) {

        } catch (Throwable t) {
            serverAppService = null;
            LogUtil.logMessage(1, LogUtil.formatKey("ST_CONNECION_UNABLE_LOGIN"));
        }
    }

    @Override
    public void afterLogout() {
        // Unlike loggedOut, this tears down without null checks, so it needs session and
        // serverAppService set.
        super.afterLogout();
        connected = false;
        session.unloadSession();
        session.stop();
        serverAppService.logout();
    }

}
