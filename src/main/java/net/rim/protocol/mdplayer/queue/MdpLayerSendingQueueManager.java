package net.rim.protocol.mdplayer.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.protocol.mdplayer.packet.MdpLayerDatagram;
import net.rim.protocol.mdplayer.packet.MdpLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/*
 *
 * Keeps a queue of datagrams per destination and writes their packets
 * to the lower layer output stream.
 *
 */

public class MdpLayerSendingQueueManager
{
  /**
   * Static, so every manager counts into whichever handle was registered last.
   */
  private static int                          loadTestHandler;

  /**
   * Maps a destination key to its pending datagrams, oldest first. When send(key) finds a key's
   * list empty, it removes the key.
   */
  private HashMap                             queues = new HashMap();

  private ServiceToServiceFilterOutputStream  outs;
  private PaneLogAttribute                    paneLogAttribute;


  /**
   * getFromQueue()
   *
   * Description:      Remove the first datagram from the queue stored under a specific key.
   *
   * Parameters:       The key for the queue list.
   *
   * Returns:          The datagram removed from the head of the queue
   *
   * Thrown:           None.
   *
   */
  private MdpLayerDatagram getFromQueue(String key)
  {
    // Precondition: a non-empty list exists under key. Callers check getQueueSize first, because a
    // missing list fails here.
    ArrayList list = (ArrayList)this.queues.get(key);
    return (MdpLayerDatagram)list.remove(0);
  }


  /**
   * getQueueSize()
   *
   * Description:      Return the size of a queue based on a specific key from the queue table.
   *
   * Parameters:       The key for the queue list.
   *
   * Returns:          The size of the queue, or 0 if the queue isn't present
   *
   * Thrown:           None.
   *
   */
  private int getQueueSize(String key)
  {
    ArrayList list = (ArrayList)this.queues.get(key);
    if (list != null)
      return list.size();
    else
      return 0;
  }


  public void initialize(ServiceToServiceFilterOutputStream outs)
  {
    this.outs = outs;
    if(MdpLayerSharedData.isLoggingOn())
    {
      paneLogAttribute = new PaneLogAttribute();
    }
    if(MdpLayerSharedData.isLoadTesting())
    {
      loadTestHandler = LoadTestResults.register("MDP");
    }
  }


  /**
   * Writes all packets of the oldest queued datagram for key. If nothing is queued, the key is
   * removed, so the next datagram for it is written at once.
   */
  public synchronized void send(String key) throws IOException
  {
    // if a datagram is queued, write out its packets; otherwise drop the empty queue
    if (this.getQueueSize(key) > 0)
    {
      ArrayList packets = this.getFromQueue(key).packets();
      if(packets != null)
      {
        for(Iterator i = packets.iterator(); i.hasNext();)
        {
          MdpLayerPacket packet = (MdpLayerPacket)i.next();
          if(MdpLayerSharedData.isLoggingOn())
          {
            paneLogAttribute.append(MdpLayerLogConstants.Attribute_EVENT,
                                    MdpLayerLogConstants.Value_Sending);
            packet.appendLogAttributes(paneLogAttribute);
            MdpLayerLogger.log(paneLogAttribute);
            // Reset so the next packet's log entry does not carry this packet's attributes.
            paneLogAttribute.reset();
          }
          outs.writePacket(packet);
        }
      }
    }
    else
    {
      this.queues.remove(key);
    }
  }


  /**
   * The first datagram for a new key is written immediately. Later ones wait until send(key) runs
   * again, unless load testing, which writes each as it arrives.
   */
  public synchronized void send(String key, MdpLayerDatagram  datagram) throws IOException
  {
    ArrayList list = (ArrayList)(this.queues.get(key));
    if (list != null)
    {
      list.add(datagram);
      if(MdpLayerSharedData.isLoadTesting())
      {
        this.send(key);
      }
    }
    else
    {
      list = new ArrayList();
      list.add(datagram);
      this.queues.put(key, list);
      this.send(key);
    }
    if(MdpLayerSharedData.isLoadTesting())
    {
      LoadTestResults.inc(loadTestHandler);
    }
  }
}
