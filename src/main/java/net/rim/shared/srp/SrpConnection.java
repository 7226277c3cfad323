package net.rim.shared.srp;

/**
 * Connection identified by an id, whose state changes are passed on to the
 * listeners registered for that id.
 */
public interface SrpConnection {

    void setId(String newid);

    String getId();

    /**
     * In SrpConnectionImpl, setState notifies listeners and restoreState does not.
     */
    void setState(ConnectionState s);

    ConnectionState getState();

    void restoreState(ConnectionState s);

}
