package net.rim.protocol.im.service.session;

import javax.xml.namespace.QName;

/**
 * Internal helper class for creating correctly formed action URI's.
 */
class ActionInfo
{
    private String requestUri;
    private String responseUri;
    private QName requestQName;
    private QName responseQName;

    /**
     * Gets the action request Uri. Note: does not have "Request" appended to end of action name part of Uri.
     * @return The request Uri
     */
    public String getRequestUri()
    {
        return requestUri;
    }

    /**
     * Gets the action response Uri, which is the request Uri with "Response" appended.
     * @return The response Uri
     */
    public String getResponseUri()
    {
        return responseUri;
    }

    public QName getRequestQName()
    {
        return requestQName;
    }

    public QName getResponseQName()
    {
        return responseQName;
    }

    public String toString()
    {
        return "Action request=" + requestUri + " response=" + responseUri;
    }

    ActionInfo(final ServiceDescriptor service, final String verb)
    {
        // The QName local parts carry a Request or Response suffix, but requestUri has none.
        this(service, verb, new QName(service.getUri(), verb + "Request"),
                new QName(service.getUri(), verb + "Response"));
    }

    private ActionInfo(final ServiceDescriptor service, final String verb, final String request, final String response)
    {
        // A null request or response name yields a null QName. Passing bare null literals would be
        // ambiguous between this overload and the QName one.
        this(service, verb, (request != null) ? new QName(service.getUri(), request) : null, (response != null) ? new QName(service.getUri(),response) : null);
    }

    private ActionInfo(final ServiceDescriptor service, final String verb, final QName requestName, final QName responseName)
    {
        final String uri = service.getUri();
        // For verb "Send", requestUri is the service URI plus "/Send", and responseUri ends in
        // "/SendResponse".
        this.requestUri = uri + "/" + verb;
        this.responseUri = requestUri + "Response";
        this.requestQName = requestName;
        this.responseQName = responseName;
    }
}
