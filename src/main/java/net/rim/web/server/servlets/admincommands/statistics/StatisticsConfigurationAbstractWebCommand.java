/*
 * Handles admin form submissions that edit a per-session StatisticsDisplayConfiguration, which
 * lists the statistics and time intervals to display. The action parameter selects the handler.
 * Each handler first names the subclass's configuration view and then calls initialize to fetch or
 * create the session configuration. It stops early once commandData.hasValues() is true; the only
 * values put here are errors. Subclasses supply the configuration factory and the view name.
 * Submitted indexes are positions in the arrays the configuration returns, so the form must list
 * items in that same order.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpSession;

import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.monitor.StatisticsString;
import net.rim.web.server.servlets.tags.monitor.IntervalInfo;

public abstract class StatisticsConfigurationAbstractWebCommand extends WebCommand {

    private static final String ACTION_PARAMETER = "action";

    /**
     * execute compares the submitted action with these texts using equals, so the form must send
     * exactly these strings.
     */
    private static final String ADD_SELECTED_STATISTICS_ACTION = "Add selected statistic(s)";
    private static final String ADD_ALL_STATISTICS_ACTION = "Add all statistics";
    private static final String REMOVE_ALL_STATISTICS_ACTION = "Remove all statistics";
    private static final String REMOVE_SELECTED_STATISTICS_ACTION = "Remove selected statistic(s)";

    private static final String ADD_INTERVALS_ACTION = "Add interval(s)";
    private static final String REMOVE_ALL_INTERVALS_ACTION = "Remove all intervals";
    private static final String REMOVE_SELECTED_INTERVALS_ACTION = "Remove selected interval(s)";
    private static final String DEL_INTERVAL_INDEX_PARAMETER = "delIntervalIndex";
    private static final String ADD_STAT_INDEX_PARAMETER = "addStatIndex";
    private static final String DEL_STAT_INDEX_PARAMETER = "delStatIndex";

    /**
     * Reassigned by initialize on every handled action before any handler reads it.
     */
    private StatisticsDisplayConfiguration displayConfiguration;

    /**
     * Called only when the session holds no configuration yet. The result is stored in the session
     * only if getAllMDSStats is non-null.
     */
    protected abstract StatisticsDisplayConfiguration createDisplayConfig();

    /**
     * Named on every response, including error responses and unknown actions.
     */
    protected abstract String getConfigView();

    @Override
    public CommandData execute() {
        final CommandData commandData = new CommandData();

        final String action = request.getParameter(ACTION_PARAMETER);
        // A request with no action only shows the configuration view and does not touch the
        // session.
        if (action == null) {
            commandData.setName(getConfigView());

        } else if (action.equals(ADD_SELECTED_STATISTICS_ACTION)) {
            handleAddStatistic(commandData);

        } else if (action.equals(ADD_ALL_STATISTICS_ACTION)) {
            handleAddAllStatistics(commandData);

        } else if (action.equals(REMOVE_ALL_STATISTICS_ACTION)) {
            handleClearStatistics(commandData);

        } else if (action.equals(REMOVE_SELECTED_STATISTICS_ACTION)) {
            handleDeleteStatistic(commandData);

        } else if (action.equals(ADD_INTERVALS_ACTION)) {
            handleAddInterval(commandData);

        } else if (action.equals(REMOVE_ALL_INTERVALS_ACTION)) {
            handleClearIntervals(commandData);

        } else if (action.equals(REMOVE_SELECTED_INTERVALS_ACTION)) {
            handleDeleteInterval(commandData);

        } else {
            // Any unrecognised action ends here, and the raw action value is appended to the error
            // text.
            commandData.setName(getConfigView());
            commandData.putValue("error", ApplicationLogger.getResource("INVALID_ACTION") + " " + action);
        }

        return commandData;
    }

    /**
     * Reuses the configuration stored under SESSION_KEY or creates a new one. When the new one has
     * no statistics, an error is put and the configuration is not stored, so the next request
     * tries to create it again. Callers detect this case through hasValues().
     */
    private void initialize(final CommandData commandData) {
        final HttpSession session = request.getSession();

        displayConfiguration = (StatisticsDisplayConfiguration)session.getAttribute(StatisticsDisplayConfiguration.SESSION_KEY);
        if (displayConfiguration == null) {
            displayConfiguration = createDisplayConfig();
            if (displayConfiguration.getAllMDSStats() == null) {
                commandData.putValue("error", ApplicationLogger.getResource("STATS_NOT_AVAILABLE"));

            } else {
                session.setAttribute(StatisticsDisplayConfiguration.SESSION_KEY, displayConfiguration);
            }
        }
    }

    /**
     * Parses every value of a multi-valued parameter. An absent parameter gives an empty array. On
     * the first non-numeric value it puts an INVALID_INDEX error naming that value and returns
     * null. For example, "2","x" reports "x" and returns null, so callers must check hasValues()
     * before they use the result.
     */
    private int[] getIntParameters(final String name, final CommandData commandData) {
        int[] values;

        final String[] valuesStr = request.getParameterValues(name);
        if (valuesStr != null) {
            values = new int[valuesStr.length];

            for (int i = 0; i < valuesStr.length; i++) {
                try {
                    values[i] = Integer.parseInt(valuesStr[i]);
                } catch (final NumberFormatException nfe) {
                    commandData.putValue("error", ApplicationLogger.getResource("INVALID_INDEX") + " " + valuesStr[i]);
                    return null;
                }
            }

        } else {
            values = new int[0];
        }

        return values;
    }

    private void handleAddStatistic(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }

        final int[] addIndexes = getIntParameters(ADD_STAT_INDEX_PARAMETER, commandData);
        if (commandData.hasValues()) {
            return;
        }

        // Each index is a position in the getAllMDSStats array. Because the display set is a Set,
        // adding a statistic that is already shown has no effect.
        final StatisticsString[] allStats = displayConfiguration.getAllMDSStats();
        for (int i = 0; i < addIndexes.length; i++) {
            displayConfiguration.addStatisticsToDisplay(allStats[addIndexes[i]]);
        }
    }

    private void handleAddAllStatistics(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }

        // Replaces the whole displayed set with every known statistic.
        displayConfiguration.setDisplayStatistics(displayConfiguration.getAllMDSStats());
    }

    private void handleClearStatistics(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }

        // An empty array leaves the displayed set empty.
        displayConfiguration.setDisplayStatistics(new StatisticsString[0]);
    }

    private void handleDeleteStatistic(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }
        final int[] delIndexes = getIntParameters(DEL_STAT_INDEX_PARAMETER, commandData);
        if (commandData.hasValues()) {
            return;
        }

        // Indexes are positions in the array from getDisplayStatistics. The matching objects are
        // collected first and then removed in one call, so the removals don't shift the positions
        // still to be resolved.
        final StatisticsString[] displayStats = displayConfiguration.getDisplayStatistics();
        final StatisticsString[] delStats = new StatisticsString[delIndexes.length];

        for (int i = 0; i < delIndexes.length; i++) {
            delStats[i] = displayStats[delIndexes[i]];
        }

        displayConfiguration.removeStatisticsFromDisplay(delStats);
    }

    /**
     * Runs every validation step before adding anything: the custom reference date, the custom
     * last and next interval lengths, and the preset interval values. An error does not stop the
     * later checks. Intervals are added only when no value at all has been put.
     */
    private void handleAddInterval(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }

        // Stays null unless the custom reference time is chosen and parses. The last and preset
        // intervals receive it as it is, even when it is null.
        Date customReferenceTime = null;
        // Both values stay -1, and are skipped below, unless their checkbox is present and the
        // matching length parses.
        int lastCustomInterval = -1;
        int nextCustomInterval = -1;

        // The referenceTime parameter must be present, because equals is called on it directly.
        // Only the value "custom" causes customDate to be parsed.
        if (request.getParameter("referenceTime").equals("custom")) {
            final String customDate = request.getParameter("customDate");
            // Uses the default locale's short date-and-time format. setLenient(false) makes
            // out-of-range fields fail to parse instead of rolling over.
            final DateFormat df = DateFormat.getInstance();

            df.setLenient(false);
            try {
                customReferenceTime = df.parse(customDate);

                // A future date puts an error, which blocks every addition below.
                if (customReferenceTime.after(Calendar.getInstance().getTime())) {
                    commandData.putValue("error", ApplicationLogger.getResource("STAT_CONFIG_FUTURE_DATE"));
                }

            } catch (final ParseException pe) {
                commandData.putValue("error", ApplicationLogger.getResource("UNPARSABLE_DATE"));
            }
        }

        // At least one of the three interval parameters must be submitted.
        if (!request.getParameterMap().containsKey("interval")
            && !request.getParameterMap().containsKey("lastCustomInterval")
            && !request.getParameterMap().containsKey("nextCustomInterval")) {
            commandData.putValue("error", ApplicationLogger.getResource("STAT_CONFIG_NO_INTERVAL_SUPPLIED"));
        }

        if (request.getParameterMap().containsKey("lastCustomInterval")) {
            try {
                lastCustomInterval = Integer.parseInt(request.getParameter("lastIntervalLength")) * 60;
            } catch (final NumberFormatException e) {
                commandData.putValue("error", ApplicationLogger.getResource("STAT_CONFIG_INVALID_INTERVAL"));
            }
        }

        if (request.getParameterMap().containsKey("nextCustomInterval")) {
            try {
                nextCustomInterval = Integer.parseInt(request.getParameter("nextIntervalLength")) * 60;
            } catch (final NumberFormatException e) {
                commandData.putValue("error", ApplicationLogger.getResource("STAT_CONFIG_INVALID_INTERVAL"));
            }
        }

        // Parsed even when an earlier error exists; a parse failure here also blocks every
        // addition.
        final int[] addIntervals = getIntParameters("interval", commandData);

        if (!commandData.hasValues()) {
            final String label = null;
            final boolean nextExecution = false;

            // Only positive lengths add an interval, so a length of 0 or less is skipped without
            // an error.
            if (lastCustomInterval > 0) {
                final IntervalInfo ii = new IntervalInfo(label, customReferenceTime, lastCustomInterval * 60 * 1000L, false);
                displayConfiguration.addDisplayInterval(ii);
            }

            // Unlike the last interval, the next interval falls back to the current time when no
            // custom reference time was set, and it passes true as the final argument.
            if (nextCustomInterval > 0) {
                final IntervalInfo ii =
                    new IntervalInfo(label, customReferenceTime != null ? customReferenceTime : Calendar.getInstance().getTime(),
                        nextCustomInterval * 60 * 1000L, true);
                displayConfiguration.addDisplayInterval(ii);
            }

            // Each preset value is read as minutes and converted to milliseconds; for example, 60
            // becomes 3,600,000.
            for (int i = 0; i < addIntervals.length; i++) {
                final IntervalInfo ii =
                    new IntervalInfo(label, customReferenceTime, addIntervals[i] * 60 * 1000, nextExecution);
                displayConfiguration.addDisplayInterval(ii);
            }
        }
    }

    private void handleDeleteInterval(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }
        final int[] delIndexes = getIntParameters(DEL_INTERVAL_INDEX_PARAMETER, commandData);
        if (commandData.hasValues()) {
            return;
        }

        // Mirrors handleDeleteStatistic: indexes are positions in the array from
        // getDisplayIntervals, resolved before anything is removed.
        final IntervalInfo[] displayIntervals = displayConfiguration.getDisplayIntervals();
        final IntervalInfo[] delIntervals = new IntervalInfo[delIndexes.length];

        for (int i = 0; i < delIndexes.length; i++) {
            delIntervals[i] = displayIntervals[delIndexes[i]];
        }

        displayConfiguration.removeDisplayIntervals(delIntervals);
    }

    private void handleClearIntervals(final CommandData commandData) {
        commandData.setName(getConfigView());

        initialize(commandData);
        if (commandData.hasValues()) {
            return;
        }

        displayConfiguration.setDisplayIntervals(new IntervalInfo[0]);
    }

    private void handleUnimplementedAction(final CommandData commandData) {
        commandData.setName(getConfigView());
        commandData.putValue("error", "This action is not yet implemented.");
    }

}
