/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2004._08.addressing;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ReferencePropertiesType {

    @XmlAnyElement(lax = true)
    protected List<Object> rest;

    public List<Object> getRest() {
        if (rest == null) {
            rest = new ArrayList<Object>();
        }
        return rest;
    }
}
