/*
 * Packet whose payload is one raw byte block, built by readPacket for type byte 1. Unlike
 * DataPacket it encodes its type field, so the byte written is whatever setType stored.
 */
package net.rim.ippp.transport.packet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.transport.logging.Log;
import net.rim.ippp.transport.logging.LogKeys;
import net.rim.ippp.transport.message.Message;
import net.rim.ippp.transport.message.RequestMessage;
import net.rim.ippp.transport.message.ResponseMessage;
import net.rim.ippp.core.base.services.transport.codec.fields.raw.RawBytes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class TextPacket extends Packet {

   private RawBytes body;

   public TextPacket() {
      body = new RawBytes();
   }

   /**
    * Reads only the body; the header fields must be set before the packet is logged or encoded.
    */
   public TextPacket(byte[] buffer) throws IOException {
      this();
      readFrom(new ByteArrayInputStream(buffer));
   }

   public TextPacket(InputStream in) throws IOException {
      this();
      readFrom(in);
   }

   @Override
   public void fillLogAttributes(PaneLogAttribute logAttribute) {
      logAttribute.append("TYPE", "TEXT");
      logAttribute.append(LogKeys.sourceKey, getOrigin().toString());
      logAttribute.append(LogKeys.destinationKey, getTarget().toString());
      logAttribute.append(LogKeys.sizeKey, getBody().getContent().length);
   }

   /**
    * Routing matches the other packet kinds: reply handler for a ResponseMessage, handler for a
    * RequestMessage, and any Throwable is logged and swallowed.
    */
   @Override
   public void dispatch(Message message) {
      try {
         if (message instanceof ResponseMessage) {
            ((ResponseMessage)message).getReplyHandler().write(this);
         } else if (message instanceof RequestMessage) {
            ((RequestMessage)message).getHandler().write(this);
         }
      } catch (Throwable e) {
         Log.logException(e);
      }
   }

   @Override
   public RawBytes getBody() {
      return body;
   }

   @Override
   public void readFrom(InputStream in) throws IOException {
      this.body.readFrom(in);
   }

   @Override
   public void writeTo(OutputStream out) throws IOException {
      getOrigin().writeTo(out);
      getTarget().writeTo(out);
      out.write(getFlags());
      // The type field defaults to 0, which readPacket rejects, so setType(1) must run first for
      // these bytes to decode back as a TextPacket.
      out.write(getType());
      getExtras().writeTo(out);
      getBody().writeTo(out);
   }
}
