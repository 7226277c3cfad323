/*
 * Output filter that wraps each outgoing packet in a GME datagram, labels it with the packet's
 * token and sends it down the pipe.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.proxy.core.transport.protocol.layer.message.codec.Packet;

public class CmimePacketWriter extends ServiceOutputFilter {

    public CmimePacketWriter() throws Throwable {
    }

    @Override
    public void write(Object object) throws IOException {
        // Any object that is not a Packet throws ClassCastException here.
        Packet packet = ((Packet) object);
        // The user id and service name are turned into bytes with the platform default charset.
        GmeDatagram datagram = new GmeDatagram(0, new byte[0], packet.getUserId().getBytes(), false, packet.getProtocolVersion(), getServiceName().getBytes(), packet.toBytes());
        datagram.setLabel(packet.getToken());
        getPipe().send(datagram);
    }
}
