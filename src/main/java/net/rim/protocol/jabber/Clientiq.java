package net.rim.protocol.jabber;

import javax.xml.bind.Element;

/**
 * Element form of ClientiqType, so it can be handled as an element directly.
 */
public interface Clientiq extends Element, ClientiqType {


}
