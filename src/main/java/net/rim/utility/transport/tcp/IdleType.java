package net.rim.utility.transport.tcp;

/**
 *Represents the type of idle time that a session can be in.
 */
public enum IdleType {

    READ_IDLE, WRITE_IDLE, BOTH_IDLE;

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static IdleType parse(String name) {
        return Enum.valueOf(IdleType.class, name);
    }
}
