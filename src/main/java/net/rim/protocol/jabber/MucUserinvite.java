/*
 * Combines the invite type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface MucUserinvite extends Element, MucUserinviteType {


}
