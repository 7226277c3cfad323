/*
 * Reads a LowerLayerPacket from the pipe and parses its data into a DevicePacket with
 * PacketFactory. It copies the destination to the device id, the channel to the number and the
 * origin to the connection id, then clears the request.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.server.core.protocol.device.LowerLayerPacket;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.PacketFactory;

public class TransportRequestReader extends ServiceInputFilter {
   private LowerLayerPacket request;

   @Override
   public Object read() throws IOException {
      Object unused = null;
      this.request = (LowerLayerPacket)this.getPipe().read();
      DevicePacket packet = PacketFactory.parse(this.request.getData());
      packet.setDeviceId(this.request.getDestination());
      packet.setNumber(this.request.getChannel());
      packet.setConnectionId(this.request.getOrigin());
      // Clearing happens only after every field has been copied; an exception from parse leaves
      // the request uncleared and still in the field.
      this.request.clear();
      this.request = null;
      return packet;
   }
}
