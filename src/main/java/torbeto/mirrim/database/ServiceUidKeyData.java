package torbeto.mirrim.database;

public class ServiceUidKeyData extends AbstractAttribute {
    
    /** The value to insert. */
    byte [] data;

    public ServiceUidKeyData(String s) throws Throwable {
        if ( s != null && !s.equals("")) {
            data = s.getBytes();
        }
    }
    
    /**
     * Get the data to insert.
     * @return the data to insert.
     */
    protected byte[] getData() {
        return data;
    }    
    
    /**
     * Get the maximum length of the data.
     * @return The maximum length of the data.
     */
    protected Integer getMaxLength() {
        return(new Integer(6));
    }
    
    public String getName() {
        return "ServiceUID";
    }
}
