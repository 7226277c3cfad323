/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaRequestAcceptedType")
public class CwaRequestAcceptedType extends CwaResponseBaseType {

    @XmlAttribute(name = "sid")
    protected Long sid;

    public Long getSid() {
        return sid;
    }

    @XmlAttribute(name = "pollWaitTime")
    protected Long pollWaitTime;

    public Long getPollWaitTime() {
        return pollWaitTime;
    }
}
