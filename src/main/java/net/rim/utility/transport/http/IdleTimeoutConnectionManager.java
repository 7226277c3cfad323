/*
 * Extends the library's multithreaded pool with fixed timeouts and idle reaping. Every instance
 * registers with one static idle-connection thread started when the class loads. The optional
 * closeOnRelease flag makes released connections close instead of returning to the pool.
 */
package net.rim.utility.transport.http;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;

public class IdleTimeoutConnectionManager
    extends MultiThreadedHttpConnectionManager
{
    private static IdleConnectionTimeoutThread idleTimeoutThread;
    private boolean closeOnRelease = false;

    static {
        // One thread serves all instances and checks every 10000 ms; shutdownAll stops it for
        // every manager at once.
        idleTimeoutThread = new IdleConnectionTimeoutThread();
        idleTimeoutThread.setTimeoutInterval(10000L);
        idleTimeoutThread.setName("HttpClientIdleConnectionTimeoutThread");
        idleTimeoutThread.start();
    }

    public IdleTimeoutConnectionManager()
    {
        super();
        HttpConnectionManagerParams params = getParams();
        // Connect timeout of 10000 ms and socket read timeout of 30000 ms, set on this manager's
        // own params before registration.
        params.setConnectionTimeout(10000);
        params.setSoTimeout(30000);
        idleTimeoutThread.addConnectionManager(this);
    }

    public IdleTimeoutConnectionManager(boolean closeOnRelease)
    {
        this();
        this.closeOnRelease = closeOnRelease;
    }

    public synchronized void shutdown()
    {
        super.shutdown();
        // super.shutdown runs first, so the pool closes even if deregistering fails.
        try {
            idleTimeoutThread.removeConnectionManager(this);
        }
        catch (IllegalStateException e) {
            // the idle timeout thread has already been shut down
        }
    }

    public static void shutdownAll()
    {
        MultiThreadedHttpConnectionManager.shutdownAll();
        idleTimeoutThread.shutdown();
    }

    public void releaseConnection(HttpConnection connection)
    {
        if (closeOnRelease) {
            // The connection is closed and not passed to super.releaseConnection, so it does not
            // go back into the pool.
            connection.close();
        } else {
            super.releaseConnection(connection);
        }
    }

    public boolean isCloseOnRelease()
    {
        return closeOnRelease;
    }
}
