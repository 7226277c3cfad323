/*
 * Reads a SignedPacket from the pipe and encodes it as a chain of Datagrams for MDP routing. The
 * routing symbol comes from the service properties under this filter's key, and the source value
 * comes from the properties under that symbol; both must parse as shorts. Every datagram in the
 * chain has a zero address and the trailer's numeric id as its data, and each one takes the next
 * sequence number.
 */
package net.rim.ippp.bridge.adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Properties;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.proxy.core.bridge.logging.ProxyLogger;
import net.rim.ippp.codec.NumericId;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.SignedPacket;
import net.rim.ippp.a.b.g.z.packet.Datagram;

public class MdpRoutingPacketEncoder extends ServiceInputFilter {
   private SignedPacket sourceRecord;

   public MdpRoutingPacketEncoder() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      // InterruptedIOException and any other IOException pass through unchanged; anything else
      // becomes an IOException that holds only its toString text.
      try {
         Properties props = SessionState.getService().getProperties();
         this.sourceRecord = (SignedPacket)this.getPipe().read();
         // A missing property hands parseShort a null, which throws NumberFormatException; the
         // final catch turns that into an IOException.
         short routingSymbol = Short.parseShort(props.getProperty("MDP.associate.routing.point.symbole." + this.getKey()));
         short sourceValue = Short.parseShort(props.getProperty("MDP.map.source.routing.point.value." + routingSymbol));
         ByteArrayInputStream headerStream = new ByteArrayInputStream(this.sourceRecord.getHeader());
         Datagram first = new Datagram(this.sourceRecord.getVersion().intValue(), SessionState.nextSequence(), routingSymbol, sourceValue, headerStream);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         // writeInt(0) yields four zero bytes, which serve as the address of every datagram in the
         // chain.
         out.writeInt(0);
         out.flush();
         byte[] bytes = buffer.toByteArray();
         first.setAddress(bytes);
         // Resetting the buffer keeps those four zero bytes out of the data written next; without
         // the reset the data would be eight bytes long instead of four.
         buffer.reset();

         try {
            out.writeInt(NumericId.parseIdBytes(this.sourceRecord.getTrailer()));
         } catch (NumberFormatException e) {
            // The parse error's message is replaced by an encoded key, and the outer catch then
            // wraps the exception in an IOException.
            throw new NumberFormatException(ProxyLogger.encodeKey("MDP_LAYER_PIN"));
         }

         out.flush();
         bytes = buffer.toByteArray();
         first.setData(bytes);
         Datagram last = first;

         // header bytes left over go into further datagrams chained after the first one
         while(headerStream.available() > 0) {
            Datagram next = new Datagram(this.sourceRecord.getVersion().intValue(), SessionState.nextSequence(), routingSymbol, sourceValue, headerStream);
            next.setAddress(first.getAddress());
            next.setData(first.getData());
            last.setParent(next);
            last = next;
         }

         return first;
      } catch (InterruptedIOException e) {
         throw e;
      } catch (IOException e) {
         throw e;
      } catch (Throwable e) {
         throw new IOException(e.toString());
      }
   }
}
