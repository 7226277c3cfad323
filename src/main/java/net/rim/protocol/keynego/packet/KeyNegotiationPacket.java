/*
 * Immutable holder. The id and byte array are set once in the constructor, and the array is kept
 * and handed out by reference, not copied.
 */
package net.rim.protocol.keynego.packet;

/**
 * A key negotiation packet on its way to a device: the device id and the encoded packet.
 */
public class KeyNegotiationPacket {

    private final String deviceId;

    private final byte[] encoded;

    public KeyNegotiationPacket(String deviceId, byte[] encoded) {
        this.deviceId = deviceId;
        this.encoded = encoded;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return the packet as it is sent to the device
     */
    public byte[] getEncoded() {
        return encoded;
    }
}
