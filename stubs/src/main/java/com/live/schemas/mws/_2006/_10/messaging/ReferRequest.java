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
public class ReferRequest {

    @XmlElement(name = "Call")
    protected Call call;

    @XmlElement(name = "Attendee")
    protected List<Attendee> attendee;

    public Call getCall() {
        return call;
    }

    public void setCall(Call value) {
        this.call = value;
    }

    public List<Attendee> getAttendee() {
        if (attendee == null) {
            attendee = new ArrayList<Attendee>();
        }
        return attendee;
    }
}
