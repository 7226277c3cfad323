/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaCategoryEventType")
public class CwaCategoryEventType {

    @XmlAttribute(name = "name")
    protected String name;

    public String getName() {
        return name;
    }

    @XmlAttribute(name = "instance")
    protected Integer instance;

    public Integer getInstance() {
        return instance;
    }

    @XmlAttribute(name = "publishTime")
    protected XMLGregorianCalendar publishTime;

    public XMLGregorianCalendar getPublishTime() {
        return publishTime;
    }

    @XmlAnyElement
    protected Element any;

    public Element getAny() {
        return any;
    }
}
