/*
 * Joins the JAXB Element marker to the PrivacyqueryType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Privacyquery
	extends Element, PrivacyqueryType
{


}
