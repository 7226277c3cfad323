/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaInitiateSessionRequestType")
public class CwaInitiateSessionRequestType extends CwaRequestBaseType {

    @XmlAttribute(name = "securityMode")
    protected CwaSessionSecurityMode securityMode;

    public void setSecurityMode(CwaSessionSecurityMode value) {
        this.securityMode = value;
    }

    @XmlElement(name = "userStateAvailability")
    protected Long userStateAvailability;

    public void setUserStateAvailability(Long value) {
        this.userStateAvailability = value;
    }

    @XmlElement(name = "signInData")
    protected String signInData;

    public void setSignInData(String value) {
        this.signInData = value;
    }

    @XmlElement(name = "options")
    protected Options options;

    public void setOptions(Options value) {
        this.options = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Options {

        @XmlAttribute(name = "autoPublishMachineState")
        protected Boolean autoPublishMachineState;

        public void setAutoPublishMachineState(Boolean value) {
            this.autoPublishMachineState = value;
        }
    }
}
