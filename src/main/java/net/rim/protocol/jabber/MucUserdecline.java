/*
 * Combines the decline type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface MucUserdecline extends Element, MucUserdeclineType {


}
