/*
 * Carries datagrams from the higher layer down to the lower layer. Call initialize(layerId) before
 * start(): it finds the higher-layer pipes by id and takes the lower-layer pipes from the first
 * key that the shared lower-layer table enumerates. run() builds a sending queue manager on the
 * lower output stream and publishes it through MdpLayerSharedData, so the datagram GC thread can
 * send the next queued datagram when one times out. It then reads datagram chains from the higher
 * input stream until the layer is stopping, registering each datagram in the shared sent table
 * before handing it to the queue manager.
 */
package net.rim.protocol.mdplayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.protocol.mdplayer.packet.MdpLayerDatagram;
import net.rim.protocol.mdplayer.queue.MdpLayerSendingQueueManager;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.formatting.FormatByteArray;

public class MdpLayerHigherLayerListeningThread extends Thread
{
  private String                              layerId;
  private ServicePipes                        higherServicePipes;
  private ServicePipes                        lowerServicePipes;

  private MdpLayerSendingQueueManager    mdpLayerSendingQueueManager;


  public MdpLayerHigherLayerListeningThread()
  {
    super();
  }

  public MdpLayerHigherLayerListeningThread(String name)
  {
    super(name);
  }

  public MdpLayerHigherLayerListeningThread(Runnable target)
  {
    super(target);
  }

  public MdpLayerHigherLayerListeningThread(Runnable target, String name)
  {
    super(target, name);
  }

  public MdpLayerHigherLayerListeningThread(ThreadGroup group, String name)
  {
    super(group, name);
  }

  public MdpLayerHigherLayerListeningThread(ThreadGroup group, Runnable target)
  {
    super(group, target);
  }

  public MdpLayerHigherLayerListeningThread(ThreadGroup group, Runnable target, String name)
  {
    super(group, target, name);
  }

  public ServicePipes getHigherServicePipes()
  {
    return higherServicePipes;
  }

  public String getLayerId()
  {
    return layerId;
  }

  public ServicePipes getLowerServicePipes()
  {
    return lowerServicePipes;
  }

  public void initialize(String layerId)
  {
    setLayerId(layerId);
    setHigherServicePipes( (ServicePipes)MdpLayerSharedData.getHigherLayersServicePipesList().get(getLayerId()));
    Enumeration keys = MdpLayerSharedData.getLowerLayersServicePipesList().keys();
    // Only one lower layer is used, even if the table holds several.
    if (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      setLowerServicePipes( (ServicePipes)MdpLayerSharedData.getLowerLayersServicePipesList().get(key));
    }
  }

  public void run()
  {
    MdpLayerLogger.logThreadStatus(getName(), MdpLayerLogConstants.Value_Started);


    ServiceToServiceFilterInputStream servicetoServiceFilterInputStream = this.getHigherServicePipes().getServicetoServiceFilterInputStream();
    mdpLayerSendingQueueManager = new MdpLayerSendingQueueManager();
    mdpLayerSendingQueueManager.initialize(this.getLowerServicePipes().getServiceToServiceFilterOutputStream());
    MdpLayerSharedData.setMdpLayerSendingQueueManager(mdpLayerSendingQueueManager);

    StringBuffer tmpBuffer = new StringBuffer();
    String datagramHashKey; //format = destinationAddress + ":" + referenceId

    Hashtable sentDatagramTable = MdpLayerSharedData.getSentDatagramTable();

    while(!MdpLayerSharedData.isLayerStopping())
    {
      try
      {
        // One readPacket call can return several datagrams linked through getNextDatagram. The
        // loop walks that chain until it reaches null, so every datagram in the chain is
        // registered and sent.
        for( MdpLayerDatagram datagram = (MdpLayerDatagram)servicetoServiceFilterInputStream.readPacket();
            datagram != null;
            datagram = datagram.getNextDatagram())
        {
          String key;
          key = (FormatByteArray.toDotedString(datagram.getDestinationAddress())).toString();
          // The buffer is reused for each datagram and cleared right after the key is built. For
          // example, destination string D with reference id 7 gives D:7, while key alone selects
          // the send queue for that destination.
          tmpBuffer.append(key).append(':').append(datagram.getReferenceId());
          datagramHashKey = tmpBuffer.toString();
          tmpBuffer.setLength(0);

          // The datagram is stored before send so the GC thread is already counting down its
          // timeout. The queue manager writes it at once only when no queue for that destination
          // existed or load testing is on; otherwise it waits behind earlier datagrams.
          sentDatagramTable.put(datagramHashKey, datagram);

          mdpLayerSendingQueueManager.send(key, datagram);
        }
      }
      catch(InterruptedIOException ioException)
      {
        // Restores the interrupt flag; the loop still continues until the shared stop flag is set.
        interrupt();
      }
      catch(Throwable t)
      {
        // Any other failure is logged and reading resumes, so one bad datagram does not end the
        // thread.
        MdpLayerLogger.logStackTraceOfThrowable(t);
      }
    }//while

    MdpLayerLogger.logThreadStatus(getName(), MdpLayerLogConstants.Value_Stopped);
  }

  public void setHigherServicePipes(ServicePipes aServicePipes)
  {
    higherServicePipes = aServicePipes;
  }

  public void setLayerId(String aString)
  {
    layerId = aString;
  }

  public void setLowerServicePipes(ServicePipes aServicePipes)
  {
    lowerServicePipes = aServicePipes;
  }
}
