/*
 * Supplies the configuration screen's view name and a default StatisticsDisplayConfiguration,
 * which the base class builds only when the session holds none.
 */
package net.rim.web.server.servlets.admincommands.statistics;

/**
 * Implements the Configure Statistics screen on top of StatisticsConfigurationAbstractWebCommand.
 */
public class ConfigureStatisticsWebCommand extends StatisticsConfigurationAbstractWebCommand {
    @Override
    public String getConfigView() {
        return Views.CONFIGURE_STATISTICS_VIEW;
    }
    @Override
    public StatisticsDisplayConfiguration createDisplayConfig() {
        return new StatisticsDisplayConfiguration();
    }
}
