package net.rim.protocol.im.service.conversation;

/**
 * Clip type.
 */
public enum ClipType 
{
    
    /**
     * Regular file.
     */
    FILE, 
    
    /**
     * Audio clip.
     */
    VOICE;

    /**
     * Returns the enumeration value with the given name.
     * @param name the enum name.
     * @return the enum value.
     */
    public static ClipType fromString(final String name)
    {
        // Matches the constant name exactly, including case. An unknown name throws
        // IllegalArgumentException; null throws NullPointerException.
        return ClipType.valueOf(ClipType.class, name);
    }    
}
