/*
 * Services every HTTP ConnectionHandler in the shared map in repeated passes with a 20 ms pause
 * between them. On each pass a handler that reports ready is flushed first, and then every handler
 * gets process() to read its input. While the map is empty the thread waits on the map's monitor,
 * so code that adds a handler has to notify that monitor.
 */
package net.rim.ippp.yahoo.threads;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.gateway.core.services.http.connection.ConnectionHandler;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;

/**
 * Wrapper thread for reading from http connections.
 */
public class HttpStreamReaderThread extends Thread {

    public HttpStreamReaderThread() {
        super();
    }

    public HttpStreamReaderThread(String name) {
        super(name);
    }

    public HttpStreamReaderThread(ThreadGroup group) throws Exception {
    }

    public HttpStreamReaderThread(ThreadGroup group, String name) {
        super(group, name);
    }

    @Override
    public void run() {
        LogHelper.logTagged(4, getName(), LogKeys.threadStartedKey);

        ConnectionHandler handler;
        Hashtable connections = YahooSharedData.getHttpConnections();

        while (!YahooSharedData.isOnline()) {
            try {
                try {
                    synchronized (connections) {
                        // wait() releases the map's lock and returns only after a notify on the
                        // map, or after an interrupt, which is ignored here.
                        while (connections.size() == 0) {
                            connections.wait();
                        }
                    }
                } catch (InterruptedException err) {
                }
                
                // The enumeration is taken outside the lock, so a handler removed after keys() is
                // seen as null from get() and is skipped.
                Enumeration enumer = connections.keys();
                try {
                    while (enumer.hasMoreElements()) {
                        String key = (String) enumer.nextElement();
                        handler = (ConnectionHandler) connections.get(key);
                        
                        if (handler == null) {
                            continue;
                        }
                        
                        // Flushing comes before process(), so outbound packets already queued are
                        // written before new input is read.
                        if (handler.isReady()) {
                            // First write any pending packets
                            handler.flush();
                        }
                        
                        // Read any outstanding packets
                        handler.process();
                    }
                } catch (ConcurrentModificationException err) {
                }
                
                try {
                    // Pause between full passes over the map.
                    Thread.sleep(20);
                } catch (InterruptedException err) {
                    interrupt();
                }
            } catch (Throwable err) {
                // An exception from one handler ends the rest of that pass, and the next pass
                // starts the enumeration over.
                LogHelper.logException(1, err);
            }
        }
        LogHelper.logTagged(4, getName(), LogKeys.threadStoppedKey);
    }
}
