package net.rim.protocol.iplayer;

/**
 * Data structure for messages between IPPP and other channel layers. This 
 * is essentially a wrapper for data - it includes an ID, DIS of the device
 * and the data itself.
 */
public class LowerLayerPacket {
    private byte[] data;
    private String dis;
    private int id;
    protected String lowerLayerId;
    private int dataLength;

    public String getLowerLayerId() {
        return lowerLayerId;
    }

    public void setLowerLayerId(String lowerLayerId) {
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * @return Returns the data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @return Returns the dis.
     */
    public String getDis() {
        return dis;
    }

    /**
     * @return Returns the packet ID.
     */
    public int getID() {
        return id;
    }

    /**
     * Reset the packet.
     */
    public void reset() {
        // Clears data and dis only; id, lowerLayerId and the stored data length keep their values.
        data = null;
        dis = null;

    }

    /**
     * @param data The data to set.
     */
    public void setData(byte[] data) {
        this.data = data;
        // The length is cached here, 0 for null data, so toString() needs no access to the array.
        this.dataLength = data != null ? data.length : 0;
    }

    /**
     * Sets the DIS of the device.
     * @param string
     */
    public void setDis(String string) {
        dis = string;
    }

    /**
     * Sets the packet ID.
     * @param i
     */
    public void setID(int i) {
        id = i;
    }

    /**
     * Get the packet contents as a string for logging.
     * @return the packet description
     */
    @Override
    public String toString() {
        // Logs only the DIS and the cached length, never the data bytes.
        return "IPLayerLowerLayer Packet - >  DIS: = " + getDis() + "  DATALEN: =  " + dataLength;
    }
}
