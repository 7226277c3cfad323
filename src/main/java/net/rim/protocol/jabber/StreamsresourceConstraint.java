/*
 * Element interface for the resource-constraint stream condition, carrying one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface StreamsresourceConstraint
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
