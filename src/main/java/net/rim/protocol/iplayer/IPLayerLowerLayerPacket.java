package net.rim.protocol.iplayer;

/**
 * Holds one packet for the lower layer. dataLength stays in step with data only when the array is
 * set through setData.
 */
public class IPLayerLowerLayerPacket
{
    private int dataLength;
    private byte[] data;
    private int id;

    private String deviceIdentficationString;   
    protected String lowerLayerId;
    
    /**
     * @return Returns the lowerLayerId.
     */
    public String getLowerLayerId()
    {
        return lowerLayerId;
    }
    /**
     * @param lowerLayerId The lowerLayerId to set.
     */
    public void setLowerLayerId( String lowerLayerId )
    {
        this.lowerLayerId = lowerLayerId;
    }
    /**
     * @return Returns the data.
     */
    public byte[] getData()
    {
        return data;
    }
    /**
     * @return Returns the deviceIdentficationString.
     */
    public String getDeviceIdentficationString()
    {
        return deviceIdentficationString;
    }
    /**
     * @return Returns the id.
     */
    public int getID()
    {
        return id;
    }

    /**
     * Resets all the settings on packet. 
     *
     */
    public void reset()
    {
        // Only the payload and the device string are cleared; id and lowerLayerId keep their
        // values.
        data = null;
        deviceIdentficationString = null;      
    }

    
    /**
     * @param data The data to set.
     */
    public void setData( byte[] data )
    {        
        this.data = data;
        // A null array is recorded as length 0, so toString reports DATALEN 0 instead of failing.
        dataLength = (this.data != null)? this.data.length : 0;
    }
    /**
     * @param deviceIdentficationString The deviceIdentficationString to set.
     */
    public void setDeviceIdentficationString( String deviceIdentficationString )
    {
        this.deviceIdentficationString = deviceIdentficationString;
    }
    /**
     * @param id The id to set.
     */
    public void setID( int id )
    {
        this.id = id;
    }
    
    /**
     * DEBUG 
     */
    public String toString()
    {
        return "IPLayerLowerLayer Packet - >  DIS: = " + getDeviceIdentficationString() + "  DATALEN: =  " + dataLength;
    }
}
