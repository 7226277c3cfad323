/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/state):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.state;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activityType")
public class ActivityType {

    @XmlAttribute(name = "token")
    protected String token;

    public String getToken() {
        return token;
    }

    @XmlElement(name = "custom")
    protected List<LCIDType> customs;

    public List<LCIDType> getCustoms() {
        if (customs == null) {
            customs = new ArrayList<LCIDType>();
        }
        return customs;
    }
}
