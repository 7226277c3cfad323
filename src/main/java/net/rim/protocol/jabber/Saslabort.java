/*
 * Element interface for a SASL abort that carries one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Saslabort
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
