/*
 * Binds a single string-valued element through JAXB's Element marker interface.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Authdigest extends Element {


    String getValue();

    void setValue( String value );
}
