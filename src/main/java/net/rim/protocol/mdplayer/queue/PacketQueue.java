/*
 * Keeps one FIFO list of datagrams per destination string and writes each datagram's packets to
 * one lower-layer output stream, releasing at most one datagram per send call. The first datagram
 * for a destination with no list goes out at once. Later ones wait in the list until send is
 * called again for that destination, except in load-test mode, where every enqueue also sends.
 * initialize must run before any enqueue or send, since both rely on the stream it stores.
 */
package net.rim.protocol.mdplayer.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PacketQueue {
    /**
     * Maps destination text to an ArrayList of queued Datagram objects; a list emptied by send
     * stays here until a later send finds it empty and removes the key.
     */
    private HashMap _queues;
    private ServiceToServiceFilterOutputStream _outputStream;
    private PaneLogAttribute _logAttribute;
    private static int logHandle;

    public PacketQueue() {
        _queues = new HashMap();
    }

    /**
     * The caller must have checked that the list exists and is non-empty, as send does through
     * queueSize; otherwise the lookup or the remove fails.
     */
    private Datagram pollPacket(final String destination) {
        return (Datagram) ((ArrayList) _queues.get(destination)).remove(0);
    }

    private int queueSize(final String destination) {
        final ArrayList packets = (ArrayList) _queues.get(destination);
        if (packets != null) {
            return packets.size();
        }

        return 0;
    }

    public void initialize(final ServiceToServiceFilterOutputStream outputStream) {
        _outputStream = outputStream;
        if (MdpState.isLogging()) {
            _logAttribute = new PaneLogAttribute();
        }

        if (MdpState.isLoadTest()) {
            logHandle = LoadTestResults.register("MDP");
        }
    }

    public synchronized void send(final String destination) throws IOException {
        if (queueSize(destination) > 0) {
            final ArrayList packets = pollPacket(destination).getPacketList();
            if (packets != null) {
                for (Packet p : (ArrayList<Packet>) packets) {
                    if (MdpState.isLogging()) {
                        _logAttribute.appendPair(LogKeys.eventKey, LogKeys.packetSentKey);
                        p.appendLogAttributes(_logAttribute);
                        ProtocolLog.logAttribute(_logAttribute);
                        _logAttribute.reset();
                    }

                    _outputStream.writePacket(p);
                }
            }
        } else {
            _queues.remove(destination);
        }
    }

    public synchronized void enqueue(final String destination, final Datagram packet) throws IOException {
        final ArrayList messages = (ArrayList) _queues.get(destination);
        if (messages != null) {
            messages.add(packet);
            if (MdpState.isLoadTest()) {
                send(destination);
            }
        } else {
            final ArrayList newList = new ArrayList();
            newList.add(packet);
            _queues.put(destination, newList);
            send(destination);
        }

        if (MdpState.isLoadTest()) {
            LoadTestResults.inc(logHandle);
        }
    }

}
