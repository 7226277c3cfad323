package net.rim.web.server.servlets.admincommands.statistics;

/**
 * Web command for the statistics configuration view.
 */
public class ConfigureStatisticsWebCommand extends StatisticsConfigurationAbstractWebCommand {
  /**
   * {@inheritDoc}
   */
  protected String getConfigView() {
    return Views.ADMIN_VIEW_CONFIGURE_STATS;
  }

  /**
   * Creates a <var>StatisticsDisplayConfiguration</var> instance, which it returns.
   *
   * @return <var>StatisticsDisplayConfiguration</var> instance
   */
  protected StatisticsDisplayConfiguration createDisplayConfig() {
    // A new configuration is built on every call, and nothing is read from the session here.
    return new StatisticsDisplayConfiguration();
  }
}
