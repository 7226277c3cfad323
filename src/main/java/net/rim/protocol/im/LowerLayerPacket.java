package net.rim.protocol.im;

/**
 * Packet passed from the IM Layer to the Lower layer.
 */
public class LowerLayerPacket {

    private byte[] data;         //-- the data of the message

    private String deviceIdentification; //-- The Device identification for this packet

    private int id; //-- The ID of the packet ...
    private String lowerLayerId;
    private boolean flag = false; //-- A custom field used if you want to use it...

    /**
     * Kept in step with data by setData and reported by toString.
     */
    private int dataLength = 0; //-- The length of the Data Stored...

    public LowerLayerPacket() {
    }

    public String getLowerLayerId() {
        return lowerLayerId;
    }

    public void setLowerLayerId(String lowerLayerId) {
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * Returns the Data stored in the Packet
     *
     * @return the data stored in the packet
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the Device Identification as a String
     *
     * @return String represents the device identification
     */
    public String getDeviceIdentificationString() {
        return deviceIdentification;
    }

    /**
     * Gets back the ID
     *
     * @return the id of the the package
     */
    public int getID() {
        return id;
    }

    /**
     * Clears only data, device id and flag. id, lowerLayerId and dataLength keep their values.
     */
    public void reset() {
        data = null;
        deviceIdentification = null;
        flag = false;
    }

    public void setData(byte[] data) {
        this.data = data;
        // Null data records a length of 0.
        this.dataLength = (this.data != null) ? this.data.length : 0;
    }

    public void setDeviceIdentificationString(String dis) {
        deviceIdentification = dis;
    }

    public void setID(int newid) {
        id = newid;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public String toString() {
        return "IMLayerLowerLayer Packet - >  DIS: = " + getDeviceIdentificationString() + "  DATALEN: =  " + dataLength;
    }
}
