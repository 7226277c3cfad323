/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum MspContactPhoneType {

    @XmlEnumValue("ContactPhonePersonal")
    CONTACT_PHONE_PERSONAL("ContactPhonePersonal"),
    @XmlEnumValue("ContactPhoneBusiness")
    CONTACT_PHONE_BUSINESS("ContactPhoneBusiness"),
    @XmlEnumValue("ContactPhoneMobile")
    CONTACT_PHONE_MOBILE("ContactPhoneMobile"),
    @XmlEnumValue("ContactPhoneFax")
    CONTACT_PHONE_FAX("ContactPhoneFax"),
    @XmlEnumValue("ContactPhoneOther")
    CONTACT_PHONE_OTHER("ContactPhoneOther");

    private final String value;

    MspContactPhoneType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
