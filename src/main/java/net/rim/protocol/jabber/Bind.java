/*
 * Combines the bind content type with JAXB's Element marker, declaring nothing new.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Bind extends Element, BindType {


}
