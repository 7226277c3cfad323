/*
 * Holds a connection's id and current state. setState stores the new state and then calls
 * onRelayEvent on each listener that SrpRegistry holds for the current id, while restoreState only
 * stores it.
 */
package net.rim.shared.srp;

import java.util.Iterator;
import java.util.Set;

public class SrpConnectionImpl implements SrpConnection {

    private String id;
    private ConnectionState state;

    public SrpConnectionImpl() {
        super();
        id = null;
        state = null;
    }

    @Override
    public void setId(String newid) {
        id = newid;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setState(ConnectionState newState) {
        this.state = newState;
        // notify the listeners registered for this connection id
        Set l = SrpRegistry.listenersFor(id);
        // Listeners are looked up by the id at call time, so set the id before the first setState.
        // A null set means no one is notified.
        Iterator li = (null == l) ? null : l.iterator();
        while (null != li && li.hasNext()) {
            ConnectionStateListener listener = (ConnectionStateListener) li.next();
            listener.onRelayEvent(newState);
        }
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public void restoreState(ConnectionState newState) {
        this.state = newState;
    }

}
