/*
 * Element interface for the undefined-condition stream condition, carrying one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface StreamsundefinedCondition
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
