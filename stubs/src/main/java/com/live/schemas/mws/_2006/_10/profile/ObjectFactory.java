/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.profile;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/profile", name = "Profile")
    public JAXBElement<MspProfile> createProfile(MspProfile value) {
        return new JAXBElement<MspProfile>(new QName("http://schemas.live.com/mws/2006/10/profile", "Profile"), MspProfile.class, null, value);
    }
}
