/*
 * Joins the JAXB Element marker to the FeaturesType accessors, making one element interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Streamsfeatures
	extends Element, FeaturesType
{


}
