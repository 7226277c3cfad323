/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaLogonRequestType")
public class CwaLogonRequestType extends CwaRequestBaseType {

    @XmlElement(name = "user")
    protected String user;

    public void setUser(String value) {
        this.user = value;
    }

    @XmlElement(name = "password")
    protected String password;

    public void setPassword(String value) {
        this.password = value;
    }
}
