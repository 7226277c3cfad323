/*
 * Combines the subject content type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Clientsubject extends Element, ClientsubjectType {


}
