/*
 * Mutable carrier for the data bytes, device id, id and flags of a RIM_IM packet. Every field
 * starts at its Java default (null, 0, false) until it is set.
 */
package net.rim.protocol.bbm;

/**
 * A RIM_IM packet as it travels between GME and the RIM_IM layer: the device id, the GME
 * transaction id and the flags of the higher layer packet, with the still encoded
 * <code>BBMPacket</code> bytes as data.
 */
public class BBMLowerLayerPacket {

    /**
     * The encoded BBMPacket bytes, stored and returned as the same array without copying.
     * BBMPacket.fromBytes can decode them.
     */
    private byte[] data;

    private String deviceIdentificationString;

    /**
     * GME transaction id, read and written through getID and setID.
     */
    private int id;

    private boolean compressed;

    private boolean finalFragment;

    public byte[] getData() {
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

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setFinalFragment(boolean finalFragment) {
        this.finalFragment = finalFragment;
    }
}
