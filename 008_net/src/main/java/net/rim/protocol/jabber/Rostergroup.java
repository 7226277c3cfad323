/*
 * Declares a JAXB element interface holding one string group name.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface Rostergroup extends Element {
    public String getGroup();

    public void setGroup(String group);

}
