/*
 * Declares a JAXB element interface carrying a single string show value.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Clientshow extends Element {
    public String getShow();

    public void setShow(String show);

}
