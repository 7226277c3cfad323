/*
 * Packet with a one-byte subtype ahead of its raw byte body; readPacket builds it for type byte 4.
 * The subtype is the first byte after the common header, both when it is read and when it is
 * written.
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

public class HpDataPacket extends Packet {

   private byte subtype;
   private RawBytes body;

   public HpDataPacket() {
      body = new RawBytes();
   }

   /**
    * Reads the subtype and body only; origin, target and extras must be set before logging or
    * encoding.
    */
   public HpDataPacket(byte[] buffer) throws IOException {
      this();
      readFrom(new ByteArrayInputStream(buffer));
   }

   public HpDataPacket(InputStream in) throws IOException {
      this();
      readFrom(in);
   }

   @Override
   public void fillLogAttributes(PaneLogAttribute logAttribute) {
      logAttribute.append("TYPE", "HPDATA");
      logAttribute.append(LogKeys.sourceKey, getOrigin().toString());
      logAttribute.append(LogKeys.destinationKey, getTarget().toString());
      logAttribute.append(LogKeys.sizeKey, getBody().getContent().length);
   }

   /**
    * A ResponseMessage uses its reply handler and a RequestMessage uses its handler. Any failure
    * is logged and not rethrown.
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

   public byte getSubtype() {
      return subtype;
   }

   @Override
   public RawBytes getBody() {
      return body;
   }

   @Override
   public void readFrom(InputStream in) throws IOException {
      // At end of stream read() returns -1, which the cast stores as subtype -1 without raising an
      // error.
      this.subtype = (byte)in.read();
      this.body.readFrom(in);
   }

   public void setSubtype(byte b) {
      this.subtype = b;
   }

   @Override
   public void writeTo(OutputStream out) throws IOException {
      getOrigin().writeTo(out);
      getTarget().writeTo(out);
      out.write(getFlags());
      // Writes the type field, which defaults to 0 and which readPacket rejects, so setType(4)
      // must have run, as readPacket does, for the bytes to decode back.
      out.write(getType());
      getExtras().writeTo(out);
      // The subtype sits between extras and body, mirroring readFrom, which reads it before the
      // body.
      out.write(getSubtype());
      getBody().writeTo(out);
   }
}
