/*
 * Wraps the payload of each outgoing UdpPacket in a new MpakRecord and sends it on the output
 * channel.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.mpak.MpakRecord;
import net.rim.ippp.gateway.core.protocol.udp.packet.UdpPacket;

public class UdpMpakOutAdapter extends WriterAdapter {
    private MpakRecord record;

    public UdpMpakOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        record = new MpakRecord();
        UdpPacket packet = (UdpPacket) o;
        record.setData(packet.getPayload());
        getOutput().send(record);
        // The field holds the record only for the span of one write.
        record = null;
    }
}
