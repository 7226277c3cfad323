/*
 * Converts each Datagram written to it into a GmeEnvelope and writes it to the pipe. The
 * envelope's length comes from the datagram payload, and its digest bytes hold the datagram
 * address rendered as text.
 */
package net.rim.ippp.bridge.adapter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.server.core.protocol.gme.GmeEnvelope;
import net.rim.ippp.a.b.g.z.packet.Datagram;

public class IdentifierWriter extends ServiceOutputFilter {
   private GmeEnvelope output;

   public IdentifierWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      this.output = new GmeEnvelope();
      Datagram datagram = (Datagram)message;
      this.output.setLength(datagram.getPayload());
      ByteArrayInputStream addressStream = new ByteArrayInputStream(datagram.getAddress());
      DataInputStream in = new DataInputStream(addressStream);
      // The first four address bytes are read as a big-endian int; an address shorter than four
      // bytes throws EOFException.
      int id = in.readInt();
      String text;
      // ids in this range are written in decimal, all others in hex
      if (id >= 100000 && id <= 16777216) {
         text = String.valueOf(id);
      } else {
         text = Integer.toHexString(id);
      }

      byte[] textBytes = text.getBytes();
      this.output.setDigestBytes(textBytes);
      this.getPipe().write(this.output);
      this.output = null;
   }
}
