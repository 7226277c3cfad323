/*
 * Holds a named list: a settable string name plus an items List exposed by getter only.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface PrivacylistType {
    public List getItems();

    public String getName();

    public void setName(String name);

}
