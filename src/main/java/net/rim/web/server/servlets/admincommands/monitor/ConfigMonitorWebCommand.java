package net.rim.web.server.servlets.admincommands.monitor;

import java.util.StringTokenizer;

import net.rim.monitor.AlertConfiguration;
import net.rim.monitor.ThresholdConflictException;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;

/**
 * Handles the action specified by the parameters passed into the
 * configuration page of the Monitor Service.
 */

public class ConfigMonitorWebCommand extends WebCommand
{

    // The name of the request bean that holds the statistic that the alert will be added to
    private static final String STAT_INFO_BEAN = "statInfo";
    // The name of the parameter which defines the type of action to perform
    private static final String ACTION_TYPE = "action";

    //
    // The following are the defined values for ACTION_TYPE
    //
    private static final String ADD_THRESHOLD_ACTION = "Add threshold";
    private static final String DEL_THRESHOLD_ACTION = "Delete threshold(s)";
    private static final String SAVE_CONFIG_ACTION = "Save current alert configuration";
    private static final String UPDATE_HISTORY_LENGTH_ACTION = "Update";

    // The name of the attribute that stores the new history length desired
    private static final String HISTORY_LENGTH_ATTR = "historyLength";
    // The name of the param for the threshold to be deleted
    private static final String THRESHOLD_DEL_ATTR = "delThreshold";
    // The name of the attribute that corresponds to name of the new threshold to add
    private static final String THRESHOLD_ADD_ATTR = "addThreshold";
    // The name of the attribute that corresponds to the type of the new threshold to add
    private static final String THRESHOLD_TYPE_ATTR = "thresholdType";
    // The name of the attribute that corresponds to the value of the new threshold to add
    private static final String THRESHOLD_VALUE_ATTR = "thresholdValue";
    // The name of the attribute that corresponds to the alert message of the new threshold to add
    private static final String ALERT_MSG_ATTR = "alertMsg";

    // The delimeter used to separate parameters in one string
    private static final String PARAM_DELIM = "#";

    /**
     * @see WebCommand#execute()
     */
    public CommandData execute() throws CommandException
    {
        CommandData result = new CommandData();

        // Get the action to perform from the request
        String action = request.getParameter(ACTION_TYPE);
        // Every branch, including the two error branches, falls through to the forward below, so
        // the configuration page is always shown again with any messages.
        if (action == null)
        {
            result.putValue("error", SharedLogger.getResource("INVALID_ACTION") + " " + action);
        }
        else if (action.equals(ADD_THRESHOLD_ACTION))
        {
            handleAddThreshold(result);
        }
        else if (action.equals(DEL_THRESHOLD_ACTION))
        {
            handleDeleteThreshold(result);
        }
        else if (action.equals(SAVE_CONFIG_ACTION))
        {
            handleSaveConfig(result);
        }
        else if (action.equals(UPDATE_HISTORY_LENGTH_ACTION))
        {
            handleUpdateHistoryLength(result);
        }
        else
        {
            result.putValue("error", SharedLogger.getResource("UNKNOWN_ACTION") + " " + action);
        }

        // Forward back to monitor configuration page
        result.setName("MonitorConfigure");

        return result;
    }

    /*
    * Add a new alert to a statistic.
    */
    private void handleAddThreshold(CommandData result)
    {
        // get name of statistic that threshold will be added to
        String statInfo = request.getParameter(THRESHOLD_ADD_ATTR);

        if (statInfo == null || statInfo.length() == 0)
        {
            // TODO : localize
            result.putValue("error", "A statistic must be selected");
            return;
        }

        // The value must be "name#field" with at least two '#'-separated tokens and an integer
        // second token; otherwise nextToken or parseInt throws, and this method catches neither.
        StringTokenizer tok = new StringTokenizer(statInfo, PARAM_DELIM);
        String statName = tok.nextToken();
        int statField = Integer.parseInt(tok.nextToken());

        // get threshold type
        String param = request.getParameter(THRESHOLD_TYPE_ATTR);

        if (param == null || param.length() == 0)
        {
            // TODO : localize
            result.putValue("error", "Please specify threshold type");
            return;
        }

        // A non-integer type throws NumberFormatException here, which this method does not catch.
        int thresholdType = Integer.parseInt(param);

        // get threshold value
        param = request.getParameter(THRESHOLD_VALUE_ATTR);

        if (param == null || param.length() == 0)
        {
            // TODO : localize
            result.putValue("error", "Please specify threshold value");
            return;
        }
        double thresholdVal;
        try
        {
            // parseDouble returns Infinity for overflowing input such as "1e400" rather than
            // throwing, so the infinity check below is what rejects it.
            thresholdVal = Double.parseDouble(param);
            // check if threshold value is infinite
            if (Double.isInfinite(thresholdVal))
            {
                // TODO: localize
                result.putValue("error", "Threshold range is " + Double.MIN_VALUE + " to " + Double.MAX_VALUE);
                return;

            }
        }
        catch (NumberFormatException nfe)
        {
            // TODO : localize
            result.putValue("error", "Non-numeric threshold value specified");
            return;
        }

        // get alert message
        String alertMsg = request.getParameter(ALERT_MSG_ATTR);

        if (alertMsg == null || alertMsg.length() == 0)
        {
            // TODO : localize
            result.putValue("error", "Please specify alert message");
            return;
        }

        // Every failed check above returns before this point, so the configuration changes only
        // when statistic, type, value and message are all present and parsed.
        try
        {
            AlertConfiguration.getInstance().addThreshold(statName, statField, thresholdType, thresholdVal, alertMsg);
        }
        catch (ThresholdConflictException conflictException)
        {
            // A conflicting threshold is reported as a warning rather than an error.
            result.putValue("warning", conflictException.getMessage());
        }
    }

    // delete the specified threshold from a statistic
    private void handleDeleteThreshold(CommandData result)
    {
        // getParameterValues returns null when the parameter is absent, which happens when no
        // threshold was selected.
        String[] thToRemove = request.getParameterValues(THRESHOLD_DEL_ATTR);

        if (thToRemove == null)
        {
            // TODO : localize
            result.putValue("error", "At least one threshold must be selected");
            return;
        }

        AlertConfiguration alertConfig = AlertConfiguration.getInstance();

        int thToRemCount = thToRemove.length;
        for (int i = 0; i < thToRemCount; i++)
        {
            // Each value must be "name#field#type". If one entry fails to tokenize or parse, the
            // thresholds before it in the array have already been removed.
            StringTokenizer tok = new StringTokenizer(thToRemove[i], PARAM_DELIM);
            String statName = tok.nextToken();
            int statField = Integer.parseInt(tok.nextToken());
            int thresholdType = Integer.parseInt(tok.nextToken());

            alertConfig.removeThreshold(statName, statField, thresholdType);
        }
    }

    // update the size of the alert history
    private void handleUpdateHistoryLength(CommandData result)
    {
        String historyLengthParam = null;
        try
        {
            // get history length from request
            historyLengthParam = request.getParameter(HISTORY_LENGTH_ATTR);
            // A missing parameter passes null to parseInt, which throws NumberFormatException, so
            // it gets the same format error as non-numeric input.
            int length = Integer.parseInt(historyLengthParam);

            AlertConfiguration.getInstance().setAlertHistoryLength(length);
        }
        catch (NumberFormatException formatException)
        {
            result.putValue("error", SharedLogger.getResource("ALERT_HISTORY_LENGTH_FORMAT_ERROR"));
        }
    }

    /**
     * Only caches the current configuration. The result is never touched, so this action reports
     * no message.
     */
    private void handleSaveConfig(CommandData result)
    {
        // cache the current configuration
        AlertConfiguration.getInstance().cache();
    }

    private void handleUnimplementedAction(CommandData result)
    {
        result.putValue("error", "This action is not yet implemneted");
    }
}
