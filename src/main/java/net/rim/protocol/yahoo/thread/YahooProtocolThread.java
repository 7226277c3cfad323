package net.rim.protocol.yahoo.thread;

import java.util.ArrayList;

import net.rim.protocol.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.queue.SendingQueueManager;

import torbeto.mirrim.database.Log;

/**
 * Main thread of the protocol
 */
public class YahooProtocolThread extends Thread
{
	/**
	 * Current sending queue manager
	 */
	private SendingQueueManager queueManager;

	/** Client listener thread */
	private ClientPacketListener clientListener;
	
	/** Datagram server status listener thread */
	private DatagramStatusListener datagramStatusListener;

	/** Datagram packet sender */
	private DatagramPacketSender datagramSender;

	/** HTTP input stream reader thread */
	private HttpInputStreamReader httpReader;
	
	/** Queues manager thread */
	private QueuesManager queuesManager;

    private LoadTestingThread loadTester;
    
    private ArrayList inputReaders;

	/**
	 * Create a Yahoo Thread
	 * 
	 * @param tg
	 *            Thread group
	 * @param n
	 *            Thread name
	 */
	public YahooProtocolThread( final ThreadGroup tg, final String n) throws Exception
	{
	    super(tg, n);

	    try
		{
		    /* Initialize datagram packet sender */
	        datagramSender = new DatagramPacketSender();
	        // The sender and the queue manager are registered in YahooSharedData before any of the
	        // threads below is constructed.
	        YahooSharedData.setDatagramPacketSender(datagramSender);
	        
			// Current sending queue manager
	        queueManager = new SendingQueueManager();
	        YahooSharedData.setSendingQueueManager(queueManager);

	        createInputReaders(tg);
	        
			// Client listener thread
			clientListener = new ClientPacketListener(tg,
					"ListenForClientsPackets");

			// Datagram server status listener thread
			datagramStatusListener = new DatagramStatusListener(tg,
					"ListenOnDatagramStatus");

			// HTTP input stream reader thread
			httpReader = new HttpInputStreamReader(tg,
					"HttpInputStreamReader");
			
			queuesManager = new QueuesManager(tg,
            "QueuesManager");

			// Without load testing loadTester stays null and run() skips it.
			if (YahooSharedData.isLoadTesting())
            {
			    loadTester = new LoadTestingThread(tg, "LoadTestingThread");
			    YahooSharedData.setLoadTester(loadTester);
            }
		}
		catch (Throwable e)
		{
			// Any setup failure is rethrown as a plain Exception that carries only e.toString();
			// the original exception and its stack trace are not attached.
			throw new Exception(e.toString());
		}        
	}

    private void createInputReaders(ThreadGroup tg) throws Exception
    {
        try
        {
            // For example 2500 gives 2 readers, and 999 gives 0, which is raised to 1.
            int activeRequests = YahooSharedData.ACTIVE_REQUESTS;
            // one reader per 1000 active requests, at least one
            int readers = activeRequests / 1000;
            
            if(readers==0)
            {
                readers=1;
            }
            
            inputReaders = new ArrayList(readers);
            
            for(int i=0;i<readers;i++)
            {
                final ConnectionsInputStreamReader inputReader = new ConnectionsInputStreamReader(
                        tg,
        				"ConnectionsInputStreamesReader"+i);
                
                inputReaders.add(inputReader);
            }
        }
        catch (NullPointerException e)
        {
            throw e;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw e;
        }
    }

    /**
	 * Start the thread
	 */
	public void run()
	{
		// NullPointerException and IndexOutOfBoundsException end this thread, while any other
		// Throwable is only logged. Threads already started keep running either way.
		try
		{
		    for(int i=0;i<inputReaders.size();i++)
		    {
		        ((Thread)inputReaders.get(i)).start();
		    }
		    
			// Connection listener
			clientListener.start();

			// Datagram server status listener
			datagramStatusListener.start();
			
			// HTTP input stream reader thread
			httpReader.start();
			
            queuesManager.start();

            if (loadTester != null)
            {
                // The flag is set after start(); the tester's three-second pause before its first
                // check gives this call time to land.
                loadTester.start();
                loadTester.setRunning(true);
            }
		}
		catch (NullPointerException e)
		{
			throw e;
		}
		catch (IndexOutOfBoundsException e)
		{
			throw e;
		}
		catch (Throwable t)
		{
			Log.logException(1, t);
		}
	}
}
