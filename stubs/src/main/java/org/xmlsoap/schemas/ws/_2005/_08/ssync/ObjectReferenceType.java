/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.ssync;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import org.xmlsoap.schemas.ws._2004._08.addressing.ReferencePropertiesType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectReferenceType {

    @XmlElement(name = "Address", namespace = "http://schemas.xmlsoap.org/ws/2004/08/addressing")
    protected String address;

    @XmlElement(name = "ReferenceProperties", namespace = "http://schemas.xmlsoap.org/ws/2004/08/addressing")
    protected ReferencePropertiesType referenceProperties;

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public ReferencePropertiesType getReferenceProperties() {
        return referenceProperties;
    }

    public void setReferenceProperties(ReferencePropertiesType value) {
        this.referenceProperties = value;
    }
}
