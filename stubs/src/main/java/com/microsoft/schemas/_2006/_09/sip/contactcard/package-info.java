/*
 * Stand-in for the package of binding classes generated from the CWA server's schema: its namespace.
 */
@XmlSchema(namespace = "http://schemas.microsoft.com/2006/09/sip/contactcard", elementFormDefault = XmlNsForm.QUALIFIED)
package com.microsoft.schemas._2006._09.sip.contactcard;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
