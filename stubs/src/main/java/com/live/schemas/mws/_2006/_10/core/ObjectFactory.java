/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.core;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/core", name = "Notification")
    public JAXBElement<Notification> createNotification(Notification value) {
        return new JAXBElement<Notification>(new QName("http://schemas.live.com/mws/2006/10/core", "Notification"), Notification.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/core", name = "Application")
    public JAXBElement<Application> createApplication(Application value) {
        return new JAXBElement<Application>(new QName("http://schemas.live.com/mws/2006/10/core", "Application"), Application.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/core", name = "DeviceOptions")
    public JAXBElement<DeviceOptions> createDeviceOptions(DeviceOptions value) {
        return new JAXBElement<DeviceOptions>(new QName("http://schemas.live.com/mws/2006/10/core", "DeviceOptions"), DeviceOptions.class, null, value);
    }
}
