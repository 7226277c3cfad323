/*
 * Attribute of type 1 named ServiceName. It holds raw bytes, either given directly or made from a
 * string with a trailing zero byte.
 */
package torbeto.mirrim.database;

public class ServiceNameAttribute extends AbstractAttribute
{
    byte[] data;
    
    /**
     * Stores the array exactly as given, with no terminator added.
     */
    public ServiceNameAttribute(final byte[] data) {
        this.data = data;
    }
    
    /**
     * Uses the platform default charset, so "ab" becomes the three bytes 'a', 'b', 0. A null or
     * empty string leaves data null.
     */
    public ServiceNameAttribute(final String s) throws Throwable {
        if (s != null && !s.equals("")) {
            final byte[] bytes = s.getBytes();
            (this.data = new byte[bytes.length + 1])[bytes.length] = 0;
            System.arraycopy(bytes, 0, this.data, 0, bytes.length);
        }
    }
    
    protected byte[] getData() {
        return this.data;
    }
    
    protected Integer getType() {
        return new Integer(1);
    }
    
    public String getName() {
        return "ServiceName";
    }
}
