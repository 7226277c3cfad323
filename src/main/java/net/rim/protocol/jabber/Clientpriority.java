/*
 * Binds an element whose value is a Java byte, limiting it to -128 through 127.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Clientpriority extends Element {


    byte getValue();

    void setValue( byte value );
}
