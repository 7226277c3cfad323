/*
 * Joins the JAXB Element marker to the StanzastextType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Stanzastext
	extends Element, StanzastextType
{


}
