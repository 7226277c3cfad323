/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/note):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.note;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "note")
public class Note {

    @XmlElement(name = "body")
    protected List<Body> bodies;

    public List<Body> getBodies() {
        if (bodies == null) {
            bodies = new ArrayList<Body>();
        }
        return bodies;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Body {

        @XmlAttribute(name = "type")
        protected String type;

        public String getType() {
            return type;
        }

        @XmlValue
        protected String value;

        public String getValue() {
            return value;
        }
    }
}
