/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum PresenceStatusType {

    @XmlEnumValue("Online")
    ONLINE("Online"),
    @XmlEnumValue("Offline")
    OFFLINE("Offline"),
    @XmlEnumValue("Busy")
    BUSY("Busy"),
    @XmlEnumValue("BeRightBack")
    BE_RIGHT_BACK("BeRightBack"),
    @XmlEnumValue("Away")
    AWAY("Away"),
    @XmlEnumValue("OnThePhone")
    ON_THE_PHONE("OnThePhone"),
    @XmlEnumValue("OutToLunch")
    OUT_TO_LUNCH("OutToLunch");

    private final String value;

    PresenceStatusType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static PresenceStatusType fromValue(String v) {
        for (PresenceStatusType c : values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
