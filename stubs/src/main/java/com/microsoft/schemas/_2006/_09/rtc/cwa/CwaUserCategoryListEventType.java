/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaUserCategoryListEventType")
public class CwaUserCategoryListEventType {

    @XmlAttribute(name = "uri")
    protected String uri;

    public String getUri() {
        return uri;
    }

    @XmlAttribute(name = "iconUri")
    protected String iconUri;

    public String getIconUri() {
        return iconUri;
    }

    @XmlAttribute(name = "sourceNetwork")
    protected CwaSourceNetwork sourceNetwork;

    public CwaSourceNetwork getSourceNetwork() {
        return sourceNetwork;
    }

    @XmlElement(name = "cwaCategory")
    protected List<CwaCategoryEventType> cwaCategories;

    public List<CwaCategoryEventType> getCwaCategories() {
        if (cwaCategories == null) {
            cwaCategories = new ArrayList<CwaCategoryEventType>();
        }
        return cwaCategories;
    }
}
