package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Properties;

import net.rim.protocol.mdplayer.MdpHigherLayerPacket;
import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.packet.MdpLayerDatagram;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.shared.device.PinUtils;

/**
 * Converts from MDP HLP packets to MDP Layer Datagrams.
 */
public class GmeToMdpFilterInputStream extends ServiceToServiceFilterInputStream {

  /** Reference to the MdpHigherLayerPacket. */
  private MdpHigherLayerPacket mdpHigherLayerPacket;

  /**
   * Constructor.
   * 
   * @throws Throwable
   */
  public GmeToMdpFilterInputStream() throws Throwable {

  }

  /**
   * Helper to extract the MDP Layer Datagram from the MDP HLP.
   * 
   * @return MDP Layer Datagram
   * @throws IOException
   */
  public Object readPacket() throws IOException {
    Properties prop;
    short portSource;
    short portDest;
    MdpLayerDatagram datagram;
    MdpLayerDatagram temp;
    ByteArrayOutputStream baos;
    DataOutputStream dos;
    ByteArrayInputStream bais;

    try {
      prop = MdpLayerSharedData.getService().getProperties();

      /* Get the MdpHigherLayerPacket from incoming stream. */
      mdpHigherLayerPacket = (MdpHigherLayerPacket) getServiceToServicePipedInputStream().readObject();

      // Two lookups: this service's id gives the source port, and that port gives the destination
      // port. If "...symbole.<id>" is "100", then "...value.100" is read. A missing key gives
      // null, and parseShort throws NumberFormatException.
      portSource = Short.parseShort(prop.getProperty("MDP.associate.routing.point.symbole."
          + getSourceServiceId()));
      portDest = Short.parseShort(prop.getProperty("MDP.map.source.routing.point.value." + portSource));
      
      bais = new ByteArrayInputStream(mdpHigherLayerPacket.getPayLoad());
      // Each datagram constructor takes its share of bytes from bais, and the loop below continues
      // while bytes remain.
      datagram = new MdpLayerDatagram(mdpHigherLayerPacket.getStamp().intValue(),
          MdpLayerSharedData.getReferenceId(), portSource, portDest, bais);

      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      // The source address is four zero bytes.
      dos.writeInt(0); // source address is zero
      dos.flush();
      datagram.setSourceAddress(baos.toByteArray());

      // The buffer is reset so the destination bytes do not follow the source bytes.
      baos.reset();

      // Destination is the device PIN.
      try {
        // writeInt writes the PIN big-endian in four bytes, so 0x2100000A becomes 21 00 00 0A.
        dos.writeInt(PinUtils.convert(mdpHigherLayerPacket.getDestinationAddress())); // Convert PIN string to int
      }
      catch (NumberFormatException e) {
        // The new exception carries only the localized message; it is caught below as a Throwable
        // and turned into an IOException.
        throw new NumberFormatException(ServiceControlManagerLogger.getResource("MDP_LAYER_PIN"));
      }
      dos.flush();
      datagram.setDestinationAddress(baos.toByteArray());

      temp = datagram;

      // Remaining payload is chained as further datagrams behind the first one.
      while (bais.available() > 0) {
        MdpLayerDatagram next = new MdpLayerDatagram(mdpHigherLayerPacket.getStamp().intValue(),
            MdpLayerSharedData.getReferenceId(), portSource, portDest, bais);
        // Chained datagrams share the first datagram's address arrays.
        next.setSourceAddress(datagram.getSourceAddress());
        next.setDestinationAddress(datagram.getDestinationAddress());
        temp.setNextDatagram(next);
        temp = next;
      }

    }
    catch (InterruptedIOException exception) {
      throw exception;
    }
    catch (IOException exception) {
      throw exception;
    }
    catch (Throwable exception) {
      // Any other failure, including NumberFormatException and ClassCastException, reaches the
      // caller as an IOException that carries only its toString().
      throw new IOException(exception.toString());
    }

    // Send the MdpLayerDatagram to the MDP Service.
    return datagram; // MdpLayerDatagram
  }

}
