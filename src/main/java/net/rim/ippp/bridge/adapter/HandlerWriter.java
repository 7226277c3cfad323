/*
 * Copies each UdpMessage written to it into a new MessagePayload, with the source as text and the
 * payload as payload, and writes it to the pipe; the field goes back to null after each write.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.proxy.core.service.relay.MessagePayload;
import net.rim.ippp.udp.message.UdpMessage;

public class HandlerWriter extends ServiceOutputFilter {
   private MessagePayload handlerOut;

   public HandlerWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      this.handlerOut = new MessagePayload();
      UdpMessage udpMessage = (UdpMessage)message;
      this.handlerOut.setText(udpMessage.getSource());
      this.handlerOut.setPayload(udpMessage.getPayload());
      this.getPipe().write(this.handlerOut);
      this.handlerOut = null;
   }
}
