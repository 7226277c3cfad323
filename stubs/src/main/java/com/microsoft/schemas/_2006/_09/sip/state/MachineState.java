/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/state):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.state;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "machineState")
public class MachineState {

    @XmlElement(name = "endpointLocation")
    protected String endpointLocation;

    public String getEndpointLocation() {
        return endpointLocation;
    }
}
