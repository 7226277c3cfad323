package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.monitor.MonitorService;

/**
 * Web command used to retrieve the form used for viewing statistics data with.
 */
public class StatisticsWebCommand extends WebCommand {
  /**
   * Sets up the MDS Statistics page.
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();

    StatisticsDisplayConfiguration displayConfig = (StatisticsDisplayConfiguration)request_.getSession().getAttribute(
        "statDisplayConfig");
    // The new configuration is stored only when getAllMDSStats is non-null. Otherwise the next
    // call tries creation again instead of refreshing an unusable one.
    if (displayConfig == null) {
      // No configuration in the session yet, so create one and store it if statistics are available.
      displayConfig = new StatisticsDisplayConfiguration();
      if (displayConfig.getAllMDSStats() == null) {
        result.addError("submission-errors", ApplicationLogger.getResource("STATS_NOT_AVAILABLE"));
      }
      else {
        request_.getSession().setAttribute("statDisplayConfig", displayConfig);
      }
    }
    else {
      // Refresh the existing configuration.
      displayConfig.refresh();
    }

    // Check that the persistence strategy for the Monitor service is available. If it is not, warn the user.
    try {
      MonitorService monitorService =
          (MonitorService)IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
      // A null service is reported with the same error as a ServiceException.
      if (monitorService != null) {
        // The warning embeds getMemorySizeInHours between two resources. For 24 it reads
        // PERSISTENCE_STRATEGY_NOT_AVAILABLE_1, then " 24 ", then
        // PERSISTENCE_STRATEGY_NOT_AVAILABLE_2.
        if (!monitorService.isPersistenceStrategyAvailable()) {
          // Set warning message from resources
          result.addReturnValue(ApplicationLogger.getResource("WARNING"), ApplicationLogger
              .getResource("PERSISTENCE_STRATEGY_NOT_AVAILABLE_1")
              + " " + monitorService.getMemorySizeInHours()
              + " " + ApplicationLogger.getResource("PERSISTENCE_STRATEGY_NOT_AVAILABLE_2"));
        }
      }
      else {
        // Monitor service is not available
        result.addError("submission-errors", ApplicationLogger.getResource("MONITOR_SERVICE_UNAVAILABLE"));
      }
    }
    catch (ServiceException ex) {
      // Monitor service is not available
      result.addError("submission-errors", ApplicationLogger.getResource("MONITOR_SERVICE_UNAVAILABLE")
          + "" + ex.getMessage());
    }

    // The forward is set after all checks, so errors and warnings appear on the statistics view
    // rather than ending the command early.
    result.setForwardExecution(Views.ADMIN_VIEW_STATISTICS);
    return result;
  }
}
