package net.rim.protocol.jabber;

import java.util.List;

/**
 * Getter only: the list cannot be replaced through this interface.
 */
public interface MucUserxType {

    /**
     * Getter for declineOrDestroyOrInvite.
     * @return java.util.List
     */
    public List getDeclineOrDestroyOrInvite();
}
