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
@XmlType(name = "contactCard")
public class ContactCard {

    @XmlElement(name = "identity")
    protected List<IdentityType> identities;

    public List<IdentityType> getIdentities() {
        if (identities == null) {
            identities = new ArrayList<IdentityType>();
        }
        return identities;
    }

    @XmlElement(name = "phone")
    protected List<PhoneType> phones;

    public List<PhoneType> getPhones() {
        if (phones == null) {
            phones = new ArrayList<PhoneType>();
        }
        return phones;
    }
}
