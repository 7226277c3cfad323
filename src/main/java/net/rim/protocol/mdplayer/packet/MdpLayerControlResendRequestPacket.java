/*
 * Models a control packet with status code 4 whose 16-byte bit field marks the data packets a peer
 * already holds. Executing it resends every stored packet whose bit is clear. The datagram is
 * looked up in the shared sent-datagram table, the same table the refuse handler removes entries
 * from. Each of its packets is then tested with isPacketRequiredToBeResent and written to the
 * environment's output stream if needed. The bit field is filled either from the stream or through
 * the mark methods.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlResendRequestPacket extends MdpLayerControlPacket
{
  /**
   * Sixteen bytes give 128 bits, for sequence numbers 0 to 127.
   */
  private static final int receivedPacketsBitFieldSize=16;
  private byte[] receivedPacketsBitField;
  /**
   * Added to the superclass header length by getHeaderLength to cover the bit-field bytes.
   */
  private int headerLength=16;
  
  {
	setStatusCode((byte)4);
  }

  public MdpLayerControlResendRequestPacket()
  {
    receivedPacketsBitField=new byte[receivedPacketsBitFieldSize];
  }

  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlResendRequest");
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
        
        // Any required acknowledgment goes out before the resent data packets.
        if(isImmediateAckRequired())
        {
          MdpLayerControlPacketAcknowledgmentPacket mdpLayerControlPacketAcknowledgmentPacket=new MdpLayerControlPacketAcknowledgmentPacket();
          mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(getReferenceId());
          mdpLayerControlPacketAcknowledgmentPacket.setSourceAddress(getDestinationAddress());
          mdpLayerControlPacketAcknowledgmentPacket.setDestinationAddress(getSourceAddress());
          mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(mdpLayerControlPacketAcknowledgmentPacket);
        }
        
        // Looks in the sent table using the same key form as the refuse handler: dotted source
        // address, a colon and the reference id.
        final String packetSourceAddress=FormatByteArray.toDotedString(getSourceAddress()).toString();
        final String fullKey=packetSourceAddress+":"+getReferenceId();
        MdpLayerDatagram datagram=(MdpLayerDatagram)MdpLayerSharedData.getSentDatagramTable().get(fullKey);
        // With no matching datagram, only a log message is produced and nothing is resent. A null
        // packet list is skipped silently.
        if(datagram!=null)
        {
          ArrayList packets=datagram.packets();
          if(packets!=null)
          {
            Iterator i=packets.iterator();
            while(i.hasNext())
            {
              MdpLayerDataPacket dataPacket=(MdpLayerDataPacket)i.next();
              // If byte 0 of the field is 0x05, packets 0 and 2 are skipped, and packets 1 and 3
              // to 7 are resent if present.
              if(isPacketRequiredToBeResent(dataPacket.getSequenceNumber()))
              {
                mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(dataPacket);
              }
            }
          }
        }
        else
        {
          MdpLayerLogger.log(MdpLayerLogger.getResource("EV_DATAGRAM_DOES_NOT_EXIST"));
        }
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
  
  public int getHeaderLength()
  {
    return super.getHeaderLength()+headerLength;
  }
  
  public int getPacketSize()
  {
    return 0;
  }

  /**
   * A set bit means received, so the result is the inverse of the bit. Sequence number 10 gives
   * byte 1, bit 2, mask 4, and the method returns true when that bit is 0. Negative numbers throw
   * ArrayIndexOutOfBoundsException.
   */
  public boolean isPacketRequiredToBeResent(byte sequenceNumber)
  {
    int index=(int)(sequenceNumber/8);
    int bitNumber=(sequenceNumber%8);
    int mask=maskForBitNumber(bitNumber);
    return !((receivedPacketsBitField[index]&mask)==mask);
  }

  /**
   * Takes a boxed Byte, so a null argument throws NullPointerException from intValue.
   */
  public void markPacketAsNotReceived(Byte sequenceNumber)
  {
    int index=(int)(sequenceNumber.intValue()/8);
    int bitNumber=(sequenceNumber.intValue()%8);
    receivedPacketsBitField[index]&=~maskForBitNumber(bitNumber);
  }

  public void markPacketAsReceived(Byte sequenceNumber)
  {
    int index=(int)(sequenceNumber.intValue()/8);
    int bitNumber=(sequenceNumber.intValue()%8);
    receivedPacketsBitField[index]|=maskForBitNumber(bitNumber);
  }

  private int maskForBitNumber(int bitNumber)
  {
    return (1<<bitNumber);
  }

  public void readFromStream(InputStream inputStream) throws IOException
  {
    final DataInputStream dataInputStream=new DataInputStream(inputStream);
    // Blocks until all 16 bytes arrive and throws EOFException if the stream ends sooner.
    dataInputStream.readFully(receivedPacketsBitField);
  }

  public void writeToStream(OutputStream outputStream) throws IOException
  {
    super.writeToStream(outputStream);
    // The bit field follows whatever the superclass writes.
    outputStream.write(receivedPacketsBitField);
  }
}
