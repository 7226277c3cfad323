/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/contactcard):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.contactcard;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameType")
public class NameType {

    @XmlElement(name = "displayName")
    protected List<LCIDType> displayNames;

    public List<LCIDType> getDisplayNames() {
        if (displayNames == null) {
            displayNames = new ArrayList<LCIDType>();
        }
        return displayNames;
    }
}
