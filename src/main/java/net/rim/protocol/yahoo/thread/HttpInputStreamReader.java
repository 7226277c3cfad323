/*
 * Background thread that repeatedly walks every device-initiated connection in the shared table
 * until the layer stops. It waits on the table while it is empty, so code that adds entries must
 * notify on it. For each connection, a read that returns true leads to disconnect, and every
 * connection gets a timeout check. Each pass then sleeps 20 ms. Keys are enumerated outside the
 * table's lock, so entries can disappear during a pass.
 */
package net.rim.protocol.yahoo.thread;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.im.connection.DeviceInitiatedConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.shared.service.log.LogService;

public class HttpInputStreamReader extends Thread
{
    public HttpInputStreamReader()
    {
        super();
    }

    public HttpInputStreamReader(String name)
    {
        super(name);
    }

    /**
     * The group argument is ignored, so the thread is built in the current group.
     */
    public HttpInputStreamReader(ThreadGroup group) throws Exception
    {
        super();
    }

    public HttpInputStreamReader(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void run()
    {
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Started);
        Hashtable httpConnections = YahooSharedData.getHttpConnections();
        Enumeration e = null;
        while (!YahooSharedData.isLayerStopping())
        {
            try
            {
                try
                {
                    synchronized (httpConnections)
                    {
                        while (httpConnections.size() == 0)
                        {
                            httpConnections.wait();
                        }
                    }
                }
                catch (InterruptedException ie)
                {
                }
                e = httpConnections.keys();
                // If the walk throws ConcurrentModificationException, the rest of the pass is
                // skipped and the next pass starts a fresh enumeration.
                try
                {
                    while (e.hasMoreElements())
                    {
                        DeviceInitiatedConnection deviceConnection = (DeviceInitiatedConnection) 
                                httpConnections.get((String) e.nextElement());
                        // A key removed after enumeration began yields null here and is skipped.
                        if (deviceConnection == null)
                        {
                            continue;
                        }
                        // true means everything was read, so the connection is closed. timeout is
                        // still called on it afterwards.
                        if (deviceConnection.read())
                        //We can read everything in the device connection
                        {
                            deviceConnection.disconnect();
                        }
                        deviceConnection.timeout();
                    }
                }
                catch (ConcurrentModificationException t)
                {
                }
                try
                {
                    sleep(20);
                }
                catch (InterruptedException ie)
                {
                    this.interrupt();
                }
            }
            catch (Throwable t)
            {
                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
        }
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Stopped);
    }
}
