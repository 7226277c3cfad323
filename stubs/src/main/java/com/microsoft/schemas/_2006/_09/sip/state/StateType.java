/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/state):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.state;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stateType")
public class StateType {

    @XmlElement(name = "availability")
    protected long availability;

    public long getAvailability() {
        return availability;
    }

    @XmlElement(name = "activity")
    protected List<ActivityType> activities;

    public List<ActivityType> getActivities() {
        if (activities == null) {
            activities = new ArrayList<ActivityType>();
        }
        return activities;
    }
}
