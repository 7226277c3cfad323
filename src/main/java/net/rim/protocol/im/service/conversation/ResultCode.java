package net.rim.protocol.im.service.conversation;

/**
 * Result codes.
 */
public enum ResultCode 
{
    /**
     * Operation succeeded.
     */
    SUCCESS,
    
    /**
     * Operation canceled.
     */
    CANCELED,
    
    /**
     * Generic error.
     */
    FAILED;    

    /**
     * Returns the enumeration value with the given name.
     * @param name the enum name.
     * @return the enum value.
     */
    public static ResultCode fromString(final String name)
    {
        return ResultCode.valueOf(ResultCode.class, name);
    }
}
