package net.rim.ippp.session2.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.packet.Datagram;
import net.rim.ippp.a.b.g.z.packet.Packet;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 *
 * Queues datagrams per destination and writes their packets to a single
 * output once attach has been called.
 */
public class PacketQueue {
  /**
   * Maps a destination string to an ArrayList of datagrams, oldest first.
   */
  private HashMap queues = new HashMap();

  private ServiceOutputFilter sink;

  private PaneLogAttribute logAttribute;
  /**
   * Static, so shared by every queue. The last attach made while logged in sets it.
   */
  private static int loadTestId;

  private Datagram dequeue(String destination) {
    // Callers check size first, so the list exists and is non-empty here.
    Datagram session = (Datagram) ((ArrayList) queues.get(destination)).remove(0);
    return session;
  }

  private int size(String destination) {
    int size = 0;
    ArrayList list = (ArrayList) queues.get(destination);
    if (list != null)
      size = list.size();
    return size;
  }

  /**
   * Must be called before enqueue or flush, because flush writes to the sink.
   */
  public void attach(ServiceOutputFilter destination) {
    sink = destination;

    if (SessionState.isInitialized()) {
      logAttribute = new PaneLogAttribute();
    }

    // Apply counter for load testing.
    if (SessionState.isLoggedIn()) {
      loadTestId = LoadTestResults.register("MDP");
    }
  }

  /*
   * Write the packets of the oldest datagram queued for a destination (routingPoint),
   * or drop the destination's entry when nothing is queued.
   */
  public synchronized void flush(String destination) throws IOException {
    // One call writes only the oldest datagram. An absent or empty list removes the destination's
    // entry.
    if (size(destination) > 0) {
      Datagram session = dequeue(destination);

      ArrayList outstanding = session.getOrderedPackets();
      // A datagram with no packet list is dequeued without writing anything.
      if (outstanding != null) {
        Iterator iter = outstanding.iterator();
        while (iter.hasNext()) {
          Packet packet = (Packet) iter.next();
          if (SessionState.isInitialized()) {
            if (logAttribute == null)
              logAttribute = new PaneLogAttribute();
            logAttribute.append(LogKeys.eventKey, LogKeys.sendingKey);
            packet.logAttributes(logAttribute);
            LogUtil.logAttribute(logAttribute);
            logAttribute.reset();
          }
          sink.write(packet);
        }
      }
    } else {
      queues.remove(destination);
    }
  }

  /*
   * Enqueue the datagram
   */
  public synchronized void enqueue(String destination,
                      Datagram session) throws IOException {
    ArrayList queue = (ArrayList) queues.get(destination);
    // Unless logged in, an appended datagram waits for a later flush, such as one from
    // ExpiryThread.
    if (queue != null) {
      queue.add(session);
      if (SessionState.isLoggedIn()) {
        flush(destination);
      }
    } else {
      queue = new ArrayList();
      queue.add(session);
      queues.put(destination,
                 queue);
      // Since this is the only packet, immediately flush the queue
      flush(destination);
    }

    // Counts every enqueue while logged in, using the id registered in attach.
    if (SessionState.isLoggedIn()) {
      LoadTestResults.inc(loadTestId);
    }
  }
}
