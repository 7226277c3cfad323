package net.rim.protocol.udplayer;

/**
 * <code>NamedPayload </code> holds a payload together with a name.
 */
public class NamedPayload
{

    /** The name */
    private String name;
    
    /** The data as a byte array */
    private byte[] payload;    
    
    /**
     * Retrieve the name
     * @return string the name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Retrieve the payload.
     * @return byte[] that represents the data
     */
    public byte[] getPayload()
    {
        return payload;
    }

    /**
     * Reset the object so it can  be reused
     */     
    public void reset()
    {
        // Both fields are cleared so that a reused instance never exposes the previous payload or
        // name.
        payload = null;
        name = null;
    }

    /**
     * Set the name
     * @param name the name.
     */

    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Set the data as a byte[] array
     * @param payload the data.
     */

    public void setPayload(byte[] payload)
    {
        // Stores the caller's array itself. Later changes to it show through getPayload.
        this.payload = payload;
    }
}
