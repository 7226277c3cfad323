/*
 * A callback interface: whatever owns an ImPacket's content learns through onAcknowledged when
 * delivery is confirmed.
 */
package net.rim.device.im.packet;

/**
 * What a packet's content belongs to (ImPacket.setContent). The device queue calls it back once the
 * device has acknowledged the packet.
 */
public interface ContentType {
    void onAcknowledged(ImPacket packet);
}
