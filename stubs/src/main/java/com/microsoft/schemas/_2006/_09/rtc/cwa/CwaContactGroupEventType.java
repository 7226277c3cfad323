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
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaContactGroupEventType")
public class CwaContactGroupEventType extends CwaEventBaseType {

    @XmlElements({
        @XmlElement(name = "group", type = Group.class),
        @XmlElement(name = "contact", type = Contact.class)
    })
    protected List<Object> groupsAndContacts;

    public List<Object> getGroupsAndContacts() {
        if (groupsAndContacts == null) {
            groupsAndContacts = new ArrayList<Object>();
        }
        return groupsAndContacts;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Group {

        @XmlAttribute(name = "id")
        protected int id;

        public int getId() {
            return id;
        }

        @XmlAttribute(name = "name")
        protected String name;

        public String getName() {
            return name;
        }

        @XmlAttribute(name = "externalUri")
        protected String externalUri;

        public String getExternalUri() {
            return externalUri;
        }

        @XmlAttribute(name = "action")
        protected CwaContactGroupAction action;

        public CwaContactGroupAction getAction() {
            return action;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Contact {

        @XmlAttribute(name = "uri")
        protected String uri;

        public String getUri() {
            return uri;
        }

        @XmlAttribute(name = "action")
        protected CwaContactGroupAction action;

        public CwaContactGroupAction getAction() {
            return action;
        }

        @XmlAttribute(name = "tag")
        protected Boolean tag;

        public Boolean isTag() {
            return tag;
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
}
