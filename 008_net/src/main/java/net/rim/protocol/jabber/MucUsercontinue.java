/*
 * Declares a JAXB element interface holding one string thread property.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface MucUsercontinue extends Element {
    public String getThread();

    public void setThread(String thread);

}
