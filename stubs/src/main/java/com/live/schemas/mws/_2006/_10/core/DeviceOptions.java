/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceOptions {

    @XmlElement(name = "UserAgent")
    protected UserAgent userAgent;

    @XmlElement(name = "Locale")
    protected String locale;

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(UserAgent value) {
        this.userAgent = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }
}
