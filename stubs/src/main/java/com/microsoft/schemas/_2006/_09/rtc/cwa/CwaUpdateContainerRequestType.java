/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaUpdateContainerRequestType")
public class CwaUpdateContainerRequestType extends CwaRequestBaseType {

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
        protected Integer id;

        public void setId(Integer value) {
            this.id = value;
        }

        @XmlElementRefs({
            @XmlElementRef(name = "addMember", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
            @XmlElementRef(name = "deleteMember", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class)
        })
        protected List<JAXBElement<CwaContainerMemberType>> addMembersAndDeleteMembers;

        public List<JAXBElement<CwaContainerMemberType>> getAddMembersAndDeleteMembers() {
            if (addMembersAndDeleteMembers == null) {
                addMembersAndDeleteMembers = new ArrayList<JAXBElement<CwaContainerMemberType>>();
            }
            return addMembersAndDeleteMembers;
        }
    }
}
