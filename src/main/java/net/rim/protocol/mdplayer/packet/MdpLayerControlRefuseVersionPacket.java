/*
 * Models a control packet with status code 5 that carries one version byte after the header.
 * readFromStream takes a single byte and keeps only its low three bits. writeToStream writes the
 * stored byte in full after the superclass output. Executing it in a received-packet environment
 * only sends an acknowledgment when one is required, and any throwable is logged rather than
 * rethrown.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlRefuseVersionPacket extends MdpLayerControlPacket
{
  private byte version;
  /**
   * This single extra byte for the version is added to the superclass header length by
   * getHeaderLength.
   */
  private int headerLength=1;
  
  {
	setStatusCode((byte)5);
  }

  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlRefuseVersion");
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,getReferenceId());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,isMoreData());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,getSequenceNumber());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,isImmediateAckRequired());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_STATUS,getStatusCode());
  }

  /**
   * The reply acknowledgment keeps the reference id and swaps the source and destination
   * addresses. Other environment types are only logged.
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

  public byte getVersion()
  {
    return version;
  }

  public void readFromStream(InputStream inputStream) throws IOException
  {
    // InputStream.read returns 0 to 255, or -1 at end of stream.
    int result=inputStream.read();
    if(result!=-1)
    {
      // Masking with 7 keeps values 0 to 7; a read byte of 29 (binary 11101) stores version 5.
      setVersion((byte)(result&7));
    }
    else
    {
      // The message is a space followed by the logger's end-of-stream resource text.
      throw new EOFException(' '+MdpLayerLogger.getResource("END_OF_STREAM"));
    }
  }

  /**
   * Stores the value without masking. A version above 7 set here is written in full but would read
   * back with only its low three bits.
   */
  public void setVersion(byte newVersion)
  {
    version=newVersion;
  }

  public void writeToStream(OutputStream outputStream) throws IOException
  {
    super.writeToStream(outputStream);
    // OutputStream.write(int) keeps the low 8 bits, so a negative byte goes out as its unsigned
    // value.
    outputStream.write(version);
  }
}
