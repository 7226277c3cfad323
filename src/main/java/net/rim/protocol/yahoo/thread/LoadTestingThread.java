/*
 * Load generator that pushes one prepared packet through the layer for a run of generated device
 * ids, then writes it on each connection that results. run builds the packet from the factory,
 * pauses three seconds, and then creates up to ACTIVE_REQUESTS clients by setting each id on the
 * packet and calling sendDown. A second loop writes the packet's bytes on every connection found
 * for the recorded ids, pausing six seconds at every twentieth. running starts false and the outer
 * loop tests it, so setRunning(true) must be called before start; setRunning(false) stops the run.
 * A failed sendDown or any uncaught error also ends it.
 */
package net.rim.protocol.yahoo.thread;

import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.yahoo.YahooConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.YahooPacketFactory;
import net.rim.shared.service.log.LogService;

/* Only for load testing purposes
 */

public class LoadTestingThread extends Thread
{
    private YahooPacket packet;
    private Vector ids;
    /**
     * Written through setRunning and read by both loops of run.
     */
    boolean running;
    

    public LoadTestingThread()
    {
        super();
    }

    public LoadTestingThread(Runnable target)
    {
        super(target);
    }

    public LoadTestingThread(Runnable target, String name)
    {
        super(target, name);
    }

    public LoadTestingThread(String name)
    {
        super(name);
    }

    /**
     * The group argument is ignored, so the thread is built in the current group.
     */
    public LoadTestingThread(ThreadGroup group) throws Exception
    {
        super();
    }

    public LoadTestingThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public LoadTestingThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public LoadTestingThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public void setRunning(boolean b)
    {
        running = b;
    }

    public void run()
    {
        try
        {
            // Set to 0 after the first pass, so clients are created only once. Later passes only
            // write again to the known connections.
            int generateClients = 1;
            packet = YahooPacketFactory.create(8197);
            ids = new Vector();
            String id;
            String messageBody = "Hellooooooooo again";
            byte[] data = messageBody.getBytes();
            packet.setData(data);
            YahooConnection conn = null;
            
            YahooLogger.log(LogService.LEVEL_DEBUG, "Generating " + YahooSharedData.ACTIVE_REQUESTS + " connections");
            try
            {
                // Three-second pause before generation; an interrupt only cuts it short.
                Thread.sleep(3000);
            } catch (InterruptedException ie)
            {}
            
            int generated = 0;
            int random =  0;
            while (running)
            {
                // Generate a device ID, etc
                if (packet == null)
                {
                    continue;
                }
                for (int i = 0; i < YahooSharedData.ACTIVE_REQUESTS && generateClients != 0 && running; i++)
                {
                    // Ids run up from 210000; for example, i = 3 gives "210003". The same packet
                    // object is reused, with its device id overwritten each time.
                    id = new Integer(210000 + i).toString();
                    ids.addElement(id);
                    YahooLogger.log(LogService.LEVEL_TRACE, "Creating a client for device: " + id);
                        // Set device ID
                        packet.setDeviceIdentificationString(id);
                        // Send down, wait for confirmation, if we have one...
                    try
                    {
                        // A sendDown failure logs the count so far and clears running, which ends
                        // both loops after this step.
                        packet.sendDown();
                    }
                    catch (Throwable t)
                    {
                        YahooLogger.log(LogService.LEVEL_DEBUG, "Total number of succesfull active connections: " + ids.size());
                        YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
                        running = false;
                    }
                    int previousIndex = -1;
                    if (i > 0)
                    {
                        previousIndex = i - 1;
                        // elementAt(i) is the id added in this step, so the write goes to the
                        // connection just created, if it is already in the map.
                        String connectionID = (String) ids.elementAt(i);
                        conn = (YahooConnection)YahooSharedData.getConnections().get(connectionID);
                        if (conn != null)
                        {
                            try
                            {
                                conn.write(packet.toByteArray());
                            }
                            catch (IOException e)
                            {
                                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
                            }
                        }
                    }
                    // Clients 0, 20, 40 and so on are each followed by a 20 ms pause.
                    if (i % 20 == 0)
                    {
                        Thread.sleep(20);
                    }
                }
            	// Counts every generated id, because each one is added to ids before its sendDown.
            	int nIDs = ids.size();
                YahooLogger.log(LogService.LEVEL_DEBUG, "All succesfull active connections: " + nIDs);
                generateClients = 0;
                for (int i = 0; i < nIDs; i++)
                {
                    String sID = (String)ids.elementAt(i);
                    conn = (YahooConnection)YahooSharedData.getConnections().get(sID);
                    if (conn != null)
                    {
                        YahooLogger.log(LogService.LEVEL_DEBUG, "Writing on: " + sID);
                        try
                        {
                            conn.write(packet.toByteArray());
                        }
                        catch (IOException e)
                        {
                            YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
                        }
                    }
                    // Sleeps 6 s at i = 0, 20, 40 and so on, so 100 ids take at least 30 s per
                    // pass.
                    if (i % 20 == 0)
                    {
                        Thread.sleep(6000);
                    }
                }
            }
            YahooLogger.log(LogService.LEVEL_DEBUG, "running = false");
            YahooLogger.log(LogService.LEVEL_DEBUG, "All succesfull active connections: " + ids.size());
        } 
        catch (Throwable t)
        {
            YahooLogger.log(LogService.LEVEL_DEBUG, "Total number of succesfull active connections: " + ids.size());
            YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            running = false;
        } 
    }

    public boolean isRunning()
    {
        return running;
    }

}
