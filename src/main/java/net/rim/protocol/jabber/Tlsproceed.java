/*
 * Java interface for an XML element whose only content is a string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Tlsproceed extends Element {

  String getValue();

  void setValue(String value);

}
