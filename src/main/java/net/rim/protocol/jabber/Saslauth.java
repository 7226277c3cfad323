/*
 * Joins the JAXB Element marker to the AuthType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Saslauth
	extends Element, AuthType
{


}
