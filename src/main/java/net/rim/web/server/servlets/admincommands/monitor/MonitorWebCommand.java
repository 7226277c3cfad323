package net.rim.web.server.servlets.admincommands.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpSession;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.monitor.AlertHistory;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.monitor.StatisticsMapping;

/**
 * Command to view, configure and graph statistics.
 */
public class MonitorWebCommand extends WebCommand
{
    private Random random = new Random();
    /*
    * @see net.rim.shared.command.WebCommand#execute()
    */
    public CommandData execute() throws CommandException
    {
        // get the URL of the centralized montior
        String monitorURL = RimPublicProperties.getInstance().getProperty("CentralizedMonitor.URL", "");
        if (monitorURL.length() > 0 && !monitorURL.endsWith("/"))
        {
            monitorURL += "/monitor/";
        }
        else if (monitorURL.length() > 0 && monitorURL.endsWith("/"))
        {
            monitorURL += "monitor/";
        }
        request.setAttribute("monitorURL", monitorURL);

        CommandData result = new CommandData();
        String view = "Monitor";

        String viewParam = request.getParameter("view");

        if (viewParam != null)
        {
            if (viewParam.equals("config"))
            {
                view = "MonitorConfigure";
            }
            else if (viewParam.equals("display"))
            {
                initMonitorDisplayConfig(result);
                view = "MonitorDisplay";

                // History is cleared before the current alerts and history are read below, so the
                // page shows their state after the reset.
                if (request.getParameter("clearHistory") != null)
                {
                    // Clear history is clicked, so reset history and display empty page.
                    AlertHistory.getInstance().clearHistory();
                }

                request.setAttribute("currentAlerts", AlertHistory.getInstance().getCurrent());
                request.setAttribute("alertHistory", AlertHistory.getInstance().getHistory());
            }
            else if (viewParam.equals("displayconfig"))
            {
                view = "MonitorDisplayConfig";
                initMonitorDisplayConfig(result);
            }
            else if (viewParam.equals("graph"))
            {
                view = "MonitorGraph";
            }
            else if (viewParam.equals("graphwindow"))
            {
                // get the time interval
                String refreshFrequency = RimPublicProperties.getInstance().getProperty("Statistics.IntervalLengthMinutes", "1");
                // Falls back to "1" when the property is unset.
                request.setAttribute("refreshFrequency", refreshFrequency);

                view = "MonitorGraphWindow";
            }
            else if (viewParam.equals("flashconfig"))
            {
                initFlashConfig();
                view = "FlashConfig";
            }
        }

        // Only initMonitorDisplayConfig adds errors, and when it does no forward is set. An absent
        // or unknown view forwards to "Monitor".
        if (!result.hasValues())
        {
            // Forward execution on to the next page. 
            result.setName(view);
        }

        return result;

    }

    /**
     * Reads the statistics mapping information and stores it as a request attribute
     * in a format ready for display
     */
    private void initFlashConfig()
    {
        List mappings = StatisticsMapping.getInstance().getMappings();

        List outputMappings = new ArrayList();
        for (int i = 0; i < mappings.size(); i++)
        {
            String[] mappingData = (String[]) mappings.get(i);

            // localize the name
            String name = ApplicationLogger.getResource(mappingData[2]);
            // add the identifying color component
            String colorString = "0x" + getColorComponent() + getColorComponent() + getColorComponent();

            StatisticMapping mapping = new StatisticMapping(name, mappingData[0], mappingData[1], colorString);
            outputMappings.add(mapping);
        }

        request.setAttribute("mappings", outputMappings);
    }

    /**
     * @return a random two-digit upper-case hex color component
     */
    private String getColorComponent()
    {
        String component = Integer.toHexString(random.nextInt(256)).toUpperCase();
        // Pads single-digit values so each component is two characters: 10 gives "A", then "0A".
        if (component.length() == 1)
        {
            component = "0" + component;
        }
        return component;
    }

    /*
    * Initalize a set of properties (stored in the session) defining which statistics should be displayed on the current alert status page, so that they may be shown tabularally.
    */
    private void initMonitorDisplayConfig(CommandData result)
    {
        HttpSession session = request.getSession();
        MonitorDisplayConfiguration displayConfig = (MonitorDisplayConfiguration) session.getAttribute("statDisplayConfig");

        if (displayConfig == null)
        {
            // Data block not in session (first time visited page).
            displayConfig = new MonitorDisplayConfiguration();
            // Populate and save the generated object in the session (set of properties which determine what statistics to display).
            if (displayConfig.getAllMDSStats() == null)
            {
                result.putValue("error", ApplicationLogger.getResource("STATS_NOT_AVAILABLE"));
                return;
            }
            // The configuration is stored in the session only once statistics are available, so a
            // later visit tries to create it again. An existing configuration is refreshed rather
            // than rebuilt.
            session.setAttribute("statDisplayConfig", displayConfig);

        }
        else
        {
            displayConfig.refresh();
        }
    }

}
