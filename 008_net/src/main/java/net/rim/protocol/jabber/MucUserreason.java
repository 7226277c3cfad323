/*
 * Declares a JAXB element interface holding one string reason property.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface MucUserreason extends Element {
    public String getReason();

    public void setReason(String reason);

}
