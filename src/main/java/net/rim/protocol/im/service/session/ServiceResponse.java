/*
 * Offers only the constructor that derives names from the verb, so its body names always come from
 * ActionInfo.
 */
package net.rim.protocol.im.service.session;

/**
 * An operation the service invokes on the client, which the client answers.
 */
public class ServiceResponse extends ContainerType
{
    public ServiceResponse(final ServiceDescriptor service, final String verb)
    {
        super(service, verb);
    }
}
