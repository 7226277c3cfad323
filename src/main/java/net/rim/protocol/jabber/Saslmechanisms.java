/*
 * Joins the JAXB Element marker to the MechanismsType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Saslmechanisms
	extends Element, MechanismsType
{


}
