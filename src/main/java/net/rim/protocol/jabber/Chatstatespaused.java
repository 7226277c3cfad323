/*
 * Binds a single string-valued element tagged with JAXB's Element marker.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Chatstatespaused extends Element {


    String getValue();

    void setValue( String value );
}
