package net.rim.protocol.mdplayer.thread;

import java.util.Hashtable;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.protocol.mdplayer.packet.MdpLayerDatagram;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/*
 *  This class is a garbage collector Thread
 *  The objective of this Thread is to periodically count down the
 *  timeouts of the sent and received datagrams and to drop
 *  those whose timeout has expired
*/

public class MdpLayerDatagramGC extends Thread
{
  private long      timeout;
  private Hashtable sentDatagramsTable;
  private Hashtable receivedDatagramsTable;
  private PaneLogAttribute paneLogAttribute;

  public MdpLayerDatagramGC(ThreadGroup threadGroup,String name)
  {
    super(threadGroup,name);
    if(MdpLayerSharedData.isLoggingOn())
    {
      paneLogAttribute = new PaneLogAttribute();
    }
  }

  public void run()
  {
    MdpLayerLogger.logThreadStatus(getName(), MdpLayerLogConstants.Value_Started);

    sentDatagramsTable = MdpLayerSharedData.getSentDatagramTable();
    receivedDatagramsTable = MdpLayerSharedData.getReceivedDatagramTable();

    // Each pass subtracts this from every timeout and then sleeps the same amount, so timeouts
    // count down in milliseconds. For example, 2500 becomes 1500, then 500, and is dropped on the
    // third pass.
    long timeReducedBy = 1000;

    Object datagramKey;
    MdpLayerDatagram storedDatagram;

    while(!MdpLayerSharedData.isLayerStopping())
    {
      try
      {
        //manage sentTable
        if (sentDatagramsTable.size() > 0)
        {
          synchronized(sentDatagramsTable)
          {
            // Removal goes through the iterator, because removing from the table directly inside
            // this loop would break the iteration.
            for(Iterator i = sentDatagramsTable.keySet().iterator();i.hasNext();)
            {
              datagramKey = i.next();
              storedDatagram = (MdpLayerDatagram)sentDatagramsTable.get(datagramKey);
            
              // Acknowledged datagrams are skipped and never counted down or dropped here.
              if ((storedDatagram != null) && (!storedDatagram.isAcknowlaged()))
              {
                //count down the timeout of a datagram not yet acknowledged by the other side
                long remaining = storedDatagram.getTimeOut() - timeReducedBy;
                if(remaining <= 0)
                {
                  //log this (drop packet)
                  if(MdpLayerSharedData.isLoggingOn())
                  {
                    paneLogAttribute.append(MdpLayerLogConstants.Attribute_EVENT,
                                            MdpLayerLogConstants.Value_Dropped);
                    storedDatagram.appendLogAttributes(paneLogAttribute);
                    MdpLayerLogger.log(paneLogAttribute);
                    paneLogAttribute.reset();
                  }
                  //remove this datagram
                  i.remove();
                
                  //send next datagram in the queue
                  String key;
                  // This is the same dotted-string key the sending queue uses, so the next
                  // datagram queued for this destination is written. The sent table's lock is
                  // still held while it is written.
                  key = (FormatByteArray.toDotedString(storedDatagram.getDestinationAddress())).toString();
                  MdpLayerSharedData.getMdpLayerSendingQueueManager().send(key);
                }
                else
                {
                  storedDatagram.setTimeOut(remaining);
                }
              }
            } //for
          }//synchronized block
        }
      
        //manage receivedTable
        if (receivedDatagramsTable.size() > 0)
        {
          synchronized(receivedDatagramsTable)
          {
            for(Iterator i = receivedDatagramsTable.keySet().iterator();i.hasNext();)
            {
              datagramKey = i.next();
              storedDatagram = (MdpLayerDatagram)receivedDatagramsTable.get(datagramKey);
            
              // Collected datagrams stay in the table and are not counted down.
              if ((storedDatagram != null) && (!storedDatagram.isCollected()))
              {
                //count down the timeout of a received datagram not yet collected
                long remaining = storedDatagram.getTimeOut() - timeReducedBy;
                if(remaining <= 0)
                {
                  //remove this datagram
                  i.remove();
                  //log this (drop packet)
                  if(MdpLayerSharedData.isLoggingOn())
                  {
                    paneLogAttribute.append(MdpLayerLogConstants.Attribute_EVENT,
                                            MdpLayerLogConstants.Value_Dropped);
                    storedDatagram.appendLogAttributes(paneLogAttribute);
                    MdpLayerLogger.log(paneLogAttribute);
                    paneLogAttribute.reset();
                  }
                }
                else
                {
                  storedDatagram.setTimeOut(remaining);
                }
              }//end of if(storedDatagram != null)
            }// end of for loop
          }//synchronized block
        }
        // Sleeping at the end makes the first pass run as soon as the thread starts.
        Thread.sleep(timeReducedBy);
      }
      catch(InterruptedException runException)
      {
        // Restores the interrupt flag. The loop still runs until the layer reports it is stopping.
        interrupt();
      }
      catch(Throwable t)
      {
        // Any other failure is logged and the loop continues, so one bad entry does not stop the
        // countdown.
        MdpLayerLogger.logStackTraceOfThrowable(t);
      }
    }

    receivedDatagramsTable = null;
    sentDatagramsTable = null;

    MdpLayerLogger.logThreadStatus(getName(), MdpLayerLogConstants.Value_Stopped);
  }//end of run
}
