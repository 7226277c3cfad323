package net.rim.web.server.servlets.admincommands.configuration;

/**
 * This class defines all the views related to configuration elements.
 */
public class Views
{
    /** The Configuration View. */
    public static final String CONFIGURATION_VIEW = "Configuration";
    /** The Confirm Configuration View. */
    public static final String CONFIRM_CONFIGURATION_VIEW = "ConfirmConfiguration";
    /** The General Configuration View. */
    public static final String GENERAL_CONFIGURATION_VIEW = "GeneralConfiguration";
    /**
     * The Cached Configuration View.
     */
    public static final String CACHED_CONFIGURATION_VIEW = "CachedConfiguration";
    /** The HTTP Configuration View. */
    public static final String HTTP_CONFIGURATION_VIEW = "HTTPConfiguration";
    /** The OCSP Configuration View. */
    public static final String OCSP_CONFIGURATION_VIEW = "OCSPConfiguration";
    /** The TLS Configuration View. */
    public static final String TLS_CONFIGURATION_VIEW = "TLSConfiguration";

    // do not allow instantiation of this class
    private Views()
    {
    }
    /** The LDAP Configuration View. */
    public static final String LDAP_CONFIGURATION_VIEW = "LDAPConfiguration";
    /** The Logging Configuration View. */
    public static final String LOGGING_CONFIGURATION_VIEW = "LoggingConfiguration";
    /** The PAP Configuration View. */
    public static final String PAP_CONFIGURATION_VIEW = "PAPConfiguration";
}
