/*
 * Singleton IM service, under the host name "cwa", that owns the process-wide executors and the
 * MINA socket connector, and keeps one ImCwaSession per subscriber. The static block builds the
 * scheduled pool, the in-order pool and the connector with its executor filter, then sets the
 * Kerberos login configuration name and registers an https socket factory. getSessionCallback
 * replaces a subscriber's session on each login. serviceLogout with reason 312 also shuts down the
 * shared pools and HTTP connections before the base class logs out.
 */
package net.rim.ippp.im.cwa.session;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.ippp.auth.kerberos.SubjectLogin;
import net.rim.ippp.auth.ssl.DelegatingSecureSocketFactory;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.utility.threading.InOrderThreadPoolExecutor;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;

public class ImProxyService extends AbstractImService {

    /**
     * The field's null initialiser is placed above the static block, so it runs first and the
     * block's first getInstance call creates the singleton; moved below the block, it would wipe
     * out that instance.
     */
    private static ImProxyService instance = null;

    private static ScheduledExecutorService scheduler;

    private static InOrderThreadPoolExecutor inOrderExecutor;

    private static boolean loggingEnabled = false;

    private static IoConnector connector;

    private static ExecutorFilter threadPoolFilter;

    static {

        //thread pool setup
        int imCwaJobThreads = getInstance().getIntProperty("ThreadPool.NumberOfThreads", 20);

        // The pool size comes from improxy.ThreadPool.Scheduled, which falls back to
        // ThreadPool.NumberOfThreads, which falls back to 20; with neither set there are 20
        // threads.
        scheduler = Executors.newScheduledThreadPool(
                getInstance().getIntProperty("improxy.ThreadPool.Scheduled", imCwaJobThreads),
                new NamedThreadFactory("CommandJobRunner-"));

        // Uses the same fallback chain as the scheduler, but with its own property,
        // improxy.ThreadPool.InOrder.
        int numberOfThreads = getInstance().getIntProperty("improxy.ThreadPool.InOrder", imCwaJobThreads);
        inOrderExecutor = new InOrderThreadPoolExecutor(numberOfThreads, new NamedThreadFactory(
                "InOrderJobRunner-"));

        //connector setup
        int imCwaSocketTimeout = getInstance().getIntProperty("improxy.socket.timeout", 30000);
        // The timeout property is in milliseconds and MINA's connect timeout is in seconds, so it
        // is divided by 1000 with integer division: 30000 gives 30, 1500 gives 1, and any value
        // under 1000 gives 0.
        connector = new SocketConnector();
        ((IoConnectorConfig) connector.getDefaultConfig())
                .setConnectTimeout(imCwaSocketTimeout / 1000);
        threadPoolFilter = new ExecutorFilter();
        // Placed first in the connector's chain, so the per-session codec filter that
        // ProxyIoHandler appends comes after it and runs on this filter's threads.
        connector.getFilterChain().addFirst("ioThreadPool", threadPoolFilter);

        //login configuration and https protocol setup
        SubjectLogin.setLoginConfigName("HTTP_Negotiate");
        // Protocol.registerProtocol is global to commons-httpclient, so every https request in the
        // JVM then uses this socket factory on default port 443.
        Protocol.registerProtocol("https", new Protocol("https", new DelegatingSecureSocketFactory(),
                443));
    }

    private ImProxyService(String hostname) {
        super(hostname);
    }

    /**
     * Lazily builds the singleton under the class lock; since isLoggedIn returns true here, the
     * serviceLogin branch is not taken.
     */
    public static synchronized ImProxyService getInstance() {
        if (instance == null) {
            instance = new ImProxyService("cwa");
        }

        if (!instance.isLoggedIn()) {
            instance.serviceLogin();
        }
        return instance;
    }

    /**
     * On login, any session already held for the subscriber is told onAuthResult("") and then
     * replaced in the map; a ServerException from that call is logged and the replacement still
     * happens. Without login, the call returns the stored session, or null if there is none.
     */
    @Override
    public synchronized SessionCallback getSessionCallback(String clientId, String subscriberId,
            final PacketDispatchThread packetDispatcher, boolean login) {
        ImCwaSession session = null;

        if (login) {

            ImCwaSession previousSession = (ImCwaSession) sessions.get(subscriberId);

            try {
                if (previousSession != null) {
                    previousSession.onAuthResult("");
                }
            } catch (ServerException e1) {
                ProxyLog.logException(2, e1);
            }
            session = new ImCwaSession(clientId, subscriberId, packetDispatcher);
            sessions.put(subscriberId, session);
        } else {
            session = (ImCwaSession) sessions.get(subscriberId);
        }
        return session;
    }

    @Override
    public void serviceLogin() {
        // no-op
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    public static ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public static InOrderThreadPoolExecutor getInOrderExecutor() {
        return inOrderExecutor;
    }

    public static IoConnector getConnector() {
        return connector;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Override
    public synchronized void serviceLogout(int reason) {

        // Only reason 312 tears down the shared pools, the I/O filter and the HTTP connections;
        // since they are static and created once, later use in this process finds them shut down.
        if (reason == 312) {
            //shutdown thread pools
            scheduler.shutdown();
            inOrderExecutor.shutdown();

            //destroy I/O thread pool filter
            try {
                // Errors from destroy are ignored, so the HTTP connection managers are still shut
                // down.
                threadPoolFilter.destroy();
            } catch (Exception e) {
            }

            //shutdown connection manager
            MultiThreadedHttpConnectionManager.shutdownAll();
        }

        // The base logout runs for every reason, whether or not the shared resources were torn
        // down.
        super.serviceLogout(reason);
    }
}
