/*
 * Debug-only load generator. In one pass it gives a single reused packet the session keys
 * "210000", "210001" and so on, pollIntervalMs of them, and calls recordStatistics for each. After
 * each key it transmits the packet on the connection of the key before it. It then keeps looping
 * over all generated keys, writing to each one found in the shared connections map. The running
 * flag gates every loop: YahooServiceThread sets it to true just after start(), setRunning(false)
 * ends it, and a failure in recordStatistics clears it.
 */
package net.rim.ippp.yahoo.threads;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.a.b.g.yahoo.YahooConnection2;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.packet.PacketDispatcher;

/**
 *
 *  Represents a load test. Lets generate N number of unique connection strings 
 *  and let's see how many of them will be sucessfull.
 */
public class LoadTestThread extends Thread {

    private BasePacket packet;
    /**
     * Session-key strings in creation order, so index i holds the id 210000 + i.
     */
    private Vector clients;
    /**
     * Checked by the outer loop and the generating loop, and cleared here when an error occurs.
     */
    public boolean running;

    public LoadTestThread() {
        super();
    }

    public LoadTestThread(Runnable r) {
        super(r);
    }

    public LoadTestThread(Runnable r, String s) {
        super(r, s);
    }

    public LoadTestThread(String s) {
        super(s);
    }

    public LoadTestThread(ThreadGroup g) throws Exception {
    }

    public LoadTestThread(ThreadGroup g, Runnable r) {
        super(g, r);
    }

    public LoadTestThread(ThreadGroup g, Runnable r, String s) {
        super(g, r, s);
    }

    public LoadTestThread(ThreadGroup g, String s) {
        super(g, s);
    }

    public void setRunning(boolean value) {
        running = value;
    }

    @Override
    public void run() {
        try {
            // One packet and one payload are built once. Only the session key changes between
            // clients.
            packet = PacketDispatcher.createPacket(8198);
            clients = new Vector();
            byte[] tmp = "Hellooooooooo again".getBytes();
            packet.setPayload(tmp);
            LogHelper.logAtLevel(4, "Generating " + YahooSharedData.pollIntervalMs + " connections");

            try {
                // Leaves time for the setRunning(true) that YahooServiceThread calls after
                // start(). Without it the while check could still see false and end the test at
                // once.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
                      
            int i = 0;
            int cnt = 0;
            // Cleared after the first generating pass, so later passes of the outer loop only
            // repeat the write phase.
            boolean flag = true;
            
            while (running) {
                if (packet != null) {
                    for (i = 0; i < YahooSharedData.pollIntervalMs && flag && running; i++) {
                        // For example, i = 0 gives "210000" and i = 7 gives "210007".
                        String id = new Integer(210000 + i).toString();
                        clients.addElement(id);
                        LogHelper.logAtLevel(100, "Creating a client for device: " + id);

                        packet.setSessionKey(id);

                        try {
                            packet.recordStatistics();
                        } catch (Throwable e) {
                            // The count includes the id that just failed, because it was added
                            // before the call. The remaining steps of this iteration still run
                            // before the loop sees running == false.
                            LogHelper.logAtLevel(4, "Total number of succesfull active connections: " + clients.size());
                            LogHelper.logException(1, e);
                            running = false;
                        }

                        // The write goes to the connection of id i - 1, looked up in the shared
                        // map. Ids with no connection there are skipped.
                        if (i > 0) {
                            int last = i - 1;
                            String previous = (String) clients.elementAt(last);
                            YahooConnection2 conn = (YahooConnection2) YahooSharedData.getConnections().get(previous);

                            if (conn != null) {
                                try {
                                    conn.transmit(packet.toBytes());
                                } catch (IOException e) {
                                    LogHelper.logException(4, e);
                                }
                            }
                        }

                        // Pauses 20 ms at i = 0, 20, 40 and so on, to spread the creation load.
                        if (i % 20 == 0) {
                            sleep(20);
                        }
                    }

                    // At this point we want to check all previous connections and let writing on them:
                    int sz = clients.size();
                    LogHelper.logAtLevel(4, "All succesfull active connections: " + sz);
                    flag = false;

                    // With 100 ids, j = 0, 20, 40, 60 and 80 each add a 6 s sleep, so one write
                    // pass takes at least 30 s. The pass repeats while running stays true.
                    for (int j = 0; j < sz; j++) {
                        String id = (String) clients.elementAt(j);
                        YahooConnection2 conn = (YahooConnection2) YahooSharedData.getConnections().get(id);

                        if (conn != null) {
                            LogHelper.logAtLevel(4, "Writing on: " + id);

                            try {
                                conn.transmit(packet.toBytes());
                            } catch (IOException e) {
                                LogHelper.logException(4, e);
                            }
                        }

                        if (j % 20 == 0) {
                            sleep(6000);
                        }
                    }
                }
            }

            LogHelper.logAtLevel(4, "running = false");
            LogHelper.logAtLevel(4, "All succesfull active connections: " + clients.size());
        } catch (Throwable err) {
            LogHelper.logAtLevel(4, "Total number of succesfull active connections: " + clients.size());
            LogHelper.logException(1, err);
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
