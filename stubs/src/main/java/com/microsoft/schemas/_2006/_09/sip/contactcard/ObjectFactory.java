/*
 * Stand-in for a binding class generated from the CWA server's schema (sip/contactcard):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.sip.contactcard;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ContactCard createContactCard() {
        return new ContactCard();
    }
}
