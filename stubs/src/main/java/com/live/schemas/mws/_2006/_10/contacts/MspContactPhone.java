/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspContactPhone {

    @XmlElement(name = "PhoneNumber")
    protected String phoneNumber;

    @XmlElement(name = "ContactPhoneType")
    protected MspContactPhoneType contactPhoneType;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    public MspContactPhoneType getContactPhoneType() {
        return contactPhoneType;
    }

    public void setContactPhoneType(MspContactPhoneType value) {
        this.contactPhoneType = value;
    }
}
