/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspContactGroup {

    @XmlElement(name = "Name")
    protected String name;

    @XmlElement(name = "IsNotMobileVisible")
    protected boolean isNotMobileVisible;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isIsNotMobileVisible() {
        return isNotMobileVisible;
    }

    public void setIsNotMobileVisible(boolean value) {
        this.isNotMobileVisible = value;
    }
}
