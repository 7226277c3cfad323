package net.rim.protocol.im.service.soap;

/**
 * The identifier type used to tag a message.
 */
public enum IdType {
    /** Generates integer identifiers for messages. */
    ID,

    /** Generates Uuid identifiers for messages. */
    UUID;
    
    /**
     * The name must match a constant exactly, as in "UUID". Any other case or an unknown name
     * throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static IdType parse(String spec) {
        return Enum.valueOf(IdType.class, spec);
    }
}
