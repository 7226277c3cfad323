/*
 * Combines the user x type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface MucUserx extends Element, MucUserxType {


}
