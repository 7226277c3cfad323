/*
 * Builds the shared PacketSender and QueueManager, registers them in YahooSharedData, and then
 * constructs every worker thread. run() only starts those threads. The registry and sender are
 * registered before any worker starts, because DatagramStatusThread and QueueExpiryThread fetch
 * the registry, and QueueExpiryThread the sender, when they run. The load tester is created and
 * registered only when debug mode is on.
 */
package net.rim.ippp.yahoo.threads;

import java.util.ArrayList;

import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.gateway.core.services.yahoo.queue.QueueManager;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;

/**
 * Top level service thread that manages all other thread resources.
 */
public class YahooServiceThread extends Thread {

    private ArrayList readers;   
    /**
     * The registry that DatagramStatusThread acknowledges into and QueueExpiryThread expires from.
     */
    private QueueManager statusTracker;
    private HttpStreamReaderThread httpReader;
    private PacketReceiverThread receiver;
    private DatagramStatusThread statusListener;
    private QueueExpiryThread queueManager;
    private PacketSender sender;
    private LoadTestThread loadTester;
        
    /**
     * Constructor.
     * 
     * @param group - Thread group
     * @param name - Thread name
     */
    public YahooServiceThread(ThreadGroup group, String name) throws Exception {
        super(group, name);

        try {
            sender = new PacketSender();
            YahooSharedData.setLookup(sender);
            
            statusTracker = new QueueManager();
            YahooSharedData.setRegistry(statusTracker);
            
            createReaders(group);         
            
            receiver = new PacketReceiverThread(group, "YahooListenForClientsPackets");            
            statusListener = new DatagramStatusThread(group, "YahooListenOnDatagramStatus");
            httpReader = new HttpStreamReaderThread(group, "YahooHttpInputStreamReader");
            queueManager = new QueueExpiryThread(group, "YahooQueuesManager");
            
            if(YahooSharedData.isDebugEnabled()) {
                loadTester = new LoadTestThread(group, "YahooLoadTestingThread");
                YahooSharedData.setStorage(loadTester);
            }                                 
        } catch (Throwable err) {
            // Any constructor failure is rethrown with only its text.
            throw new Exception(err.toString());
        }
    }
     
    private void createReaders(ThreadGroup group) throws Exception {
        // One reader thread per thousand, at least one
        int threads = YahooSharedData.pollIntervalMs / 1000;
        // For example, 2500 gives 2 readers, and 999 gives 0, which is raised to 1.
        if (threads == 0) {
            threads = 1;
        }

        readers = new ArrayList(threads);
        for (int i = 0; i < threads; i++) {
            // Readers are named with the suffixes 0 to n-1.
            ConnectionReaderThread t = new ConnectionReaderThread(group, "YahooConnectionsInputStreamesReader" + i);
            readers.add(t);
        }
    }

    @Override
    public void run() {
        try {
            // Start reader pool threads
            for (int i = 0; i < readers.size(); i++) {
                ((Thread) readers.get(i)).start();
            }
            // The reader pool starts first, then the other workers. No thread waits for another
            // one to start.
            receiver.start();          
            statusListener.start();            
            httpReader.start();            
            queueManager.start();
            
            if(loadTester != null) {
                loadTester.start();
                // Set after start(). LoadTestThread first sleeps 3 s, which gives this call time
                // to land before its loop checks the flag.
                loadTester.setRunning(true);
            }
        } catch (Throwable err) {
            // A failure to start one thread skips the starts after it, while the threads already
            // started keep running.
            LogHelper.logException(1, err);
        }
    }
}
