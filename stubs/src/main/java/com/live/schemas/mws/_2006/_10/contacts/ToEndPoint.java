/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ToEndPoint {

    @XmlElement(name = "Id")
    protected String id;

    @XmlElement(name = "IMEndPoint")
    protected String imEndPoint;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getIMEndPoint() {
        return imEndPoint;
    }

    public void setIMEndPoint(String value) {
        this.imEndPoint = value;
    }
}
