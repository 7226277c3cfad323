/*
 * Combines the user item type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface MucUseritem extends Element, MucUseritemType {


}
