/*
 * Thread that turns delivery-status notifications into acks for the sending queue manager. Each
 * notification arrives on a pipe as two objects read in order: an Integer packet id, then a Byte
 * status code. Codes 1 to 8 release the packet's window slot through SendingQueueManager.ack,
 * which lets that device's next packets go. Any other code is only logged. The loop survives
 * errors and stops only when the layer is stopping.
 */
package net.rim.protocol.yahoo.thread;

import java.io.InterruptedIOException;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.queue.SendingQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class ListenOnDatagramStatus extends Thread
{
    private PipeEnd aPipeEnd;
    /**
     * Indexed by status minus one, so code 1 gives DELIVERED and code 8 gives FAILED. log is
     * called only for codes 1 to 8.
     */
    private String[] statusNames = {"DELIVERED", "REFUSED", "CANCELLED",
                                    "EXPIRED", "ILLEGAL", "UNREGISTRED",
                                    "UNUSED", "FAILED", "SUBMMITED"};
    private PaneLogAttribute paneLogAttribute = null;

    public ListenOnDatagramStatus()
    {
        super();
        initialize();
    }

    public ListenOnDatagramStatus(ThreadGroup group, String name)
    {
        super(group, name);
        initialize();
    }

    private void initialize(){
        aPipeEnd = YahooSharedData.getYahooProtocol().getOutputPipeEnd("GME", "DatagramStatus");
        if (YahooSharedData.isLoggingOn())
        {
            // Created only if logging is on at construction; log uses this attribute.
            paneLogAttribute = new PaneLogAttribute();
        }

    }

    private void log(int packetID, int packetStatus)
    {
    	paneLogAttribute.append(YahooLogConstants.Attribute_EVENT, YahooLogConstants.Value_Notification);
        paneLogAttribute.append(YahooLogConstants.Attribute_TAG, packetID);
        paneLogAttribute.append(YahooLogConstants.Attribute_STATUS, statusNames[packetStatus - 1]);
 
        YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        paneLogAttribute.reset();
     }

    public void run()
    {
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Started);
        ServiceToServicePipedInputStream serviceToServicePipedInputStream = aPipeEnd.getServiceToServicePipedInputStream();
        SendingQueueManager sendingQueueManager = YahooSharedData.getSendingQueueManager();
        Object packetID = null;
        Object packetStatus = null;
        while (!YahooSharedData.isLayerStopping())
        {
            try
            {
                // The id and status are read back to back. They must arrive as a pair in this
                // order, or the casts below fail.
                packetID = serviceToServicePipedInputStream.readObject();
                packetStatus = serviceToServicePipedInputStream.readObject();
                // A non-Integer id or non-Byte status throws ClassCastException, which the catch
                // logs together with the raw objects.
                int ipid = ((Integer) packetID).intValue();
                byte status = ((Byte) packetStatus).byteValue();
                switch (status)
                {
                    //if delivered, refused, cancelled, expired, illegal, unregistered,
                    //unused or failed, remove packet from sending queue (outpending packets).
                    case 1: //delivered
                    case 2: //refused
                    case 3: //cancelled
                    case 4: //expired
                    case 5: //illegal
                    case 6: //unregistered
                    case 7: //unused
                    case 8: //failed
					{
                        // Success and failure codes alike free the slot; no packet is resent here.
                        sendingQueueManager.ack(ipid);
                        if (YahooSharedData.isLoggingOn())
                        {
                            log(ipid, status);
                        }
                        break;
                    }
                    // A code such as 0 or 9 is logged as invalid and no ack is made, so that
                    // packet stays pending.
                    default:
                        YahooLogger.log(YahooLogger.getResource("INVALID_PACKET_STATUS") + " " + ipid + " " + status);
                }
            }
            catch(Throwable t)
            {
               // An interrupted read sets the interrupt flag again and skips straight to the next
               // loop test.
               if (t instanceof InterruptedIOException)
               {
                   this.interrupt();
                   continue;
               }
               // packetID and packetStatus still hold the last objects read, which identify the
               // notification that failed.
               YahooLogger.log("Exception processing packet: " + packetID + " status: " + packetStatus);
               YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
        }
        YahooLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), YahooLogConstants.Value_Stopped);
    }

}
