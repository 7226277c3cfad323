/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.core;

import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.Registration;
import com.live.schemas.mws._2006._10.messaging.Subscription;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Notification {

    @XmlElement(name = "Call", namespace = "http://schemas.live.com/mws/2006/10/messaging")
    protected Call call;

    @XmlElement(name = "Registration", namespace = "http://schemas.live.com/mws/2006/10/messaging")
    protected Registration registration;

    @XmlElement(name = "Subscription", namespace = "http://schemas.live.com/mws/2006/10/messaging")
    protected List<Subscription> subscription;

    public Call getCall() {
        return call;
    }

    public void setCall(Call value) {
        this.call = value;
    }

    public Registration getRegistration() {
        return registration;
    }

    public void setRegistration(Registration value) {
        this.registration = value;
    }

    public List<Subscription> getSubscription() {
        if (subscription == null) {
            subscription = new ArrayList<Subscription>();
        }
        return subscription;
    }
}
