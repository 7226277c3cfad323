/*
 * Builds a GmeMessage from each outgoing IPLayerPacket and sends it. The message carries the
 * packet's device identification string, its ID, this adapter's name, the encoded packet, its
 * push-back flag and its lower-layer id.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;
import net.rim.ippp.gateway.core.protocol.ippp.packet.control.NoPayloadPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

public class IpppGmeOutAdapter extends WriterAdapter {
    public IpppGmeOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        IPLayerPacket packet = (IPLayerPacket) o;
        Object first = null;
        // An empty identification string makes charAt(0) throw StringIndexOutOfBoundsException.
        String deviceIdentificationString = packet.getDeviceIdentificationString();
        // A leading lower-case 'u' is passed on as upper case.
        if (deviceIdentificationString.charAt(0) == 'u') {
            // For example, "u1a2b" becomes "U1a2b"; only the first character changes.
            deviceIdentificationString = 'U' + deviceIdentificationString.substring(1);
        }
        // A NoPayloadPacket is given a null payload, and any other packet is sent as its full
        // toByteArray encoding. The id and name bytes use the platform default charset.
        GmeMessage message = new GmeMessage(0, new byte[0], deviceIdentificationString.getBytes(), false, packet.getID(),
                getName().getBytes(), packet instanceof NoPayloadPacket ? null : packet.toByteArray());
        message.setUsePushBack(packet.getUsePushBack());
        message.setLowerLayerId(packet.getLowerLayerId());
        getOutput().send(message);
        Object last = null;
    }
}
