/*
 * Adds nothing of its own: both constructors pass straight to ContainerType, which either derives
 * the body names from the verb or takes them as given.
 */
package net.rim.protocol.im.service.session;

import javax.xml.namespace.QName;

/**
 * An operation the client invokes on a service.
 */
public class ServiceRequest extends ContainerType
{
    public ServiceRequest(final ServiceDescriptor service, final String verb)
    {
        super(service, verb);
    }

    public ServiceRequest(final ServiceDescriptor service, final String verb, final QName requestName, final QName responseName)
    {
        super(service, verb, requestName, responseName);
    }
}
