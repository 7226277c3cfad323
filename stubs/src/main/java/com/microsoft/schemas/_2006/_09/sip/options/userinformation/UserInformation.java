/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/options/userinformation):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.options.userinformation;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userInformation")
public class UserInformation {

    @XmlElement(name = "phones")
    protected Phones phones;

    public Phones getPhones() {
        return phones;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Phones {

        @XmlElement(name = "phone")
        protected List<PhoneInformationType> phones;

        public List<PhoneInformationType> getPhones() {
            if (phones == null) {
                phones = new ArrayList<PhoneInformationType>();
            }
            return phones;
        }
    }
}
