/*
 * Java interface for an XML element that carries a single string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Tlsfailure extends Element {

  String getValue();

  void setValue(String value);

}
