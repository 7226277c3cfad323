/*
 * Declares get and set pairs for id, from, to, subject and type strings and an error object, plus
 * two lists.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface ClientmessageType {
    public String getId();

    public void setId(String id);

    /**
     * Bodies and extensions have getters only. No setter exists, so neither list can be replaced
     * through this interface.
     */
    public List getBodies();

    public String getFrom();

    public void setFrom(String from);

    public String getTo();

    public void setTo(String to);

    public ClienterrorType getError();

    public void setError(ClienterrorType error);

    public String getSubject();

    public void setSubject(String subject);

    public List getExtensions();

    public String getType();

    public void setType(String type);

}
