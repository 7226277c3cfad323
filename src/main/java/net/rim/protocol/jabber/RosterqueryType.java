/*
 * Holds a roster item collection and the string values ext and include.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface RosterqueryType {


    /**
     * Raw List with no setter, so callers cast the items they read.
     */
    public List getItem();

    /**
     * 	String
     */
    public String getExt();

    /**
     * 	String
     */
    public void setExt(String value);

    /**
     * 	String
     */
    public String getInclude();

    /**
     * 	String
     */
    public void setInclude(String value);

}
