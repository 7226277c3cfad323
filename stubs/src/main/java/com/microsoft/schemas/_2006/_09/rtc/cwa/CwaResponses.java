/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cwaResponses")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaResponses")
public class CwaResponses {

    @XmlElementRefs({
        @XmlElementRef(name = "requestSucceeded", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "requestAccepted", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class),
        @XmlElementRef(name = "requestFailed", namespace = "http://schemas.microsoft.com/2006/09/rtc/cwa", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> requestSucceededsAndRequestAcceptedsAndRequestFaileds;

    public List<JAXBElement<?>> getRequestSucceededsAndRequestAcceptedsAndRequestFaileds() {
        if (requestSucceededsAndRequestAcceptedsAndRequestFaileds == null) {
            requestSucceededsAndRequestAcceptedsAndRequestFaileds = new ArrayList<JAXBElement<?>>();
        }
        return requestSucceededsAndRequestAcceptedsAndRequestFaileds;
    }
}
