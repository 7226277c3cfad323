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

    /** The connection is up and nothing is queued. */
    final class IdleState implements ConnectionState {
        @Override
        public String getName() {
            return "IDLE";
        }
    }

    /** The connection is up and carrying traffic. */
    final class ActiveState implements ConnectionState {
        @Override
        public String getName() {
            return "ACTIVE";
        }
    }

    /** The relay asks the server to hold back. */
    final class BusyState implements ConnectionState {
        @Override
        public String getName() {
            return "BUSY";
        }
    }

    /** The connection failed. */
    final class ErrorState implements ConnectionState {
        @Override
        public String getName() {
            return "ERROR";
        }
    }
}
