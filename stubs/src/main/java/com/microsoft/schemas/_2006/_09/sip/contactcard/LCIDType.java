/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/contactcard):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.contactcard;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lCIDType")
public class LCIDType {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }
}
