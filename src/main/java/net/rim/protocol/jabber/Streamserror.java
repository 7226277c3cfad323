/*
 * Joins the JAXB Element marker to the StreamserrorType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Streamserror
	extends Element, StreamserrorType
{


}
