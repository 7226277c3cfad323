/*
 * Declares a JAXB element interface holding one string value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Clientthread extends Element {
    public String getValue();

    public void setValue(String value);

}
