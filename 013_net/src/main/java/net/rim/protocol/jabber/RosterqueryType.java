package net.rim.protocol.jabber;

import java.util.List;

/**
 * Getter only: the item list cannot be replaced through this interface.
 */
public interface RosterqueryType {

    /**
     * Getter for item.
     * @return java.util.List
     */
    public List getItem();
}
