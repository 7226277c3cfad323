/*
 * Models a control packet with status code 2 and no body. When executed, it reports back which
 * packets of a datagram have been received. It finds the datagram in the shared received-datagram
 * table by source address and reference id. It then sets one bit per stored packet's sequence
 * number in a new receipt-confirmation packet and writes that packet out. If no datagram is found,
 * the confirmation goes out with every bit clear.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlStatusRequestPacket extends MdpLayerControlPacket
{
  {
    setStatusCode((byte)2);
  }

  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlStatusRequest");
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,getReferenceId());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,isMoreData());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,getSequenceNumber());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,isImmediateAckRequired());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_STATUS,getStatusCode());
  }

  public void execute(MdpLayerEnvironment mdpLayerEnvironment)
  {
    try
    {
      if(mdpLayerEnvironment instanceof MdpLayerReceivedPacketEnvironment)
      {
        MdpLayerReceivedPacketEnvironment mdpLayerReceivedPacketEnvironment=(MdpLayerReceivedPacketEnvironment)mdpLayerEnvironment;
        // The acknowledgment, when required, is written before the receipt confirmation, so the
        // two go out in that order.
        if(isImmediateAckRequired())
        {
          MdpLayerControlPacketAcknowledgmentPacket mdpLayerControlPacketAcknowledgmentPacket=new MdpLayerControlPacketAcknowledgmentPacket();
          mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(getReferenceId());
          mdpLayerControlPacketAcknowledgmentPacket.setSourceAddress(getDestinationAddress());
          mdpLayerControlPacketAcknowledgmentPacket.setDestinationAddress(getSourceAddress());
          mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(mdpLayerControlPacketAcknowledgmentPacket);
        }

        final String packetSourceAddress=FormatByteArray.toDotedString(getSourceAddress()).toString();
        final String fullKey=packetSourceAddress+":"+getReferenceId();
        // Uses the received table, not the sent table, with the same key form: dotted source
        // address, a colon and the reference id.
        MdpLayerDatagram datagram=(MdpLayerDatagram)MdpLayerSharedData.getReceivedDatagramTable().get(fullKey);

        // Carries the request's reference id, so the confirmation names the same datagram.
        MdpLayerControlReceiptConfirmationPacket mdpLayerControlPacketAcknowledgmentPacket=new MdpLayerControlReceiptConfirmationPacket();
        mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(getReferenceId());
        // A missing datagram yields an empty iterator, so the confirmation still goes out with no
        // bits set.
        Iterator i=datagram==null?Collections.EMPTY_LIST.iterator():datagram.packets().iterator();
        while(i.hasNext())
        {
          MdpLayerDataPacket mdpLayerDataPacket=(MdpLayerDataPacket)i.next();
          // Stored sequence numbers 0, 1 and 3 set bits 0, 1 and 3 of byte 0, giving 0x0B.
          mdpLayerControlPacketAcknowledgmentPacket.markPacketAsReceived(mdpLayerDataPacket.getSequenceNumber());
        }
        mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(mdpLayerControlPacketAcknowledgmentPacket);
      }
      else
      {
        MdpLayerLogger.log(MdpLayerLogger.getResource("EV_WRONG_ENV"));
      }
    }
    catch(Throwable t)
    {
      MdpLayerLogger.logStackTraceOfThrowable(t);
    }
  }

  public int getPacketSize()
  {
    return 0;
  }

  /**
   * Nothing follows the header for this packet type, matching writeToStream.
   */
  public void readFromStream(InputStream inputStream) throws IOException
  {
  }

  public void writeToStream(OutputStream outputStream) throws IOException
  {
    super.writeToStream(outputStream);
  }
}
