package net.rim.shared.srp;

/**
 * State of an SRP connection, with the set of predefined states.
 */
public interface ConnectionState {

    /**
     * Each predefined state is one shared instance held in these constants.
     */
    public static final ConnectionState IDLE_STATE = new IdleState();
    public static final ConnectionState ACTIVE_STATE = new ActiveState();
    public static final ConnectionState BUSY_STATE = new BusyState();
    public static final ConnectionState ERROR_STATE = new ErrorState();


    public String getName();

}
