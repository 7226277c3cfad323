package net.rim.protocol.im.service.session;

import javax.xml.namespace.QName;

/**
 * The constants for the Core WSDL service.
 */
public  interface CoreConstants
{
 /**
  * The core service uri/namespace
  */
 static final String NAMESPACE = "http://schemas.live.com/mws/2006/10/core";
 /**
  * The core service namespace prefix
  */
 static final String PREFIX = "mws";
     
     
 
 /**
  * Notification element
  */
 static final QName NOTIFICATION_QNAME = new QName(NAMESPACE, "Notification", PREFIX);
     
 /**
  * Debug element
  */
 static final QName DEBUG_QNAME = new QName(NAMESPACE, "Debug", PREFIX);
}
