/*
 * Provides the abstract base for data packets. It holds the payload, reference id, sequence and
 * last sequence numbers, ack and more-data flags, and a link to the owning datagram. writeToStream
 * emits a three-byte header in which the top bit of each byte is a flag: more-data on the
 * reference id byte, immediate-ack on the sequence byte, and always clear on the last-sequence
 * byte. Loading a payload from a stream goes through readFromStream, which the concrete class
 * supplies.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MdpLayerDataPacket extends MdpLayerPacket implements AssociatedWithDatagram
{
  private byte[] payLoad;
  private byte sequenceNumber;
  private byte lastSequenceNumber;
  private byte referenceId;
  private MdpLayerDatagram mdpLayerDatagram;
  private boolean immediateAckRequired;
  private boolean moreData;
  /**
   * Three bytes, matching the three bytes writeToStream emits.
   */
  private int headerLength=3;
  private boolean acknowladged;

  public MdpLayerDataPacket()
  {
  }

  public int getHeaderLength()
  {
    return headerLength;
  }
  
  public byte getLastSequenceNumber()
  {
    return lastSequenceNumber;
  }

  public MdpLayerDatagram getMdpLayerDatagram()
  {
    return mdpLayerDatagram;
  }

  public byte[] getPayLoad()
  {
    return payLoad;
  }

  public byte getReferenceId()
  {
    return referenceId;
  }

  public byte getSequenceNumber()
  {
    return sequenceNumber;
  }

  public boolean isAcknowladged()
  {
    return acknowladged;
  }

  public boolean isImmediateAckRequired()
  {
    return immediateAckRequired;
  }

  public boolean isMoreData()
  {
    return moreData;
  }

  public void setAcknowladged(boolean newAcknowladged)
  {
    acknowladged=newAcknowladged;
  }

  public void setImmediateAckRequired(boolean newImmediateAckRequired)
  {
    immediateAckRequired=newImmediateAckRequired;
  }

  public void setLastSequenceNumber(byte newLastSequenceNumber)
  {
    lastSequenceNumber=newLastSequenceNumber;
  }

  public void setMdpLayerDatagram(MdpLayerDatagram newMdpLayerDatagram)
  {
    mdpLayerDatagram=newMdpLayerDatagram;
  }

  public void setMoreData(boolean newMoreData)
  {
    moreData=newMoreData;
  }

  /**
   * Copies the array, so later changes to the caller's array do not alter the packet. A null
   * argument throws NullPointerException.
   */
  public void setPayLoad(byte[] newPayLoad)
  {
    payLoad=new byte[newPayLoad.length];
    System.arraycopy(newPayLoad,0,payLoad,0,newPayLoad.length);
  }

  /**
   * What this reads depends on the readFromStream of the concrete class.
   */
  public void setPayLoad(InputStream inputStream) throws IOException
  {
    readFromStream(inputStream);
  }

  public void setReferenceId(byte newReferenceId)
  {
    referenceId=newReferenceId;
  }

  public void setSequenceNumber(byte newSequenceNumber)
  {
    sequenceNumber=newSequenceNumber;
  }

  public void writeToStream(OutputStream outputStream) throws IOException
  {
    // The & 255 turns the signed byte into 0 to 255 before the flag bit is applied.
    int lastControlByte=((int)getReferenceId())&255;
    // Reference id 5 is written as 133 (0x85) with more data and as 5 without. An id above 127
    // loses its top bit to the flag.
    outputStream.write(isMoreData()?(lastControlByte|128):(lastControlByte&127));
    lastControlByte=((int)getSequenceNumber())&255;
    // The same layout applies here: the low seven bits carry the sequence number and the top bit
    // carries the immediate-ack flag.
    outputStream.write(isImmediateAckRequired()?(lastControlByte|128):(lastControlByte&127));
    lastControlByte=((int)getLastSequenceNumber())&255;
    // The top bit is always cleared, so only last sequence numbers 0 to 127 survive unchanged.
    outputStream.write(lastControlByte&127);
  }
}
