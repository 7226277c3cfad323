/*
 * Joins the JAXB Element marker to the OOBxType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface OOBx
	extends Element, OOBxType
{


}
