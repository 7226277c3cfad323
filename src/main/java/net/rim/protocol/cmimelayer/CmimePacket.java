/*
 * Carries a CMIME packet's raw data, device id, transaction id and push-back flag. It derives two
 * values from these: the command from the first data byte, and a ring slot from the low eight bits
 * of the id.
 */
package net.rim.protocol.cmimelayer;

/**
 * A CMIME (mail) packet between GME and the CMIME layer: the device id, the GME transaction id and
 * the encoded mail data. The mail layer queues and routes it as its device message.
 */
public class CmimePacket {

    private byte[] data;

    private String deviceIdentificationString;

    private int id;

    private boolean usePushBack;

    /**
     * @return the encoded mail data
     */
    public byte[] toByteArray() {
        // Returns the stored array itself, not a copy, so changes made by the caller show up in
        // the packet.
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    public void setDeviceIdentificationString(String deviceIdentificationString) {
        this.deviceIdentificationString = deviceIdentificationString;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public boolean getUsePushBack() {
        return usePushBack;
    }

    /**
     * @return the CMIME command, the first byte of the data (2 a message from the device, 4 a
     *         request for more of a message, 254 a status), or -1 without data
     */
    public int getCommand() {
        // The & 0xFF turns the signed byte into a value from 0 to 255, so a first byte of 0xFE
        // reports 254 rather than -2. Null and empty data both give -1.
        return data == null || data.length == 0 ? -1 : data[0] & 0xFF;
    }

    /**
     * @return the slot of this packet in a 256-slot ring buffer
     */
    public int getRingId() {
        // Keeps the low eight bits, so id 257 maps to slot 1 and id -1 maps to slot 255.
        return id & 0xFF;
    }
}
