/*
 * Joins the JAXB Element marker to the PrivacydefaultType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Privacydefault
	extends Element, PrivacydefaultType
{


}
