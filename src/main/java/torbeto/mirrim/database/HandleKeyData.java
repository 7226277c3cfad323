package torbeto.mirrim.database;

public class HandleKeyData extends AbstractAttribute {
        
    /** The value to insert. */
    byte [] data;

    /**
     * Constructor which instantiates a HandleKeyData object with a specified byte array.
     * @param data byte array which directly represents the data of this attribute.
     */
    public HandleKeyData(byte [] data) {
        this.data = data;
    }

    /**
     * Constructor which instantiates a HandleKeyData object from a string that is converted to a byte array.
     * @param s String representing the data of this attribute; null or empty leaves the data unset.
     */
    public HandleKeyData(String s) throws Throwable {
        if ( s != null && !s.equals("")) {
            data = parseBytes(s);
        }
    }
        
    /**
     * Get the data to insert.
     * @return the data to insert.
     */
    protected byte[] getData() {
        return this.data;   
    }

    /**
     * Get the maximum length of the data.
     * @return The maximum length of the data.
     */
    protected Integer getMaxLength() {
        return(new Integer(30));
    }
    
    /**
     * Get the name of this attribute.
     * @return "ServiceHandleKeyData".
     */
    public String getName() {
        return "ServiceHandleKeyData";
    }

}
