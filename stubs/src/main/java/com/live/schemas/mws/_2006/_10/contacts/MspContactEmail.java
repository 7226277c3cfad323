/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspContactEmail {

    @XmlElement(name = "EmailAddress")
    protected String emailAddress;

    @XmlElement(name = "ContactEmailType")
    protected MspContactEmailType contactEmailType;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

    public MspContactEmailType getContactEmailType() {
        return contactEmailType;
    }

    public void setContactEmailType(MspContactEmailType value) {
        this.contactEmailType = value;
    }
}
