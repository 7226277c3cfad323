/*
 * Keeps one shared server-application connection to a Sametime server and hands out per-user
 * session callbacks once that connection is logged in. serviceLogin builds an STSession with the
 * components in SERVICES and takes its STBase API as the ServerAppService. It registers this
 * object as login listener, logs in with host and port from RimPublicProperties, then waits on its
 * own monitor. The loggedIn and loggedOut callbacks set loginStatus and call notify, which ends
 * that wait early; loggedOut also tears the session and service down so the next serviceLogin
 * rebuilds them. getInstance, getSessionCallback and the two getters trigger serviceLogin
 * themselves, so callers need not log in first.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMService;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.thread.IMPacketProcessor;

public class SametimeService extends IMService implements LoginListener {

        // Singleton instance
        private static SametimeService _instance = null;

        // Sametime service session
        private STSession serviceSession;

        // Sametime service
        private ServerAppService service;

        // Current login
        private boolean loginStatus = false;

        // Timeout
        public static int WAIT_TIMEOUT = 2000;

        // List of all used IBM SameTime API's
        //
        protected static String SERVICES[] = new String[] { "com.lotus.sametime.community.STBase",    // sessions
                "com.lotus.sametime.im.ImComp", "com.lotus.sametime.post.PostComp", "com.lotus.sametime.awareness.AwarenessComp",
                "com.lotus.sametime.announcement.AnnouncementComp", "com.lotus.sametime.lookup.LookupComp",
                "com.lotus.sametime.storage.StorageComp", "com.lotus.sametime.places.PlacesComp",
                "com.lotus.sametime.chatui.ChatUIComp", "com.lotus.sametime.buddylist.BLComp"

        };

        /**
         * Private so that instances come only from getInstance, which keeps the single shared
         * _instance.
         */
        private SametimeService() {
        }

        /**
         * This class is a singleton one and this method will ensure the only one
         * exists for ever
         *
         */
        public static synchronized SametimeService getInstance() {
                // Lazy creation under the class lock, so concurrent first calls still create only
                // one instance.
                if ( _instance == null)
                        _instance = new SametimeService();

                // Every call retries the login while loginStatus is false, so a caller may block
                // for the WAIT_TIMEOUT wait inside serviceLogin.
                if ( !_instance.isLoggedIn())
                        _instance.serviceLogin();

                return _instance;
        }

        public boolean isLoggedIn() {
                return loginStatus;
        }

        /**
         * Returns null when the service is still not logged in after retrying, so callers must
         * handle a missing callback.
         */
        public synchronized IMSessionCallback getSessionCallback(String sourceId, String sessionId, IMPacketProcessor processor) {
                // Attempt to login to the service
                //
                if ( !loginStatus) {
                        serviceLogin();

                        // Wait for the login attemps
                        try {
                                // wait releases this object's monitor, which lets loggedIn run and
                                // call notify; otherwise it returns after WAIT_TIMEOUT
                                // milliseconds (2000 by default). Added to the wait inside
                                // serviceLogin, a failed attempt can take about twice that.
                                wait(WAIT_TIMEOUT);
                        } catch (InterruptedException ie) {
                                // Arrived
                        }
                }

                if (!loginStatus) {
                        return null;
                }

                SessionLogin session;
                // Reuses the callback stored in imSessions under sessionId; a new SessionLogin is
                // built only on a miss and is returned without being stored here.
                session = (SessionLogin) imSessions.get(sessionId);
                if (session == null) {
                        session = new SessionLogin(sourceId, sessionId, processor);
                }
                return session;
        }

        public ServerAppService getAppService() {
                // serviceLogin rebuilds only when service is null or reports not logged in, so
                // this is cheap while connected; after a failed login the returned service may be
                // null.
                serviceLogin();
                return service;
        }

        public STSession getAppServiceSession() {
                // Same login check as getAppService; the returned session may be null after a
                // failed login.
                serviceLogin();
                return serviceSession;
        }

        // ************************************************
        // SAMETIME LISTENERS
        // ************************************************

        public synchronized void loggedIn(LoginEvent event) {
                // The flag is set before notify so that a thread woken from wait in serviceLogin
                // or getSessionCallback sees true when it rechecks.
                loginStatus = true;
                loginResponse = 0;
                notify();
                IMLogger.log(3, IMLogger.getResource("ST_CONNECION_LOGGED_IN"));
        }

        public synchronized void loggedOut(LoginEvent event) {
                try {
                        // Clearing the flag makes the next getInstance or getSessionCallback start
                        // a fresh login.
                        loginStatus = false;
                        notify();
                        IMLogger.log(3, IMLogger.getResource("ST_CONNECION_LOGGED_OUT")+event.getReason()+"]");

                        loginResponse = 302;
                        // Both fields are nulled after teardown so that serviceLogin sees service
                        // == null and builds new objects instead of reusing stopped ones.
                        if (serviceSession != null) {
                                serviceSession.unloadSession();
                                serviceSession.stop();
                                serviceSession = null;

                        }
                        if (service != null) {
                                service.logout();
                                service = null;
                        }
                } catch (Throwable t) {
                        // A failure during teardown is only logged; loginStatus was already
                        // cleared at the top.
                        IMLogger.log(1, IMLogger.getResource("ST_CONNECION_UNABLE_LOGIN"));
                }
        }

        /**
         * This method attempts to login to the IM server
         *
         */
        public synchronized void serviceLogin() {
                try {
                        // Rebuilds only when there is no service or the service is not logged in;
                        // a connected service makes this method return at once.
                        if (service == null || service.isLoggedIn() == false) {
                                service = null;
                                // The old session is stopped before being replaced, so its
                                // components do not stay loaded beside the new session.
                                if (serviceSession != null) {
                                        serviceSession.unloadSession();
                                        serviceSession.stop();
                                }

                                RimPublicProperties props = RimPublicProperties.getInstance();

                                // Create the session
                                //
                                serviceSession = new STSession("Sametime IMProxy " + this);
                                // Loads every component in SERVICES; the STBase entry supplies the
                                // ServerAppService fetched next.
                                serviceSession.loadComponents(SERVICES);
                                serviceSession.start();

                                // Get the service session
                                //
                                service = (ServerAppService) serviceSession.getCompApi("com.lotus.sametime.community.STBase");

                                // Set connectivity
                                //
                                service.addLoginListener(this);

                                // Port comes from improxy.port and defaults to 1516 when the
                                // property is unset.
                                int sametimePort = props.getIntProperty("improxy.port", 1516);
                                Connection connections[] = new Connection[] { new SocketConnection(sametimePort, 17000L) };
                                service.setConnectivity(connections);

                                // Login
                                //
                                String sametimeHost = props.getProperty("improxy.host");
                                // Without improxy.host no login is attempted and service is
                                // cleared so the next call retries from scratch; the wait below
                                // still runs.
                                if (sametimeHost != null) {
                                        service.loginAsServerApp(sametimeHost, (short) 24576, "IM Proxy", null);

                                } else {
                                        IMLogger.log(1, IMLogger.getResource("ST_CONNECION_UNABLE_LOGIN"));
                                        loginStatus = false;
                                        service = null;
                                }
                                // Blocks up to WAIT_TIMEOUT ms while releasing the monitor so
                                // loggedIn can notify; timeoutSessions then runs whether or not
                                // the login finished.
                                wait(WAIT_TIMEOUT); // Wait 2 seconds to login
                                timeoutSessions();
                        }
                } catch ( DuplicateObjectException doe ) {
                        // Leaving service null makes the next call redo the whole setup.
                        service = null;
                        IMLogger.log(1, IMLogger.getResource("ST_CONNECION_UNABLE_LOGIN"));
                } catch (InterruptedException ie) {
                        // Go on
                } catch (Throwable t) {
                        // Any other failure is logged and treated like a failed login.
                        service = null;
                        IMLogger.log(1, IMLogger.getResource("ST_CONNECION_UNABLE_LOGIN"));
                }
        }

        protected void logout() {
                // The base class logout runs first, then the Sametime session and service are shut
                // down. Unlike loggedOut, the fields are not nulled here, so a later serviceLogin
                // relies on service.isLoggedIn to decide whether to rebuild.
                super.logout();

                loginStatus = false;
                serviceSession.unloadSession();
                serviceSession.stop();
                service.logout();
        }

}
