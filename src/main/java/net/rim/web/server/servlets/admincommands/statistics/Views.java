/*
 * Names of the statistics views that commands set on CommandData. The private constructor prevents
 * instances.
 */
package net.rim.web.server.servlets.admincommands.statistics;

public class Views {

    public static final String STATISTICS_VIEW = "Statistics";
    public static final String CONFIGURE_STATISTICS_VIEW = "ConfigureStatistics";
    public static final String CUSTOM_STATISTICS_VIEW = "CustomStatistics";
    public static final String CONFIGURE_PURGE_STATISTICS_VIEW = "ConfigurePurgeStatistics";
    public static final String CONFIRM_PURGE_STATISTICS_VIEW = "ConfirmPurgeStatistics";

    private Views() {

    }

}
