/*
 * Java interface that combines the Element type with the VCardType list of children.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface VCardvCard extends Element, VCardType {
}
