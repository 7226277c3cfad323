/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum MspContactEmailType {

    @XmlEnumValue("ContactEmailPersonal")
    CONTACT_EMAIL_PERSONAL("ContactEmailPersonal"),
    @XmlEnumValue("ContactEmailBusiness")
    CONTACT_EMAIL_BUSINESS("ContactEmailBusiness"),
    @XmlEnumValue("ContactEmailOther")
    CONTACT_EMAIL_OTHER("ContactEmailOther"),
    @XmlEnumValue("ContactEmailMessenger")
    CONTACT_EMAIL_MESSENGER("ContactEmailMessenger");

    private final String value;

    MspContactEmailType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
