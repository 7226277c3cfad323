/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.w3._2004._08.xop.include;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://www.w3.org/2004/08/xop/include", name = "Include")
    public JAXBElement<Include> createInclude(Include value) {
        return new JAXBElement<Include>(new QName("http://www.w3.org/2004/08/xop/include", "Include"), Include.class, null, value);
    }
}
