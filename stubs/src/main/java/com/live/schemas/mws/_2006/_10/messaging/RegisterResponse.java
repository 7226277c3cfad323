/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class RegisterResponse {

    @XmlElement(name = "Status")
    protected String status;

    @XmlElement(name = "Expires")
    protected long expires;

    @XmlElement(name = "AutoOffline")
    protected long autoOffline;

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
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
}
