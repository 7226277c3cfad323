/*
 * Element interface for the jid-malformed stanza condition, carrying one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface StanzasjidMalformed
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
