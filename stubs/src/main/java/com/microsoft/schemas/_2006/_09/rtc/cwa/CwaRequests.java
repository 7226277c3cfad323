/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cwaRequests")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaRequests")
public class CwaRequests {

    @XmlAttribute(name = "sid")
    protected BigInteger sid;

    public void setSid(BigInteger value) {
        this.sid = value;
    }

    @XmlElementRefs({
        @XmlElementRef(name = "logon", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "initiateSession", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "terminateSession", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "addGroup", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "deleteGroup", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "updateGroup", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "addContact", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "updateContact", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "deleteContact", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "acknowledgeSubscriber", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "subscribePresence", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "unSubscribePresence", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "queryPresence", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "updateContainer", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "conference", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> logonsAndInitiateSessionsAndTerminateSessions;

    public List<JAXBElement<?>> getLogonsAndInitiateSessionsAndTerminateSessions() {
        if (logonsAndInitiateSessionsAndTerminateSessions == null) {
            logonsAndInitiateSessionsAndTerminateSessions = new ArrayList<JAXBElement<?>>();
        }
        return logonsAndInitiateSessionsAndTerminateSessions;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Conference {

        @XmlAttribute(name = "confId")
        protected Long confId;

        public void setConfId(Long value) {
            this.confId = value;
        }

        @XmlAttribute(name = "rid")
        protected String rid;

        public void setRid(String value) {
            this.rid = value;
        }

        @XmlElement(name = "notifyComposing")
        protected CwaComposingState notifyComposing;

        public void setNotifyComposing(CwaComposingState value) {
            this.notifyComposing = value;
        }

        @XmlElement(name = "terminateImSession")
        protected String terminateImSession;

        public void setTerminateImSession(String value) {
            this.terminateImSession = value;
        }

        @XmlElement(name = "initiateImSession")
        protected CwaInitiateImSessionType initiateImSession;

        public void setInitiateImSession(CwaInitiateImSessionType value) {
            this.initiateImSession = value;
        }

        @XmlElement(name = "inviteParticipants")
        protected InviteParticipants inviteParticipants;

        public void setInviteParticipants(InviteParticipants value) {
            this.inviteParticipants = value;
        }

        @XmlElement(name = "acceptImSession")
        protected String acceptImSession;

        public void setAcceptImSession(String value) {
            this.acceptImSession = value;
        }

        @XmlElement(name = "sendMessage")
        protected CwaMessageType sendMessage;

        public void setSendMessage(CwaMessageType value) {
            this.sendMessage = value;
        }

        @XmlElement(name = "voIPTerminate")
        protected CwaVoIPTerminateType voIPTerminate;

        public void setVoIPTerminate(CwaVoIPTerminateType value) {
            this.voIPTerminate = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class InviteParticipants {

            @XmlElement(name = "uris")
            protected CwaUriListType uris;

            public void setUris(CwaUriListType value) {
                this.uris = value;
            }
        }
    }
}
