/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.ssync;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.xmlsoap.org/ws/2005/08/ssync", name = "DataSetChanges")
    public JAXBElement<DataSetChanges> createDataSetChanges(DataSetChanges value) {
        return new JAXBElement<DataSetChanges>(new QName("http://schemas.xmlsoap.org/ws/2005/08/ssync", "DataSetChanges"), DataSetChanges.class, null, value);
    }
}
