/*
 * Prepares the statistics page. It fetches the session's StatisticsDisplayConfiguration,
 * refreshing an existing one so it picks up the current list of known statistics, or creates a new
 * one. It then checks the Monitor service. A new configuration without statistics is not stored in
 * the session and adds a submission-errors value. A disabled service adds a warning extra that
 * includes its last update. A missing service, or any exception while acquiring it, adds an error.
 * The statistics view is named in every case.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import javax.servlet.http.HttpSession;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.monitor.MonitorService;

public class StatisticsWebCommand extends WebCommand {

    @Override
    public CommandData execute() {
        final CommandData commandData = new CommandData();

        final HttpSession session = request.getSession();
        StatisticsDisplayConfiguration displayConfig = (StatisticsDisplayConfiguration)session
                .getAttribute(StatisticsDisplayConfiguration.SESSION_KEY);
        if (displayConfig == null) {
            displayConfig = new StatisticsDisplayConfiguration();
            if (displayConfig.getAllMDSStats() == null) {
                commandData.putValue("submission-errors", ApplicationLogger.getResource("STATS_NOT_AVAILABLE"));
            } else {
                request.getSession().setAttribute(StatisticsDisplayConfiguration.SESSION_KEY, displayConfig);
            }
        } else {
            // refresh may set the known statistics to null, but the configuration stays in the
            // session.
            displayConfig.refresh();
        }

        MonitorService service = null;
        try {
            // Looked up by the name "Monitor" from the application's service broker and cast to
            // MonitorService.
            service =
                (MonitorService)IPProxyServiceApplication.getServiceBroker()
                        .acquireService("Monitor");
            if (service != null) {
                if (!service.isEnabled()) {
                    commandData.putExtra(
                            ApplicationLogger.getResource("WARNING"),
                            ApplicationLogger.getResource("PERSISTENCE_STRATEGY_NOT_AVAILABLE_1") + " "
                                    + service.getLastUpdate() + " "
                                    + ApplicationLogger.getResource("PERSISTENCE_STRATEGY_NOT_AVAILABLE_2"));
                }
            } else {
                commandData.putValue("submission-errors", ApplicationLogger
                        .getResource("MONITOR_SERVICE_UNAVAILABLE"));
            }
        } catch (final Exception se) {
            commandData.putValue("submission-errors", ApplicationLogger.getResource("MONITOR_SERVICE_UNAVAILABLE") + ""
                    + se.getMessage());
        }

        commandData.setName(Views.STATISTICS_VIEW);

        return commandData;
    }

}
