/*
 * Load-test driver that opens many simulated client sessions and then keeps writing one fixed
 * packet to them. run builds the packet once and sends it down once for each generated device ID,
 * recording each ID in clientIds. On every later pass of its loop, it looks each ID up in
 * YahooSharedData's connection table and writes the packet to any connection it finds. The loop
 * ends when running is cleared, whether by setRunning, by a failed send, or by the throwable
 * caught at the end of run.
 */
package net.rim.protocol.yahoo.thread;

import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.PacketFactory;
import net.rim.protocol.yahoo.ClientConnection;

import torbeto.mirrim.database.Log;

public class LoadTestingThread extends Thread
{
    /**
     * Checked by run before each pass and each client creation; it starts false, so run exits
     * after its first pause unless setRunning(true) is called by then.
     */
    boolean running;
    
    private YahooPacket packet;
    
    /**
     * Device IDs of the clients created so far, in creation order, so position i holds the ID made
     * at index i.
     */
    private Vector clientIds;
    
    public LoadTestingThread()
    {
    }

    public LoadTestingThread(Runnable target)
    {
        super(target);
    }

    public LoadTestingThread(Runnable target, String n)
    {
        super(target, n);
    }

    public LoadTestingThread(String n)
    {
        super(n);
    }

    public LoadTestingThread(ThreadGroup tg) throws Exception
    {
    }

    public LoadTestingThread(ThreadGroup tg, Runnable target)
    {
        super(tg, target);
    }

    public LoadTestingThread(ThreadGroup tg, Runnable target, String n)
    {
        super(tg, target, n);
    }

    public LoadTestingThread(ThreadGroup tg, String n)
    {
        super(tg, n); 
        running = false;
    }
    
    /**
     * @param running The running to set.
     */
    public void setRunning(boolean running)
    {
        this.running = running;
    }
    
    /**
     * @return running
     */
    public boolean isRunning()
    {
        return running;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // non-zero while the clients still have to be created
        int forceClose = 1;
        
        int index;
        
        try
        {
            packet = PacketFactory.createPacket(8197);
            clientIds = new Vector();
            byte[] data = "Hellooooooooo again".getBytes();
            packet.setData(data);

        	Log.logMessage(4, "Generating " + YahooSharedData.ACTIVE_REQUESTS + " connections");
        	
        	try
            {
        	    // running is first read after this pause; YahooProtocolThread calls
        	    // setRunning(true) just after start(), so the flag has to be set within these 3000
        	    // ms or run ends without creating clients.
        	    Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                // ignored
            }
        	
        	while(running)
            {
                if(packet!=null)
                {
                    index = 0;
                    // Creation happens only on the first pass, because forceClose starts at 1 and
                    // is set to 0 after it; later passes only write to existing clients.
                    while(index<YahooSharedData.ACTIVE_REQUESTS && forceClose!=0 && running)
                    {
                        // IDs count up from 210000, so index 0 gives "210000" and index 7 gives
                        // "210007".
                        String deviceId = (new Integer(210000+index)).toString();
                        clientIds.addElement(deviceId);
                        Log.logMessage(5, "Creating a client for device: " + deviceId);
                        packet.setDeviceIdentificationString(deviceId);
                        
                        try
                        {
                            packet.sendDown();
                        }
                        catch (Throwable e)
                        {
                        	Log.logMessage(4, "Total number of succesfull active connections: " + clientIds.size());
                            Log.logException(1, e);
                            // Clearing the flag stops this loop after the current step and also
                            // ends the outer loop.
                            running = false;
                        }
                        // Looks up the ID just added at this index and writes the packet straight
                        // to its connection; index 0 is skipped.
                        if(index>0)
                        {
                            String id = (String)clientIds.elementAt(index);
                            ClientConnection client = (ClientConnection)YahooSharedData.getConnections().get(id);
                            if(client!=null)
                            {
                                try
                                {
                                    client.write(packet.toByteArray());
                                }
                                catch (IOException e)
                                {
                                    Log.logException(4, e);
                                }
                            }
                        }
                        // Pauses 20 ms at indexes 0, 20, 40 and so on, which paces creation in
                        // batches of 20.
                        if(index%20==0)
                        {
                            Thread.sleep(20);
                        }
                        index++;
                    }
                    
                    int active = clientIds.size();
                    Log.logMessage(4, "All succesfull active connections: " + active);
                    
                    forceClose = 0;
                    for(int i=0; i<active; i++)
                    {
                        String id = (String)clientIds.elementAt(i);
                        ClientConnection client = (ClientConnection)YahooSharedData.getConnections().get(id);
                        if(client!=null)
                        {
                        	Log.logMessage(4, "Writing on: " + id);
                            try
                            {
                                client.write(packet.toByteArray());
                            }
                            catch (IOException e)
                            {
                                Log.logException(4, e);
                            }
                        }
                        
                        // Sleeps 6 s after clients 0, 20, 40 and so on, so a pass over 100 clients
                        // takes at least 30 s.
                        if(i%20==0)
                        {
                            Thread.sleep(6000);
                        }
                    }
                }
            }
        	Log.logMessage(4, "running = false");
        	Log.logMessage(4, "All succesfull active connections: " + clientIds.size());
        }
        catch (Throwable e)
        {
        	// Any throwable, including an InterruptedException from one of the sleeps, ends the
        	// thread here after logging how many clients were created.
        	Log.logMessage(4, "Total number of succesfull active connections: " + clientIds.size());
            Log.logException(1, e);
            running = false;
        }
    }
}
