/*
 * Declares a JAXB element interface carrying a single byte priority.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Clientpriority extends Element {
    public byte getPriority();

    public void setPriority(byte priority);

}
