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
@XmlType(name = "cwaContainerListEventType")
public class CwaContainerListEventType extends CwaEventBaseType {

    @XmlElement(name = "container")
    protected List<Container> containers;

    public List<Container> getContainers() {
        if (containers == null) {
            containers = new ArrayList<Container>();
        }
        return containers;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Container {

        @XmlAttribute(name = "id")
        protected int id;

        public int getId() {
            return id;
        }

        @XmlElement(name = "member")
        protected List<CwaContainerMemberType> members;

        public List<CwaContainerMemberType> getMembers() {
            if (members == null) {
                members = new ArrayList<CwaContainerMemberType>();
            }
            return members;
        }
    }
}
