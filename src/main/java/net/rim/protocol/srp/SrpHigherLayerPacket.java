package net.rim.protocol.srp;

/**
 * The data structure used to wrap data as it is passed to the upper
 * layer.  This data structure contains the business data of the raw
 * data as a byte array, the device identification data, and the
 * stamp of the packet.
 *
 */
public class SrpHigherLayerPacket {

    /**
     * The Connection UID.
     */
    private String UID;

    //--- Byte data of the packet.
    //
    private byte data[];

    //--- Device identification of the packet.
    //
    private String deviceIdentificationString;

    /**
     * The stamp of this packet.
     */
    private Integer stamp;

    /**
     * A mechanism to ask the higher layer to push back the data and
     * attempt retry later.
     */
    private boolean usePushBack = false;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    /**
     * This method returns the data portion of this packet.
     *
     * @return The packet's business data portion (above SRP layer) as a
     *         byte array.
     */
    public byte[] getData() {
        // Returns the stored array itself, so changes made through it affect this packet.
        return data;
    }

    /**
     * This method returns the String representation of the device ID.
     *
     * @return This is the String representation of the device ID of this
     *         packet.
     */
    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    /**
     * This method retrieves the stamp portion of this packet.
     *
     * @return This is the stamp portion of this packet.
     */
    public Integer getStamp() {
        // A boxed Integer is used, so null means no stamp has been set.
        return stamp;
    }


    //--- This is the reset() method if the HLP object's state should
    // be returned to a pristine state.
    //
    public void reset() {
        // reset clears only the data, the device ID and the stamp. UID and usePushBack keep their
        // values when the object is reused.
        data = null;
        deviceIdentificationString = null;
        stamp = null;
    }


    //--- The set() methods for this class.  Use these methods to set the
    // data members of the objet.
    //
    public void setData(byte data[]) {
        // The array is stored as given, not copied, so later changes by the caller show through
        // getData.
        this.data = data;
    }

    public void setDeviceIdentificationString(String DIS) {
        deviceIdentificationString = DIS;
    }

    public void setStamp(Integer stamp) {
        this.stamp = stamp;
    }

    public void setUsePushBack(boolean setPush) {
        usePushBack  = setPush;
    }

    /**
     * Returns false unless setUsePushBack(true) was called. reset does not clear this flag.
     */
    public boolean getUsePushBack() {
        return usePushBack;
    }
}
