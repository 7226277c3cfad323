package torbeto.mirrim.database;

/**
 * Key data holding a single wireless network byte.
 */
public class WirelessNetworkKeyData extends LoadSharingBase {
    
    /** The value to insert. */
    byte [] data;
    /** The marker associated with this key. */
    Byte marker;
    
    /**
     * Constructor which instantiates the KeyData object.
     * @param data the value to use in the KeyData object.
     */
    public WirelessNetworkKeyData(byte [] data) {
        this.data = data;
    }
    
    /**
     * Constructor which instantiates the KeyData object.
     * @param s String representation of a single byte value, decoded with Byte.decode
     */
    public WirelessNetworkKeyData(String s) {
        if ( s != null && !s.equals("")) {
            data = new byte[1];
            data[0] = Byte.decode(s).byteValue();
        }
    }
    
    /** 
     * Get the data to insert.
     * @return the data specified for this key.
     */
    protected byte[] getData() {
        return data;
    }
    
    /**
     * Retrieve the marker for the key.
     * @return The marker for the key.
     */
    protected Byte getMarker() {
        return marker;
    }
    
    /**
    * Get the size of the data.
    * @return The size of the data, always 1.
    */
    protected Integer getSize() {
        return(new Integer(1));
    }
    
    /**
     * Set the marker associated with this key.
     * @param marker the marker for the key.
     */
    protected void setMarker(Byte marker) {
        this.marker = marker;
    }
    
    // Get the name of this attribute.
    public String getName() {
        return "WirelessNetwork";
    } 
}
