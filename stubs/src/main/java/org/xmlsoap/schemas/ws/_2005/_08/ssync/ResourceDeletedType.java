/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.ssync;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceDeletedType {

    @XmlElement(name = "EndPointReference")
    protected ObjectReferenceType endPointReference;

    public ObjectReferenceType getEndPointReference() {
        return endPointReference;
    }

    public void setEndPointReference(ObjectReferenceType value) {
        this.endPointReference = value;
    }
}
