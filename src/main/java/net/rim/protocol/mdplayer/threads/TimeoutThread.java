/*
 * Ages the datagrams held in the shared routing and session tables once per pass and drops those
 * whose time runs out. Each pass subtracts a fixed 1000 from every live datagram's timeout,
 * removes entries that reach zero or below, then sleeps 1000 ms. The decrement is therefore tied
 * to the pass count rather than to measured time. A drop from the routing table also calls send on
 * the shared datagram handler for that destination, letting the next queued datagram go out; a
 * drop from the session table only removes the entry. The thread runs until the layer's stopping
 * flag is set.
 */
package net.rim.protocol.mdplayer.threads;

import java.util.Hashtable;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class TimeoutThread extends Thread {

    private long _timeout;
    private Hashtable _routingTable;
    private Hashtable _sessionTable;
    private PaneLogAttribute _logAttribute;

    public TimeoutThread(final ThreadGroup group, final String name) {
        super(group, name);
        if (MdpState.isLogging()) {
            _logAttribute = new PaneLogAttribute();
        }
    }

    @Override
    public void run() {
        ProtocolLog.logThreadStatus(getName(), LogKeys.threadStartedKey);
        final long burstTimeout = 1000;
        Object key = null;
        Datagram datagram = null;
        _routingTable = MdpState.getRoutingTable();
        _sessionTable = MdpState.getSessionTable();

        long timeout = 0;
        Iterator iterator;

        while (!MdpState.isLayerStopping()) {
            try {
                // The unlocked size check skips taking the lock when the table is empty; entries
                // added just after it are seen on the next pass.
                if (_routingTable.size() > 0) {
                    // Holding the Hashtable's own monitor keeps its other synchronized methods,
                    // such as put from the listening thread, out while the key iterator walks it.
                    synchronized (_routingTable) {
                        iterator = _routingTable.keySet().iterator();
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            datagram = (Datagram) _routingTable.get(key);
                            // Expired entries are skipped here but not removed.
                            if ((datagram == null) || (datagram.isExpired())) {
                                continue;
                            } else {
                                timeout = datagram.getTimeOut() - burstTimeout;
                                // Example: a datagram with timeout 2500 becomes 1500, then 500,
                                // and on the third pass -500, at which point it is dropped.
                                if (timeout <= 0) {

                                    if (MdpState.isLogging()) {
                                        _logAttribute.appendPair(LogKeys.eventKey, LogKeys.droppedKey);
                                        datagram.appendLogAttributes(_logAttribute);
                                        ProtocolLog.logAttribute(_logAttribute);
                                        _logAttribute.reset();
                                    }

                                    // Removing through the iterator allows deletion during the
                                    // walk without a ConcurrentModificationException.
                                    iterator.remove();

                                    final String destination = HexFormatter.format(datagram.getDestinationAddress()).toString();
                                    // Runs while still holding the routing table lock; if send
                                    // throws, the rest of this pass and its sleep are skipped, and
                                    // the next pass starts at once after logging.
                                    MdpState.getDatagramHandler().send(destination);

                                    datagram = null;
                                    continue;
                                } else {
                                    // The reduced value is written back so the next pass subtracts
                                    // from it.
                                    datagram.setTimeOut(timeout);
                                    datagram = null;
                                }
                            }
                            timeout = 0;
                        }
                    }
                    datagram = null;
                    iterator = null;
                    key = null;
                }

                if (_sessionTable.size() > 0) {
                    // Keys and datagrams both come from the session table, traversed under its
                    // own lock.
                    synchronized (_sessionTable) {
                        iterator = _sessionTable.keySet().iterator();
                        while (iterator.hasNext()) {
                            key = iterator.next();
                            datagram = (Datagram) _sessionTable.get(key);
                            if ((datagram == null) || (datagram.isComplete())) {
                                continue;
                            } else {
                                timeout = datagram.getTimeOut() - burstTimeout;
                                if (timeout <= 0) {
                                    // A session drop frees only the table entry; no queue is told
                                    // to send.
                                    iterator.remove();

                                    if (MdpState.isLogging()) {
                                        _logAttribute.appendPair(LogKeys.eventKey, LogKeys.droppedKey);
                                        datagram.appendLogAttributes(_logAttribute);
                                        ProtocolLog.logAttribute(_logAttribute);
                                        _logAttribute.reset();
                                    }
                                    datagram = null;
                                    continue;
                                } else {
                                    datagram.setTimeOut(timeout);
                                    datagram = null;
                                }
                            }
                            timeout = 0;
                        }
                    }
                    iterator = null;
                    key = null;
                }

                sleep(burstTimeout);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag only when stopping, so an interrupt while running
                // does not make every later sleep throw at once. The loop ends on the stopping flag.
                if (MdpState.isLayerStopping()) {
                    interrupt();
                }
            } catch (final Throwable e) {
                ProtocolLog.logStackTraceOfThrowable(e);
            }

        }

        iterator = null;
        key = null;
        datagram = null;
        _sessionTable = null;
        _routingTable = null;

        ProtocolLog.logThreadStatus(getName(), LogKeys.threadStoppedKey);
    }

}
