/*
 * Models a control packet with status code 3 that carries a 16-byte bit field, one bit per
 * sequence number, marking which data packets of a datagram have arrived. The status request
 * handler creates one, calls markPacketAsReceived for each stored packet, and writes it out.
 * readFromStream fills the field from the stream, and writeToStream appends it after the
 * superclass output. Executing it in a received-packet environment only sends an acknowledgment,
 * and only when one is required.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlReceiptConfirmationPacket extends MdpLayerControlPacket
{
  /**
   * Sixteen bytes give 128 bits, covering sequence numbers 0 to 127.
   */
  private int receivedPacketsBitFieldSize=16;
  private byte[] receivedPacketsBitField;
  /**
   * Added to the superclass header length by getHeaderLength to account for the 16 bit-field
   * bytes.
   */
  private int headerLength=16;
  
  {
	setStatusCode((byte)3);
  }

  public MdpLayerControlReceiptConfirmationPacket()
  {
    receivedPacketsBitField=new byte[receivedPacketsBitFieldSize];
  }

  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlRecepitConfirmation");
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,getReferenceId());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,isMoreData());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,getSequenceNumber());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,isImmediateAckRequired());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_STATUS,getStatusCode());
  }

  /**
   * Replies with an acknowledgment that has the same reference id and the source and destination
   * addresses swapped. Any other environment type is only logged. Every throwable is caught and
   * logged, so nothing reaches the caller.
   */
  public void execute(MdpLayerEnvironment mdpLayerEnvironment)
  {
    try
    {
      if(mdpLayerEnvironment instanceof MdpLayerReceivedPacketEnvironment)
      {
        MdpLayerReceivedPacketEnvironment mdpLayerReceivedPacketEnvironment=(MdpLayerReceivedPacketEnvironment)mdpLayerEnvironment;
        if(isImmediateAckRequired())
        {
          MdpLayerControlPacketAcknowledgmentPacket mdpLayerControlPacketAcknowledgmentPacket=new MdpLayerControlPacketAcknowledgmentPacket();
          mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(getReferenceId());
          mdpLayerControlPacketAcknowledgmentPacket.setSourceAddress(getDestinationAddress());
          mdpLayerControlPacketAcknowledgmentPacket.setDestinationAddress(getSourceAddress());
          mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(mdpLayerControlPacketAcknowledgmentPacket);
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
   * The byte index is sequenceNumber / 8 and the bit is sequenceNumber % 8. For example, 19 gives
   * byte 2, bit 3 and mask 8. A negative sequence number gives a negative index and throws
   * ArrayIndexOutOfBoundsException.
   */
  public boolean isPacketReceived(byte sequenceNumber)
  {
    int index=(int)(sequenceNumber/8);
    int bitNumber=(sequenceNumber%8);
    int mask=maskForBitNumber(bitNumber);
    return ((receivedPacketsBitField[index]&mask)==mask);
  }

  /**
   * Clears the single bit that markPacketAsReceived sets for the same sequence number and leaves
   * the other bits untouched.
   */
  public void markPacketAsNotReceived(byte sequenceNumber)
  {
    int index=(int)(sequenceNumber/8);
    int bitNumber=(sequenceNumber%8);
    receivedPacketsBitField[index]&=~maskForBitNumber(bitNumber);
  }

  public void markPacketAsReceived(byte sequenceNumber)
  {
    int index=(int)(sequenceNumber/8);
    int bitNumber=(sequenceNumber%8);
    receivedPacketsBitField[index]|=maskForBitNumber(bitNumber);
  }

  private int maskForBitNumber(int bitNumber)
  {
    return (1<<bitNumber);
  }

  public void readFromStream(InputStream inputStream) throws IOException
  {
    DataInputStream dataInputStream=new DataInputStream(inputStream);
    // readFully blocks until all 16 bytes are read and throws EOFException if the stream ends
    // first.
    dataInputStream.readFully(receivedPacketsBitField);
  }

  public void writeToStream(OutputStream outputStream) throws IOException
  {
    super.writeToStream(outputStream);
    // The 16 bit-field bytes follow whatever the superclass writes.
    outputStream.write(receivedPacketsBitField);
  }
}
