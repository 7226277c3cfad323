/*
 * Background thread that serves the shared connections round-robin until the layer stops. It takes
 * connection ids from the front of the shared key list and waits on that list while it is empty,
 * so code that adds ids must notify on it. A connection whose read returns false keeps its id,
 * which is appended back to the end of the list on the next pass so the other connections get a
 * turn first; one that read everything is dropped from the list. Each served connection also gets
 * a ping when enabled and a timeout check, and every pass ends with a 20 ms pause.
 */
package net.rim.protocol.yahoo.thread;

import java.util.Hashtable;
import java.util.List;

import net.rim.protocol.yahoo.YahooConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.shared.service.log.LogService;

public class ConnectionsInputStreamReader extends Thread
{
    public ConnectionsInputStreamReader()
    {
        super();
    }

    public ConnectionsInputStreamReader(String name)
    {
        super(name);
    }

    /**
     * The group argument is not passed on, so the thread is built in the current group with a
     * default name.
     */
    public ConnectionsInputStreamReader(ThreadGroup group) throws Exception
    {
        super();
    }

    public ConnectionsInputStreamReader(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Started);
        YahooConnection yahooConnection = null;
        Hashtable connections = YahooSharedData.getConnections();
        List connectionsKeys = YahooSharedData.getConnectionKeys();
        String connectionID = null;
        while (!YahooSharedData.isLayerStopping())
        {
            try
            {
                try
                {
                    // One lock covers re-adding the previous id and taking the next one, so both
                    // happen as a single step for other users of the list.
                    synchronized (connectionsKeys)
                    {
                        // Put back a connection that still has data to read
                        if (connectionID != null)
                        {
                            connectionsKeys.add(connectionID);
                        }
                        connectionID = null;
                        while (connectionsKeys.size() == 0)
                        {
                            // wait releases the lock, and the size is re-checked after every
                            // wakeup.
                            connectionsKeys.wait();
                        }
                        connectionID = (String) connectionsKeys.remove(0);
                    }
                }
                catch (InterruptedException ie)
                {
                }
                if (connectionID != null)
                {
                    yahooConnection = (YahooConnection) connections.get(connectionID);
                    // An id whose connection is no longer in the map is discarded and not put
                    // back.
                    if (yahooConnection == null)
                    {
                        connectionID = null;
                        continue;
                    }
                    // false means data remains, so connectionID is kept and re-added at the start
                    // of the next pass.
                    if (!yahooConnection.read()) // We cannot read everything.
                    {
                    } //do nothing
                    else
                    {
                        connectionID = null;
                    }
                    if (YahooSharedData.pingEnable)
                    {
                        yahooConnection.ping();
                    }
                    yahooConnection.timeout();
                }
                try
                {
                    sleep(20);
                }
                catch (InterruptedException ie)
                {
                    // Sets again the interrupt flag that sleep cleared when it threw.
                    this.interrupt();
                }
            }
            catch (Throwable t)
            {
                // Any other failure is logged and the loop continues, so one bad connection does
                // not stop the thread.
                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
        }
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Stopped);
    }
}
