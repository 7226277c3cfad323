package net.rim.protocol.cmimelayer;

/**
 * A CMIME (mail) packet between GME and the CMIME layer: the device id, the GME transaction id and
 * the encoded mail data.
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
}
