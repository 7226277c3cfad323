/*
 * Models a RIM_IM packet and its byte encoding. fromBytes reads the first byte as a Type and
 * copies the remaining bytes into the body. toByteArray rebuilds the same layout, so decoding and
 * re-encoding give the original bytes. A new packet is a DATA packet with an empty body.
 */
package net.rim.protocol.bbm;

/**
 * A RIM_IM packet. Its encoding is one type byte followed by the body; the device id, the id and
 * the flags travel beside it in the GME packet.
 */
public class BBMPacket {

    /**
     * The kinds of packet; the ordinal is the type byte.
     */
    public enum Type {
        /**
         * The order matters because the ordinal is written as the type byte: DATA is 0 and ACK is
         * 1. Reordering or inserting values changes the wire encoding.
         */
        DATA, ACK
    }

    private Type type = Type.DATA;

    /**
     * Never null. It starts empty and fromBytes replaces it with a copied array, so isEmpty and
     * toByteArray need no null check.
     */
    private byte[] body = new byte[0];

    private String deviceIdentificationString;

    private String address;

    private String[] routingTags;

    private int id;

    private int status;

    private int errorCode;

    private String errorMessage;

    private boolean compressed;

    private boolean encrypted;

    private boolean usePushBack;

    /**
     * Decodes a packet from its type byte and body.
     *
     * @throws IllegalArgumentException for an empty array or an unknown type byte
     */
    public static BBMPacket fromBytes(byte[] bytes) {
        // The & 0xFF reads the type byte as unsigned, so 0x80 gives 128 and is rejected rather
        // than becoming a negative index. With two types, the bytes {1, 7, 9} decode as ACK with
        // body {7, 9}.
        if (bytes == null || bytes.length == 0 || (bytes[0] & 0xFF) >= Type.values().length) {
            throw new IllegalArgumentException("Not a RIM_IM packet");
        }
        BBMPacket packet = new BBMPacket();
        packet.type = Type.values()[bytes[0] & 0xFF];
        // A one-byte array yields a packet with an empty body, for which isEmpty returns true.
        packet.body = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, packet.body, 0, packet.body.length);
        return packet;
    }

    /**
     * @return the type byte followed by the body
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[body.length + 1];
        // Casting the ordinal to a byte loses nothing while there are fewer than 256 types. For
        // example, DATA with body {5} encodes as {0, 5}.
        bytes[0] = (byte) type.ordinal();
        System.arraycopy(body, 0, bytes, 1, body.length);
        return bytes;
    }

    /**
     * @return whether the packet carries no body
     */
    public boolean isEmpty() {
        return body.length == 0;
    }

    public Type getType() {
        return type;
    }

    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    public void setDeviceIdentificationString(String deviceIdentificationString) {
        this.deviceIdentificationString = deviceIdentificationString;
    }

    public String getAddress() {
        return address;
    }

    public String[] getRoutingTags() {
        return routingTags;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isUsePushBack() {
        return usePushBack;
    }

}
