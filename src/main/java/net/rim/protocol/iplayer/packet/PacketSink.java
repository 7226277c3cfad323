/*
 * Each call receives the packet concerned, so a single sink can follow the outcomes of many
 * packets.
 */
package net.rim.protocol.iplayer.packet;

/**
 * Told what became of a packet sent to the device: the flow-control queue calls acknowledge when
 * the device acknowledges it, the sending queue calls packetDropped when it is dropped.
 */
public interface PacketSink {

    void acknowledge(IPLayerPacket packet);

    void packetDropped(IPLayerPacket packet);
}
