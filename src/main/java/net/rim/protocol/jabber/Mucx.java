/*
 * Joins the JAXB Element marker to the MucxType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Mucx
	extends Element, MucxType
{


}
