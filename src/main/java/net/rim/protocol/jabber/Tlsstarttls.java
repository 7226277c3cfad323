/*
 * Marker interface that joins the XML Element type with the StarttlsType content type.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Tlsstarttls extends Element, StarttlsType {
}
