package net.rim.utility.formatting;

/**
 * BufferFormatter - Abstract defination of a buffer format.
 * 
 */

public abstract class BufferFormatter {

    /**
     * Named forms of true and false, used for appendNext results and the processAll switch.
     */
    static public final boolean FLAG_TRUE = true;
    static public final boolean FLAG_FALSE = false;
    
    /**
     * Format the next chunk of the buffer.
     * 
     * @param buf the buffer to format
     * @param appendable the StringBuilder for output
     * @return (boolean) the flag indicating Add output or not.
     */
    public abstract boolean appendNext(
        byte[] buf, StringBuilder appendable);
}
