/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cwaEvents")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaEvents")
public class CwaEvents {

    @XmlAttribute(name = "sid")
    protected BigInteger sid;

    public BigInteger getSid() {
        return sid;
    }

    @XmlAttribute(name = "ackId")
    protected BigInteger ackId;

    public BigInteger getAckId() {
        return ackId;
    }

    @XmlAttribute(name = "pollWaitTime")
    protected Long pollWaitTime;

    public Long getPollWaitTime() {
        return pollWaitTime;
    }

    @XmlElements({
        @XmlElement(name = "pollFailed", type = CwaFailureType.class),
        @XmlElement(name = "requestSucceeded", type = CwaRequestSucceededEventType.class),
        @XmlElement(name = "requestFailed", type = CwaRequestFailedEventType.class),
        @XmlElement(name = "userPresence", type = CwaUserPresenceEventType.class),
        @XmlElement(name = "selfPresence", type = CwaSelfPresenceEventType.class),
        @XmlElement(name = "contactGroup", type = CwaContactGroupEventType.class),
        @XmlElement(name = "subscribers", type = CwaSubscribersEventType.class),
        @XmlElement(name = "presenceSubscriptionState", type = CwaPresenceSubscriptionStateEventType.class),
        @XmlElement(name = "locationProfiles", type = CwaLocationProfilesEventType.class),
        @XmlElement(name = "configurations", type = CwaConfigurationsEventType.class),
        @XmlElement(name = "containerList", type = CwaContainerListEventType.class),
        @XmlElement(name = "searchResults", type = CwaSearchResultsEventType.class),
        @XmlElement(name = "conference", type = Conference.class)
    })
    protected List<Object> pollFailedsAndRequestSucceededsAndRequestFaileds;

    public List<Object> getPollFailedsAndRequestSucceededsAndRequestFaileds() {
        if (pollFailedsAndRequestSucceededsAndRequestFaileds == null) {
            pollFailedsAndRequestSucceededsAndRequestFaileds = new ArrayList<Object>();
        }
        return pollFailedsAndRequestSucceededsAndRequestFaileds;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Conference extends CwaEventBaseType {

        @XmlAttribute(name = "confId")
        protected long confId;

        public long getConfId() {
            return confId;
        }

        @XmlAttribute(name = "escalationMode")
        protected CwaEscalationMode escalationMode;

        public CwaEscalationMode getEscalationMode() {
            return escalationMode;
        }

        @XmlElement(name = "imSessionState")
        protected CwaMediaSessionStateType imSessionState;

        public CwaMediaSessionStateType getImSessionState() {
            return imSessionState;
        }

        @XmlElement(name = "imSessionReceived")
        protected CwaImSessionReceivedType imSessionReceived;

        public CwaImSessionReceivedType getImSessionReceived() {
            return imSessionReceived;
        }

        @XmlElement(name = "messageReceived")
        protected CwaMessageReceivedType messageReceived;

        public CwaMessageReceivedType getMessageReceived() {
            return messageReceived;
        }

        @XmlElement(name = "initiateImSessionAccepted")
        protected CwaInitiateImSessionAcceptedType initiateImSessionAccepted;

        public CwaInitiateImSessionAcceptedType getInitiateImSessionAccepted() {
            return initiateImSessionAccepted;
        }

        @XmlElement(name = "inviteFailed")
        protected CwaInviteFailedType inviteFailed;

        public CwaInviteFailedType getInviteFailed() {
            return inviteFailed;
        }

        @XmlElement(name = "composingState")
        protected CwaComposingStateReceivedType composingState;

        public CwaComposingStateReceivedType getComposingState() {
            return composingState;
        }

        @XmlElement(name = "participant")
        protected CwaParticipantType participant;

        public CwaParticipantType getParticipant() {
            return participant;
        }

        @XmlElement(name = "participantRemoved")
        protected String participantRemoved;

        public String getParticipantRemoved() {
            return participantRemoved;
        }

        @XmlElement(name = "voIPReceived")
        protected String voIPReceived;

        public String getVoIPReceived() {
            return voIPReceived;
        }
    }
}
