/*
 * Converts each outgoing ServiceBookPacket into a GmeMessage addressed to the packet's device id
 * and sends it. The id is first checked with AddressValidator. Every failure is reported to the
 * caller as an IOException.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.OutputChannel;
import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;
import net.rim.ippp.gateway.core.protocol.gme.util.AddressValidator;
import net.rim.ippp.gateway.core.protocol.servicebook.packet.ServiceBookPacket;

public class ServiceBookGmeOutAdapter extends WriterAdapter {
    public ServiceBookGmeOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        // The catch covers the cast, the validation and the send alike. Any Throwable, including
        // an IOException from send, is rethrown as a new IOException holding only its toString
        // text, with no cause attached.
        try {
            OutputChannel output = getOutput();
            ServiceBookPacket packet = (ServiceBookPacket) o;
            byte[] payload = packet.getPayload();
            // If validate throws, the write stops before any message is built or sent.
            AddressValidator.validate(packet.getDeviceId().getBytes());
            output.send(new GmeMessage(0, new byte[0], packet.getDeviceId().getBytes(), null, false,
                    packet.getId().intValue(), getName().getBytes(), payload, true));
            return;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }
}
