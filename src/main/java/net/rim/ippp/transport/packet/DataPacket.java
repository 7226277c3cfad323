/*
 * Packet whose payload is a single raw byte block. It is encoded with type byte 2, which
 * readPacket maps back to this class.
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

public class DataPacket extends Packet {

   private RawBytes body;

   public DataPacket() {
      body = new RawBytes();
   }

   /**
    * Reads only the body. Origin, target and extras stay null until their setters run, and
    * fillLogAttributes and writeTo dereference them.
    */
   public DataPacket(byte[] buffer) throws IOException {
      this();
      readFrom(new ByteArrayInputStream(buffer));
   }

   public DataPacket(InputStream in) throws IOException {
      this();
      readFrom(in);
   }

   @Override
   public void fillLogAttributes(PaneLogAttribute logAttribute) {
      logAttribute.append("TYPE", "DATA");
      logAttribute.append(LogKeys.sourceKey, getOrigin().toString());
      logAttribute.append(LogKeys.destinationKey, getTarget().toString());
      logAttribute.append(LogKeys.sizeKey, getBody().getContent().length);
   }

   /**
    * A ResponseMessage sends the packet to its reply handler and a RequestMessage sends it to its
    * handler; any other message does nothing. Every Throwable, including one from a null handler,
    * is logged and swallowed, so the calling read loop keeps going.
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
      // The type byte that follows is the constant 2, whatever the type field holds, so readPacket
      // always rebuilds a DataPacket from these bytes.
      out.write(getFlags());
      // type code of a data packet
      out.write(2);
      getExtras().writeTo(out);
      getBody().writeTo(out);

   }
}
