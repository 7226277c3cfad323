/*
 * Defines named integer constants that implementing classes can use by simple name; the interface
 * has no methods. None of them equals a status byte the dispatcher writes.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

public interface ResponseCodes 
{
    public static final int TYPE_PRIMARY = 1;
    public static final int FLAG_MAX_LENGTH = 114;
    public static final int CODE_EIGHT = 8;
    
    public static final int TYPE_SECONDARY = 1;

    public static final int CODE_THREE  = 3;
    public static final int CODE_FOUR   = 4;
    public static final int CODE_FIVE   = 5;
    public static final int CODE_SIX   = 6;
    public static final int CODE_SEVEN  = 7;
    public static final int CODE_FIFTEEN = 15;
}
