/*
 * Element interface for a roster group that carries one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

/**
 * Declares its accessors directly, with no separate Type interface behind it.
 */
public interface Rostergroup
	extends Element
{


    /**
     * 	String
     */
    public String getValue();

    /**
     * 	String
     */
    public void setValue(String value);

}
