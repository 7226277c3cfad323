/*
 * Attribute of type 13 named AddressEntry. Its payload is the string as encoded by encodeString
 * when the attribute is built.
 */
package torbeto.mirrim.database;

public class AddressEntryAttribute extends AbstractAttribute
{
    byte[] data;
    
    /**
     * A null or empty string skips encoding and leaves data null, so getData then returns null.
     */
    public AddressEntryAttribute(final String s) throws Throwable {
        if (s != null && !s.equals("")) {
            this.data = encodeString(s);
        }
    }
    
    protected byte[] getData() {
        return this.data;
    }
    
    protected Integer getType() {
        return new Integer(13);
    }
    
    public String getName() {
        return "AddressEntry";
    }
}
