/*
 * Combines the caps content type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Capsc extends Element, CapscType {


}
