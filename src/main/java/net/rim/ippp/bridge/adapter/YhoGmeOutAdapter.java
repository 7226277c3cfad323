/*
 * Builds a GmeMessage from the device id, id and payload of each outgoing YhoPacket and tags it
 * with this adapter's name. It copies the lower-layer id onto the message and sends it.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;
import net.rim.ippp.gateway.core.protocol.yho.packet.YhoPacket;

public class YhoGmeOutAdapter extends WriterAdapter {
    public YhoGmeOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        YhoPacket packet = (YhoPacket) o;
        // The device id and name become bytes using the platform default charset. The leading 0
        // and the empty byte array match the GmeMessage built by IpppGmeOutAdapter.
        GmeMessage message = new GmeMessage(0, new byte[0], packet.getDeviceId().getBytes(), false, packet.getId(),
                getName().getBytes(), packet.getPayload());
        message.setLowerLayerId(packet.getLowerLayerId());
        getOutput().send(message);
    }
}
