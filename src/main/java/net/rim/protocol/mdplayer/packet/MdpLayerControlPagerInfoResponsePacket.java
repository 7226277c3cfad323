/*
 * Models a control packet whose status code is set to 7 by an instance initializer, so every
 * instance carries that code before any constructor body runs. Its body adds no bytes:
 * writeToStream emits only what the superclass writes, and readFromStream consumes nothing from
 * the stream.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlPagerInfoResponsePacket extends MdpLayerControlPacket
{
  private String deviceIdentifierString;
  private String versionString;
  private String currentBaseAndAreaIdentifierString;
  private String rssiIdentifier;
  private String gatewayAddress;
  private String pagerAddressString;
  {
    // Instance initializers run before the constructor body, so even the no-argument constructor
    // yields a packet with status 7.
    setStatusCode((byte)7);
  }

  public MdpLayerControlPagerInfoResponsePacket()
  {
  }

  /**
   * Records a fixed type label plus the reference id, more-data flag, sequence number, ack flag
   * and status code, all read through inherited getters.
   */
  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlPagerInfoResponse");
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,getReferenceId());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,isMoreData());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,getSequenceNumber());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,isImmediateAckRequired());
    paneLogAttribute.append(MdpLayerLogConstants.Attribute_STATUS,getStatusCode());
  }

  public void execute(MdpLayerEnvironment mdpLayerEnvironment)
  {
  }

  public int getPacketSize()
  {
    return 0;
  }

  public void readFromStream(InputStream inputStream) throws IOException
  {
  }

  public void writeToStream(OutputStream outputStream) throws IOException
  {
    super.writeToStream(outputStream);
  }
}
