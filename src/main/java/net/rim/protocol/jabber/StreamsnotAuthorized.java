/*
 * Element interface for the not-authorized stream condition, carrying one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface StreamsnotAuthorized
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
