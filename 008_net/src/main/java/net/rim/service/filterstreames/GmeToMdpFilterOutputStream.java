package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.mdplayer.MdpHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Convert to MDP HLP packet from a GME packet.
 */
public class GmeToMdpFilterOutputStream extends ServiceToServiceFilterOutputStream {

  /** Reference to the MdpHigherLayerPacket. */
  private MdpHigherLayerPacket mdpHigherLayerPacket;

  /**
   * Constructor.
   * 
   * @exception Throwable
   */
  public GmeToMdpFilterOutputStream() throws Throwable {
  }

  /**
   * @see net.rim.service.ServiceToServiceFilterOutputStream#writePacket(java.lang.Object)
   */
  public void writePacket(Object anObject) throws IOException {

    /* Create a MdpHigherLayerPacket from the incoming GmeMessage. */
    mdpHigherLayerPacket = new MdpHigherLayerPacket();

    // Unlike the other GME filters, this one expects a GmeMessage, not a GmeHigherLayerPacket;
    // other types fail the cast.
    GmeMessage gme = (GmeMessage) anObject;
    // The transaction identifier becomes the stamp that GmeToMdpFilterInputStream puts on every
    // MdpLayerDatagram it chains.
    mdpHigherLayerPacket.setStamp(new Integer(gme.get_transactionIdentifier()));
    mdpHigherLayerPacket.setSourceAddress(gme.get_source());
    mdpHigherLayerPacket.setDestinationAddress(gme.get_destination());
    // The payload is the whole message from asByteArray(), not only a data part.
    mdpHigherLayerPacket.setPayLoad(gme.asByteArray());

    /* Send the MdpHigherLayerPacket to the MDP Service. */
    getServiceToServicePipedOutputStream().writeObject(mdpHigherLayerPacket);

    /* Releasing memory. */
    mdpHigherLayerPacket = null;

  }
}
