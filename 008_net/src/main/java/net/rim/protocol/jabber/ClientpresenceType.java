/*
 * Declares get and set pairs for id, from, to, type and show strings and an error object, plus two
 * lists.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface ClientpresenceType {
    public String getId();

    public void setId(String id);

    /**
     * Statuses and extensions are exposed by getters only, so neither list can be swapped out
     * through this interface.
     */
    public List getStatuses();

    public String getFrom();

    public void setFrom(String from);

    public String getTo();

    public void setTo(String to);

    public ClienterrorType getError();

    public void setError(ClienterrorType error);

    public String getType();

    public void setType(String type);

    public String getShow();

    public void setShow(String show);

    public List getExtensions();

}
