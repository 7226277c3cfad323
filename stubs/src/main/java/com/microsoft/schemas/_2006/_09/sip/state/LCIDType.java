/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/state):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.state;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lCIDType")
public class LCIDType {

    @XmlAttribute(name = "LCID")
    protected Long LCID;

    public Long getLCID() {
        return LCID;
    }

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }
}
