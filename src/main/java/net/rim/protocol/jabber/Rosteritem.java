/*
 * Joins the JAXB Element marker to the RosteritemType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Rosteritem
	extends Element, RosteritemType
{


}
