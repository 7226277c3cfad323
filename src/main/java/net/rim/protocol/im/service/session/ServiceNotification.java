/*
 * Reuses ContainerType, with the body name as the request name and a null response name.
 */
package net.rim.protocol.im.service.session;

import javax.xml.namespace.QName;

/**
 * A one-way message from the service; its body is the named element and it has no response.
 */
public class ServiceNotification extends ContainerType
{
    public ServiceNotification(final ServiceDescriptor service, final String verb, final QName bodyName)
    {
        super(service, verb, bodyName, null);
    }
}
