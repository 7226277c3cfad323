/*
 * Gathers the view names that the statistics commands set on their results. The private
 * constructor prevents instances, so the names are used only as static constants.
 */
package net.rim.web.server.servlets.admincommands.statistics;

public class Views {
    public final static String STATISTICS_VIEW = "Statistics";
    public final static String CONFIGURE_STATISTICS_VIEW = "ConfigureStatistics";
    public final static String CUSTOM_STATISTICS_VIEW = "CustomStatistics";
    public final static String CONFIGURE_PURGE_STATISTICS_VIEW = "ConfigurePurgeStatistics";
    public final static String CONFIRM_PURGE_STATISTICS_VIEW = "ConfirmPurgeStatistics";
    
    private Views() {
    }
}
