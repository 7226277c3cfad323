/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike an xjc-generated enum, this stub has no static fromValue(String).
 */
@XmlType(name = "cwaEscalationMode")
@XmlEnum
public enum CwaEscalationMode {

    @XmlEnumValue("escalated")
    ESCALATED("escalated");

    private final String value;

    CwaEscalationMode(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
