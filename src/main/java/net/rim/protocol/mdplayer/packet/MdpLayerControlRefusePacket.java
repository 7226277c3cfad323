/*
 * Models a control packet with status code 1 and no body. When executed in a received-packet
 * environment, it optionally acknowledges and then removes the matching datagram from the shared
 * sent-datagram table. After removal, a later resend request for the same source and reference id
 * finds nothing to resend.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlRefusePacket extends MdpLayerControlPacket
{
  {
	setStatusCode((byte)1);
  }
  
  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlRefusePacket");
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,getReferenceId());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,isMoreData());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,getSequenceNumber());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,isImmediateAckRequired());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_STATUS,getStatusCode());
  }

  public void execute(MdpLayerEnvironment mdpLayerEnvironment)
  {
    if(mdpLayerEnvironment instanceof MdpLayerReceivedPacketEnvironment)
    {
      MdpLayerReceivedPacketEnvironment mdpLayerReceivedPacketEnvironment=(MdpLayerReceivedPacketEnvironment)mdpLayerEnvironment;
      try
      {
        // The acknowledgment is written before the table is touched. If that write throws, the
        // catch below skips the removal.
        if(isImmediateAckRequired())
        {
          MdpLayerControlPacketAcknowledgmentPacket mdpLayerControlPacketAcknowledgmentPacket=new MdpLayerControlPacketAcknowledgmentPacket();
          mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(getReferenceId());
          mdpLayerControlPacketAcknowledgmentPacket.setSourceAddress(getDestinationAddress());
          mdpLayerControlPacketAcknowledgmentPacket.setDestinationAddress(getSourceAddress());
          mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(mdpLayerControlPacketAcknowledgmentPacket);
        }
        // Key is the dotted source address, a colon and the reference id, so no two addresses and
        // ids run together. The resend handler builds its sent-table key the same way.
        String packetSourceAddress=FormatByteArray.toDotedString(getSourceAddress()).toString();
        // The reference id is a signed byte, so it appears in the key as signed decimal; the byte
        // 0x85 shows as -123.
        String fullKey=packetSourceAddress+":"+getReferenceId();
        Hashtable sentDatagramTable=MdpLayerSharedData.getSentDatagramTable();
        // A refuse for an unknown key is not an error here: it only produces a log line with the
        // reference id and sequence number.
        if(sentDatagramTable.containsKey(fullKey))
        {
          sentDatagramTable.remove(fullKey);
        }
        else
        {
          StringBuffer sb=new StringBuffer();
          sb.append("Trying to refuse none existing datagram: ").append(getReferenceId()).append(':').append(getSequenceNumber()).append(']');
          MdpLayerLogger.log(sb.toString());
        }
      }
      catch(Throwable t)
      {
        MdpLayerLogger.logStackTraceOfThrowable(t);
      }
    }
    else
    {
      // Any other environment type is logged and the packet is otherwise ignored.
      MdpLayerLogger.log(MdpLayerLogger.getResource("EV_WRONG_ENV"));
    }
  }

  public int getPacketSize()
  {
    return 0;
  }

  public void readFromStream(InputStream inputStream) throws IOException
  {
  }

  /**
   * No body bytes follow the superclass output, matching readFromStream, which reads nothing.
   */
  public void writeToStream(OutputStream outputStream) throws IOException
  {
    super.writeToStream(outputStream);
  }
}
