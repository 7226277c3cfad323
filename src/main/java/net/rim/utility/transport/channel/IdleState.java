package net.rim.utility.transport.channel;

/**
 * <p>
 * The <code>IdleState</code> enumeration encapulates the timeout states.
 * 
 */
public enum IdleState {

    /**
     * Indicates read timeout.
     */
    READ_IDLE,
    /**
     * Indicates write timeout.
     */
    WRITE_IDLE,
    /**
     * Indicates both read or write timeout.
     */
    BOTH_IDLE;

    /**
     * Gets the <code>IdleState</code> for the specified name
     * 
     * In case enum is not found, {@code IllegalArgumentException} is thrown.
     * 
     * @param name A string representing the name
     * @return <code>IldeState</code> corresponding to name.
     */
    public static IdleState fromName(String name) {
        // The name must match a constant exactly, case included. A null name throws
        // NullPointerException.
        return Enum.valueOf(IdleState.class, name);
    }
}
