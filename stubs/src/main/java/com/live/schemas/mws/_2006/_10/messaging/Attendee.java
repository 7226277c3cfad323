/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Attendee {

    @XmlElement(name = "ID")
    protected String id;

    @XmlElement(name = "PassportName")
    protected String passportName;

    @XmlElement(name = "DisplayName")
    protected String displayName;

    public String getID() {
        return id;
    }

    public void setID(String value) {
        this.id = value;
    }

    public String getPassportName() {
        return passportName;
    }

    public void setPassportName(String value) {
        this.passportName = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }
}
