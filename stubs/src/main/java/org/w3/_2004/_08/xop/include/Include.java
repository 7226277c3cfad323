/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.w3._2004._08.xop.include;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Include {

    @XmlAttribute(name = "href")
    protected String href;

    public String getHref() {
        return href;
    }

    public void setHref(String value) {
        this.href = value;
    }
}
