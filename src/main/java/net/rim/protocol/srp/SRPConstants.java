package net.rim.protocol.srp;

/** 
 * The srp constant class
 */
public class SRPConstants
{
    public static final int VERSION_INT = 1;
    /**
     * A separate byte constant from VERSION_INT; changing one does not change the other.
     */
    public static final byte MARKER_BYTE = 1;
    
}
