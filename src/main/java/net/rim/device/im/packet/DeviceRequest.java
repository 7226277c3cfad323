/*
 * A marker subclass: it adds nothing to ImPacket, and its type alone decides where
 * PacketProcessorThread routes the packet.
 */
package net.rim.device.im.packet;

/**
 * A packet that is a request to the lower layer about the device rather than data for it: a status
 * notice, or the cancellation of a packet still in flight. PacketProcessorThread hands these to the
 * status listener instead of the device queue.
 */
public class DeviceRequest extends ImPacket {
    public DeviceRequest() {
    }
}
