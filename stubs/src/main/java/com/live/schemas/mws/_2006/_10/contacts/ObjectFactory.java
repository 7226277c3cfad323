/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.contacts;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/contacts", name = "ObjectID")
    public JAXBElement<String> createObjectID(String value) {
        return new JAXBElement<String>(new QName("http://schemas.live.com/mws/2006/10/contacts", "ObjectID"), String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/contacts", name = "Contact")
    public JAXBElement<MspContact> createContact(MspContact value) {
        return new JAXBElement<MspContact>(new QName("http://schemas.live.com/mws/2006/10/contacts", "Contact"), MspContact.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/contacts", name = "ContactCreateResponse")
    public JAXBElement<MspContactCreateResponse> createContactCreateResponse(MspContactCreateResponse value) {
        return new JAXBElement<MspContactCreateResponse>(new QName("http://schemas.live.com/mws/2006/10/contacts", "ContactCreateResponse"), MspContactCreateResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/contacts", name = "RoleLists")
    public JAXBElement<MspRoleLists> createRoleLists(MspRoleLists value) {
        return new JAXBElement<MspRoleLists>(new QName("http://schemas.live.com/mws/2006/10/contacts", "RoleLists"), MspRoleLists.class, null, value);
    }
}
