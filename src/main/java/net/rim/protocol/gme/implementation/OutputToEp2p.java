/*
 * Output end toward EP2P, built on two piped output streams. One carries higher-layer packets, and
 * the other carries delivery notifications as an Integer message id followed by a Byte code. The
 * constructor creates and names both pipes, and the getters expose them.
 */
package net.rim.protocol.gme.implementation;

import java.util.Properties;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServiceToServicePipedOutputStream;

public class OutputToEp2p implements ProtocolConstants2
{
  protected Properties notificationProperties;
  
  protected ServiceToServicePipedOutputStream gmeToEp2pPipe;

  protected ServiceToServicePipedOutputStream datagramStatusPipe;

  public OutputToEp2p(Properties notificationProperties)
  {
    this.notificationProperties = notificationProperties;
    gmeToEp2pPipe = new ServiceToServicePipedOutputStream();
    gmeToEp2pPipe.setName("PipeEnd [L:GME H:EP2P]out");
    datagramStatusPipe = new ServiceToServicePipedOutputStream();
    datagramStatusPipe.setName("PipeEnd EP2P:DatagramStatusout");
  }

  public ServiceToServicePipedOutputStream getGmeToEp2pPipe()
  {
    return gmeToEp2pPipe;
  }

  public ServiceToServicePipedOutputStream getDatagramStatusPipe()
  {
    return datagramStatusPipe;
  }
  
  public void sendNotification(byte notificationCode, byte[] recipient,
                               int messageId)
  {
    try
    {
      // Locking on this keeps the id and code of one notification adjacent in the pipe when
      // several threads report at once.
      synchronized (this)
      {
        if (datagramStatusPipe != null)
        {
          datagramStatusPipe.writeObject(new Integer(messageId));
          datagramStatusPipe.writeObject(new Byte(notificationCode));
        }
      }

      if (GmeLogger.isEnabled())
      {
        // A property named GME.NOTIFICATION. plus the code, such as GME.NOTIFICATION.3 for code 3,
        // gives the log a readable name. Without one, the raw code is logged.
        String key = notificationProperties.getProperty("GME.NOTIFICATION.".concat(Byte.toString(notificationCode)));

        if (key != null)
        {
          GmeLogger.logNamedNotification(key, messageId, recipient);
        }
        else
        {
          GmeLogger.logNotification(notificationCode, messageId, recipient);
        }
      }
    }
    catch (Throwable t)
    {
      GmeLogger.logException("OutputToEp2p", "sendNotification", t);
    }
  }
  
  public void sendPacket(String lowerLayerId, HigherLayerPacket lowerLayerPacket)
  {
    try
    {
      // Only ack-required packets are written; others are only logged.
      if (lowerLayerPacket.isAckRequired() && gmeToEp2pPipe != null)
      { 
        gmeToEp2pPipe.writeObject(lowerLayerPacket);
      }
    }
    catch (Throwable t)
    {
      GmeLogger.logException("OutputToEp2p", "sendPacket", t);
    }

    // This log call sits outside the try, so a packet is reported as sent up even when the write
    // failed or was skipped.
    GmeLogger.logSentUp(lowerLayerPacket.getTrailer(),
        lowerLayerPacket.getHeader(), lowerLayerPacket.getChecksum(),
        lowerLayerPacket.getSequence(), lowerLayerPacket.getExtension(),
        lowerLayerPacket.isCompressed(), lowerLayerPacket.getPayload().length);
  }  
}
