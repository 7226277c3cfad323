/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://schemas.live.com/mws/2006/10/spaces", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.live.schemas.mws._2006._10.spaces;
