/*
 * Reads an ImLayerPacket from the pipe, decodes its data into an ImCodecPacket and copies three
 * header fields onto it before clearing the frame.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.server.core.ext.impl.messaging.layer.codec.ImCodecPacket;
import net.rim.ippp.im.ImLayerPacket;

public class TransportFrameBuilder extends ServiceInputFilter {
   private ImLayerPacket transportFrame;

   @Override
   public Object read() throws IOException {
      this.transportFrame = (ImLayerPacket)this.getPipe().read();
      ImCodecPacket packet = ImCodecPacket.fromBytes(this.transportFrame.getData());
      // The mapping crosses field names: the disconnect reason becomes the user id, the disconnect
      // code becomes the protocol version, and the sender becomes the token. TransportFrameWriter
      // fills these fields from a GmeDatagram's source, flags and label.
      packet.setUserId(this.transportFrame.getDisconnectReason());
      packet.setProtocolVersion(this.transportFrame.getDisconnectCode());
      packet.setToken(this.transportFrame.getSender());
      this.transportFrame.clear();
      this.transportFrame = null;
      return packet;
   }
}
