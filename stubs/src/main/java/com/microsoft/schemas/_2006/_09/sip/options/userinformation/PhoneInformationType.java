/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/options/userinformation):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.options.userinformation;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "phoneInformationType")
public class PhoneInformationType {

    @XmlAttribute(name = "type")
    protected String type;

    public String getType() {
        return type;
    }

    @XmlElement(name = "displayString")
    protected List<LCIDType> displayStrings;

    public List<LCIDType> getDisplayStrings() {
        if (displayStrings == null) {
            displayStrings = new ArrayList<LCIDType>();
        }
        return displayStrings;
    }
}
