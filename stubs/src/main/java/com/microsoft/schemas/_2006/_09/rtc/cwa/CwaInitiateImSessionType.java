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
@XmlType(name = "cwaInitiateImSessionType")
public class CwaInitiateImSessionType {

    @XmlElement(name = "uris")
    protected CwaUriListType uris;

    public void setUris(CwaUriListType value) {
        this.uris = value;
    }

    @XmlElement(name = "message")
    protected CwaMessageType message;

    public void setMessage(CwaMessageType value) {
        this.message = value;
    }
}
