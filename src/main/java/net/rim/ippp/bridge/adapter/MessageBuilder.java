/*
 * Reads SrpRequestData from the pipe and builds an SrpPacket from it, copying the label, the
 * pending flag and the description. A request with a payload becomes a send command carrying the
 * code and the payload as elements. A request without one becomes a cancel command carrying only
 * the code.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.srp.session.SrpRequestData;
import net.rim.ippp.a.b.g.M.messages.CancelPacket;
import net.rim.ippp.a.b.g.M.messages.SendType;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.element.ByteArrayElement;
import net.rim.ippp.srp.element.IntegerElement;

public class MessageBuilder extends ServiceInputFilter {
   /**
    * Holds the request read most recently; it is not cleared after the packet is built.
    */
   private SrpRequestData messageSource;

   public MessageBuilder() throws Throwable {
   }

   private SrpPacket buildMessage(SrpRequestData request) throws IOException {
      byte[] payload = request.getPayload();
      // The code is unboxed below with intValue, so a null code throws NullPointerException, which
      // the catch reports as an IOException.
      Integer code = request.getCode();

      try {
         SrpPacket packet = new SrpPacket();
         packet.setLabel(request.getLabel());
         packet.setVerified(request.isPending());
         packet.setTitle(request.getDescription());
         // without a payload the request is sent as a cancel
         if (payload == null) {
            packet.setCommand(CancelPacket.getInstance());
            IntegerElement codeElement = new IntegerElement();
            codeElement.setValue(code.intValue());
            packet.addElement(codeElement);
         } else {
            // Elements are added code first, then payload.
            packet.setCommand(SendType.getInstance());
            IntegerElement codeElement = new IntegerElement();
            codeElement.setValue(code.intValue());
            packet.addElement(codeElement);
            ByteArrayElement dataElement = new ByteArrayElement();
            dataElement.setData(payload);
            packet.addElement(dataElement);
            IntegerElement trailingElement = new IntegerElement();
         }

         return packet;
      } catch (Throwable e) {
         throw new IOException(e.toString());
      }
   }

   @Override
   public Object read() throws IOException {
      this.messageSource = (SrpRequestData)this.getPipe().read();
      // Each read takes exactly one request from the pipe and returns a newly built packet.
      return this.buildMessage(this.messageSource);
   }
}
