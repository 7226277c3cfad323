/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaContactType")
public class CwaContactType {

    @XmlAttribute(name = "uri")
    protected String uri;

    public void setUri(String value) {
        this.uri = value;
    }

    @XmlAttribute(name = "name")
    protected String name;

    public void setName(String value) {
        this.name = value;
    }

    @XmlAttribute(name = "subscribed")
    protected Boolean subscribed;

    public void setSubscribed(Boolean value) {
        this.subscribed = value;
    }

    @XmlAttribute(name = "tag")
    protected Boolean tag;

    public void setTag(Boolean value) {
        this.tag = value;
    }

    @XmlElement(name = "group")
    protected List<Integer> groups;

    public List<Integer> getGroups() {
        if (groups == null) {
            groups = new ArrayList<Integer>();
        }
        return groups;
    }
}
