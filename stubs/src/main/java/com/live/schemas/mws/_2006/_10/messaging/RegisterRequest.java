/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class RegisterRequest {

    @XmlElement(name = "NotificationUrl")
    protected String notificationUrl;

    @XmlElement(name = "Expires")
    protected long expires;

    @XmlElement(name = "AutoOffline")
    protected long autoOffline;

    @XmlElement(name = "MobileCapabilities")
    protected long mobileCapabilities;

    @XmlElement(name = "SubscribedNotifications")
    protected long subscribedNotifications;

    @XmlElement(name = "MessengerArgot")
    protected MessengerArgot messengerArgot;

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public void setNotificationUrl(String value) {
        this.notificationUrl = value;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long value) {
        this.expires = value;
    }

    public long getAutoOffline() {
        return autoOffline;
    }

    public void setAutoOffline(long value) {
        this.autoOffline = value;
    }

    public long getMobileCapabilities() {
        return mobileCapabilities;
    }

    public void setMobileCapabilities(long value) {
        this.mobileCapabilities = value;
    }

    public long getSubscribedNotifications() {
        return subscribedNotifications;
    }

    public void setSubscribedNotifications(long value) {
        this.subscribedNotifications = value;
    }

    public MessengerArgot getMessengerArgot() {
        return messengerArgot;
    }

    public void setMessengerArgot(MessengerArgot value) {
        this.messengerArgot = value;
    }
}
