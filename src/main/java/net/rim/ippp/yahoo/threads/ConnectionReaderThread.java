/*
 * Spreads reading across a pool of these threads that share one queue of connection keys. Each
 * pass takes a key from the head of the queue, reads that connection's packets, runs keep-alive
 * and timeout checks, then sleeps 20 ms. A key whose read did not finish goes back on the tail of
 * the queue on the next pass, so connections with pending input take turns across the pool. A key
 * whose connection is gone, or whose read finished, is dropped. The connections map and the key
 * queue come from YahooSharedData and are shared by every reader.
 */
package net.rim.ippp.yahoo.threads;

import java.util.Hashtable;
import java.util.List;

import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.a.b.g.yahoo.YahooConnection2;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;

/**
 * Thread that reads incoming packets from ALL client connections. 
 */
public class ConnectionReaderThread extends Thread {

    public ConnectionReaderThread() {
        super();
    }

    public ConnectionReaderThread(String name) {
        super(name);
    }

    public ConnectionReaderThread(ThreadGroup group) throws Exception {
    }

    public ConnectionReaderThread(ThreadGroup group, String name) {
        super(group, name);
    }

    @Override
    public void run() {
        LogHelper.logTagged(4, getName(), LogKeys.threadStartedKey);
        
        String key = null;
        // The key list is also the lock for the queue, so every add and remove on it must happen
        // while holding its monitor.
        Hashtable connections = YahooSharedData.getConnections();
        List keys = YahooSharedData.getConnectionKeys();
 
        // Run till all service is at all_offline
        while(!YahooSharedData.isOnline()) {
            try {           
                try {
                    // A key removed here stays out of the list until this thread adds it back, so
                    // no other reader can pick the same key meanwhile.
                    synchronized(keys) {           
                        // Return previously used key to queue
                        if(key != null) {
                            keys.add(key);
                        }                
                        key = null;
                        
                        // Block if queue is empty
                        while(keys.size() == 0) {
                            // wait() releases the lock until another thread calls notify on this
                            // list, so whoever adds keys must notify after adding, or the readers
                            // stay blocked.
                            keys.wait();
                        }
           
                        // Pick one key from queue
                        key = (String) keys.remove(0);
                    }
                } catch (InterruptedException err) {
                }
                                                
                // key is still null here if the wait was interrupted before a key was taken.
                if(key != null) {
                    YahooConnection2 conn = (YahooConnection2) connections.get(key);    
                    // The key is dropped for good, and continue skips the 20 ms sleep, so the next
                    // key is taken at once.
                    if(conn == null) {
                        key = null;
                        continue;
                    }
                    // Read packets to end of buffer or end of stream
                    boolean finished = conn.readPackets();
                    if(YahooSharedData.enableTrace) {
                        conn.sendKeepAlive();
                    }
                    if(!YahooSharedData.isActive()) {
                        conn.checkTimeout();
                    }
                    
                    // When reading is not finished, key keeps its value and is appended to the
                    // queue at the start of the next pass.
                    if(finished) {   
                        key = null;                    
                    }
                }     
            
                try {
                    // Pause between passes so that an idle pool does not spin on the CPU.
                    Thread.sleep(20);
                } catch (InterruptedException err) {
                    interrupt();
                }
            } catch(Throwable err) {
                // Any error is logged and the loop goes on, and a key still held is requeued on
                // the next pass.
                LogHelper.logException(1, err);
            }
        }
        LogHelper.logTagged(4, getName(), LogKeys.threadStoppedKey);
    }
}
