/*
 * Joins the JAXB Element marker to the RosterqueryType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Rosterquery
	extends Element, RosterqueryType
{


}
