/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.spaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MspPostRequest {

    @XmlElement(name = "Item")
    protected MspItem item;

    public MspItem getItem() {
        return item;
    }

    public void setItem(MspItem value) {
        this.item = value;
    }
}
