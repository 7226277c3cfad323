/*
 * Pairs an ActionInfo, built from a service and a verb, with the names of the request and response
 * bodies. The action URIs always come from ActionInfo; the body names come from it too, unless the
 * caller gives them.
 */
package net.rim.protocol.im.service.session;

import javax.xml.namespace.QName;

/**
 * One operation of a service: the action URIs of its request and its response, and the names of
 * their body elements.
 */
public class ContainerType
{
    private final ActionInfo action;
    private final QName requestName;
    private final QName responseName;

    /**
     * The bodies are named after the verb: "Send" gives SendRequest and SendResponse.
     */
    public ContainerType(final ServiceDescriptor service, final String verb)
    {
        this.action = new ActionInfo(service, verb);
        // The names are fetched once here and kept, so the getters always return these same
        // objects.
        this.requestName = action.getRequestQName();
        this.responseName = action.getResponseQName();
    }

    /**
     * A null name means that message has no body.
     */
    public ContainerType(final ServiceDescriptor service, final String verb, final QName requestName, final QName responseName)
    {
        // ActionInfo still supplies the URIs; only the names are given here, and a null is kept as
        // it is.
        this.action = new ActionInfo(service, verb);
        this.requestName = requestName;
        this.responseName = responseName;
    }

    public String getRequestAction()
    {
        return action.getRequestUri();
    }

    public String getResponseAction()
    {
        return action.getResponseUri();
    }

    public QName getRequestName()
    {
        return requestName;
    }

    public QName getResponseName()
    {
        return responseName;
    }
}
