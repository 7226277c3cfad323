/*
 * Holds the view names that configuration commands pass to setForwardExecution to choose the next
 * page.
 */
package net.rim.web.server.servlets.admincommands.configuration;

public class Views
{
    /**
     * The create and refresh commands return here after errors, and the refresh command also
     * returns here after a successful refresh.
     */
    public static final String ADMIN_VIEW_CONFIGURATION = "Configuration";

    public static final String ADMIN_VIEW_CONFIRM_CONFIGURATION = "ConfirmConfiguration";

    /**
     * Shown after a new configuration has been created and handed to ChangeServerWebCommand.
     */
    public static final String ADMIN_VIEW_GENERAL_CONFIGURATION = "GeneralConfiguration";

    public static final String ADMIN_VIEW_CACHED_CONFIGURATION = "CachedConfiguration";

    public static final String ADMIN_VIEW_HTTP_CONFIGURATION = "HTTPConfiguration";

    public static final String ADMIN_VIEW_OCSP_CONFIGURATION = "OCSPConfiguration";

    public static final String ADMIN_VIEW_TLS_CONFIGURATION = "TLSConfiguration";

    public static final String ADMIN_VIEW_LDAP_CONFIGURATION = "LDAPConfiguration";

    public static final String ADMIN_VIEW_LOGGING_CONFIGURATION = "LoggingConfiguration";

    public static final String ADMIN_VIEW_PAP_CONFIGURATION = "PAPConfiguration";

    /**
     * Private constructor to prevent instantiation.
     */
    private Views()
    {
    }
}
