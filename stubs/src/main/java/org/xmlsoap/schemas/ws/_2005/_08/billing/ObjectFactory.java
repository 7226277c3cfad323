/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.billing;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.xmlsoap.org/ws/2005/08/billing", name = "Billing")
    public JAXBElement<BillingType> createBilling(BillingType value) {
        return new JAXBElement<BillingType>(new QName("http://schemas.xmlsoap.org/ws/2005/08/billing", "Billing"), BillingType.class, null, value);
    }
}
