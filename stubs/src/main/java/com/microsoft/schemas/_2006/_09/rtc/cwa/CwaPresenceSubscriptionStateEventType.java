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
@XmlType(name = "cwaPresenceSubscriptionStateEventType")
public class CwaPresenceSubscriptionStateEventType extends CwaEventBaseType {

    @XmlElement(name = "user")
    protected List<User> users;

    public List<User> getUsers() {
        if (users == null) {
            users = new ArrayList<User>();
        }
        return users;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class User {

        @XmlAttribute(name = "uri")
        protected String uri;

        public String getUri() {
            return uri;
        }

        @XmlAttribute(name = "state")
        protected CwaPresenceSubscriptionState state;

        public CwaPresenceSubscriptionState getState() {
            return state;
        }
    }
}
