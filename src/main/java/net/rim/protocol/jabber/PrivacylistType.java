/*
 * Holds a named list of items.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface PrivacylistType {


    /**
     * Raw List with no setter: callers change items only through the returned list object, and the
     * element type is not checked at compile time.
     */
    public List getItem();

    /**
     * 	String
     */
    public String getName();

    /**
     * 	String
     */
    public void setName(String value);

}
