/*
 * Parses the payload of each QueuedMessage as a GmeMessage and writes a GmeEnvelope describing it
 * to the pipe. The destination becomes the IV bytes, the source becomes the digest bytes, and the
 * transaction id becomes the length.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.server.core.protocol.gme.GmeEnvelope;
import net.rim.ippp.gme.message.GmeDataMessage;
import net.rim.protocol.gme.implementation.message.GmeException;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.core.base.services.notification.message.QueuedMessage;

public class DescriptorWriter extends ServiceOutputFilter {
   public DescriptorWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      QueuedMessage queued = (QueuedMessage)message;

      try {
         GmeMessage gmeMessage = GmeMessage.fromBytes(queued.getPayload(), null);
         GmeEnvelope envelope = new GmeEnvelope();
         envelope.setIvBytes(gmeMessage.getDestination());
         envelope.setDigestBytes(gmeMessage.getSource());
         envelope.setLength(gmeMessage.getTransactionId());
         // Only data messages also carry the whole original payload, as key bytes; any other
         // message kind yields an envelope with header fields only.
         if (gmeMessage instanceof GmeDataMessage) {
            envelope.setKeyBytes(queued.getPayload());
         }

         this.getPipe().write(envelope);
      } catch (GmeException e) {
         // messages that cannot be parsed are dropped
      }

   }
}
