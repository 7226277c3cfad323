/*
 * Writes packets and delivery notifications to higher-layer services, each reached through a
 * ServicePipes entry of the constructor's table. For every key it keeps two things under that same
 * key: the packet output stream and the output end of the entry's DatagramStatus virtual pipe.
 * Both send methods fall back to the SRPH entry when the recipient has none.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class OutputToHigherLayers implements ProtocolConstants2
{
  protected Hashtable packetStreams;

  protected Hashtable notificationPipes;

  protected Properties notificationProperties;
  
  public OutputToHigherLayers(Hashtable pipes, Properties notificationProperties)
  {
    packetStreams = new Hashtable();
    notificationPipes = new Hashtable();
    this.notificationProperties = notificationProperties;
    Enumeration keys = pipes.keys();
    Object key;
    ServicePipes thesePipes;
    ServiceToServiceFilterOutputStream packetStream;
    while (keys.hasMoreElements())
    {
      key = keys.nextElement();
      thesePipes = (ServicePipes) pipes.get(key);
      packetStream = thesePipes.getServiceToServiceFilterOutputStream();
      packetStreams.put(key, packetStream);
      // The notification pipe comes from the DatagramStatus virtual pipe of the same ServicePipes,
      // so a service gets its packets and its notifications through the same entry.
      notificationPipes.put(key, thesePipes.getVirtualPipeEnd("DatagramStatus")
                                           .getServiceToServicePipedOutputStream());
    }
  }
  
  public void sendPacket(String lowerLayerId, HigherLayerPacket lowerLayerPacket)
  {
    try
    {
      ServiceToServiceFilterOutputStream notificationStream =
            (ServiceToServiceFilterOutputStream) packetStreams.get(lowerLayerId);

      // An unknown lower layer id falls back to the SRPH stream. If that is also absent, the
      // packet is dropped without error but still logged below.
      if (notificationStream == null)
      {
        notificationStream =
            (ServiceToServiceFilterOutputStream) packetStreams.get("SRPH");
      }

      if (notificationStream != null)
      {
        notificationStream.writePacket(lowerLayerPacket);
      }
    }
    catch (Throwable t)
    {
      GmeLogger.logException("OutputToHigherLayers", "sendPacket", t);
    }

    GmeLogger.logSentUp(lowerLayerPacket.getTrailer(),
        lowerLayerPacket.getHeader(), lowerLayerPacket.getChecksum(),
        lowerLayerPacket.getSequence(), lowerLayerPacket.getExtension(),
        lowerLayerPacket.isCompressed(), lowerLayerPacket.getPayload().length);
  }

  /**
   * Synchronized so that the Integer id and then the Byte code of one notification are written as
   * an unbroken pair.
   */
  public synchronized void sendNotification(byte notificationCode, byte[] recipient,
                               int messageId)
  {
    try
    {
      // The recipient bytes become the lookup key using the platform default charset.
      String key = new String(recipient);

      ServiceToServicePipedOutputStream pipedOutputStream = (ServiceToServicePipedOutputStream) notificationPipes.get(key);

      if (pipedOutputStream == null)
      {
        pipedOutputStream = (ServiceToServicePipedOutputStream) notificationPipes.get("SRPH");
      }
      if (pipedOutputStream != null)
      {
        pipedOutputStream.writeObject(new Integer(messageId));
        pipedOutputStream.writeObject(new Byte(notificationCode));
      }

      // Unlike OutputToEp2p, this logs without first checking GmeLogger.isEnabled(). It uses the
      // GME.NOTIFICATION.<code> property name when one is defined.
      key = notificationProperties.getProperty("GME.NOTIFICATION.".concat(Byte.toString(notificationCode)));

      if (key != null)
      {
        GmeLogger.logNamedNotification(key, messageId, recipient);
      }
      else
      {
        GmeLogger.logNotification(notificationCode, messageId, recipient);
      }

    }
    catch (Throwable t)
    {
      GmeLogger.logException("OutputToHigherLayers", "sendNotification", t);
    }
  }
}
