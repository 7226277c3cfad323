/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Call {

    @XmlElement(name = "CallID")
    protected String callID;

    @XmlElement(name = "From")
    protected String from;

    @XmlElement(name = "To")
    protected String to;

    @XmlElement(name = "Attendee")
    protected List<Attendee> attendee;

    public String getCallID() {
        return callID;
    }

    public void setCallID(String value) {
        this.callID = value;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String value) {
        this.to = value;
    }

    public List<Attendee> getAttendee() {
        if (attendee == null) {
            attendee = new ArrayList<Attendee>();
        }
        return attendee;
    }
}
