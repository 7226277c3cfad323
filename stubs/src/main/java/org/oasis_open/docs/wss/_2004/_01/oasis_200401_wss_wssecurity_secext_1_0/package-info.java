/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package org.oasis_open.docs.wss._2004._01.oasis_200401_wss_wssecurity_secext_1_0;
