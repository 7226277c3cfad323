/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.profile;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Unlike enums generated by JAXB's schema compiler, this stub has no static fromValue(String).
 */
@XmlEnum
public enum MimeTypeEnum {

    @XmlEnumValue("image/jpeg")
    JPG("image/jpeg"),
    @XmlEnumValue("image/png")
    PNG("image/png"),
    @XmlEnumValue("none")
    NONE("none");

    private final String value;

    MimeTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
