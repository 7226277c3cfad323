/*
 * Joins the query content type with JAXB's Element marker, adding no members.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Authquery extends Element, AuthqueryType {


}
