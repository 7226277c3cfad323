/*
 * Joins the JAXB Element marker to the SaslfailureType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Saslfailure
	extends Element, SaslfailureType
{


}
