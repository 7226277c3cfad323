/*
 * Joins the JAXB Element marker to the PrivacylistType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Privacylist
	extends Element, PrivacylistType
{


}
