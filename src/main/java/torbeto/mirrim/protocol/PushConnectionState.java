package torbeto.mirrim.protocol;

/**
 * Public interface for accessing a connection state object.
 */
public interface PushConnectionState
{
    /**
     * Get the handle for this connection.
     * @return A connection handle.
     */
    public PushHandle getHandle();
    
    /**
     * Get connection state flags.
     * @return A byte's worth of bit flags, representing various attributes
     *  of the connection.
     */
    public byte getFlags();
    
    /**
     * Determine if the connection is active.
     * @return true if the state has been set as active, otherwise false.
     */
    public boolean isActive();
    
    /**
     * Set the "active" flag for this connection.
     * @param flag the desired state of the active flag, true to indicate it is
     *  active, otherwise false.
     */
    public void setActive(boolean flag);
    
    /**
     * Set the "handle" for this connection.
     * @param h is the handle.
     */
    public void setHandle(PushHandle h);
    
    /**
     * Set this connection state's flags.
     */
    public void setFlags(byte flags);
}
