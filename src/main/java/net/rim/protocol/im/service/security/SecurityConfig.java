package net.rim.protocol.im.service.security;

/**
 * Configuration settings for the security manager.
 * 
 */
public class SecurityConfig
{
    /**
     * Default retry count. SecurityClient also uses it as the core pool size of its scheduler.
     */
    public static final int RETRY_LIMIT = 10;
    /**
     * One hour. Tokens and policies are refreshed this long before they expire.
     */
    public static final int EXPIRY_MARGIN_MS = 3600000;

    private final String endpointUrl;
    private final String namespace;
    private final String soapAction;
    private final SecurityParser parser;
    private final boolean secure;
    private int retryCount;
    private int expiryMarginMs;

    /**
     * Creates a new set of configuration settings.
     * 
     * @param endpointUrl
     *            URL of the policy document service.
     * @param namespace
     *            security namespace to use
     * @param soapAction 
     *            security SOAP action to use
     * @param secure
     *            Indicates whether provider expects secure transport layer. This will affect how
     *            session tokens are submitted to providers.
     * @param parser
     *            security parser to use
     */
    public SecurityConfig( final String endpointUrl, final String namespace, final String soapAction, final boolean secure, final SecurityParser parser )
    {
        this.endpointUrl = endpointUrl;
        this.namespace = namespace;
        this.soapAction = soapAction;
        this.parser = parser;
        this.secure = secure;
        retryCount = RETRY_LIMIT;
        expiryMarginMs = EXPIRY_MARGIN_MS;
    }

    public String getEndpointUrl()
    {
        return endpointUrl;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getSoapAction()
    {
        return soapAction;
    }

    public SecurityParser getParser()
    {
        return parser;
    }

    public boolean isSecure()
    {
        return secure;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Read only when a SecurityClient is constructed, so changing it afterwards has no effect on
     * that client.
     */
    public void setRetryCount( final int retryCount )
    {
        this.retryCount = retryCount;
    }

    public int getExpiryMarginMs()
    {
        return expiryMarginMs;
    }

    /**
     * Read on every scheduleExpiry call. If it meets or exceeds the remaining lifetime, no refresh
     * is scheduled.
     */
    public void setExpiryMarginMs( final int expiryMarginMs )
    {
        this.expiryMarginMs = expiryMarginMs;
    }
}
