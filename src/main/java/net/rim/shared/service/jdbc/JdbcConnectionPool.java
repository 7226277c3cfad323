package net.rim.shared.service.jdbc;

import java.util.List;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.core.AbstractObjectPool;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ObjectPoolException;

/**
 * Pool of JdbcSessions created by the factory that JdbcServiceImpl sets on it. It closes released
 * sessions while a shutdown through closeAllConnections is in progress.
 */
public class JdbcConnectionPool extends AbstractObjectPool {

    /* Flag to indicate whether the connection pool is in the process of
     * being shutdown.  While this is true, released connections are
     * closed after being handed back.  Set in closeAllConnections()
     */
    private boolean closing;

    private JdbcService service;

    /**
     * Constructor for JdbcConnectionPool.
     * 
     * @param poolSize maximum pool size
     * @param timeout when acquiring
     * @param service the owning JDBC service
     */
    public JdbcConnectionPool(int poolSize, long timeout, JdbcService service) {
        super("JDBCConnectionPool", poolSize, 0, timeout);
        this.service = service;
        SharedLogger.log(LogService.LEVEL_DEBUG, "JDBCConnectionPool" + "maxSize=" + poolSize + " timeout=" + timeout);
    }

    @Override
    public void release(ManagedObject mo) throws ObjectPoolException {

        // The session goes back to the pool first and is only then closed, when the pool is
        // closing.
        super.release(mo);

        // close sessions released while the pool is shutting down
        if (mo != null && closing) {
            try {
                ((JdbcSession) mo).close();
            } catch (Throwable exc) {
            }
        }
    }

    /**
     * Close all idle connections and wait until no connection is active.
     */
    public void closeAllConnections() {
        // Set before closing the idle sessions, so sessions released during the wait below are
        // closed too.
        closing = true;
        List<ManagedObject> availableSessions = null;
        synchronized (this) {
            availableSessions = getAvailable();
            for (ManagedObject obj : availableSessions) {
                try {
                    ((JdbcSession) obj).close();
                } catch (Throwable exc) {
                }
            }
        }
        // Returns only once the service's active count reaches zero, polling every second with no
        // upper bound. Interrupts are swallowed and polling continues.
        while (service.getActiveCount() != 0) {
            try {
                Thread.sleep(1000);
            } catch (Throwable ex) {
                // ignore
            }
        }
        // Cleared so sessions released after the wait stay open in the pool.
        closing = false;
    }

    public boolean isClosing() {
        return closing;
    }

    public void setClosing(boolean value) {
        closing = value;
    }
}
