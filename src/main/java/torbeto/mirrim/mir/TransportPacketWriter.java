package torbeto.mirrim.mir;

import java.io.IOException;

import net.rim.protocol.gpaklayer.wzx;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * 
 * A custom stream handler that wraps elements into transport packets before writing them out.
 * 
 */
public class TransportPacketWriter extends ServiceToServiceFilterOutputStream {
  /* The packet currently being written. */
  private wzx packet;

  /**
   * 
   * Creates a packet writer.
   * 
   * @throws Throwable
   */
  public TransportPacketWriter() throws Throwable {

  }

  /**
   * 
   * Handles formatting and then writing the content packet to the stream.
   * 
   */
  @Override
  public void writePacket(Object packet) throws IOException {
    /* Setup the packet so we can write it out to the the pipe. */
    MirElementBase contentResponse = (MirElementBase) packet;

    // The cast above throws ClassCastException for anything that is not a MirElementBase, before
    // any packet is built. A new packet is made on every call.
    this.packet = new wzx();

    /* Retrieves the content and sets the contents into the new packet */
    byte[] contents = contentResponse.getContent();
    this.packet.WYw(contents);

    /* Sets the gid and transaction id */
    this.packet.zYw(contentResponse.getGid());
    // Content, gid and transaction id all come from the same element, so one packet never mixes
    // fields from two elements.
    this.packet.ZYw(contentResponse.getTransactionId());

    /* Invokes the operation that actually performs the content write operation */
    super.getServiceToServicePipedOutputStream().writeObject(this.packet);

    /* Reset the local packet variable */
    this.packet = null;
  }
}
