package net.rim.web.server.servlets.admincommands.statistics;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpSession;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.monitor.StatisticEntry;
import net.rim.web.server.servlets.tags.monitor.IntervalInfo;

/**
 * Abstract web command that provides core functionality needed for executing a command
 * that modifies the page configuration for the statistics and history pages. 
 */
public abstract class StatisticsConfigurationAbstractWebCommand extends WebCommand
{
    /**
     * The param that is used to identify which 'action' is being processed.
     */
    private static final String actionParameter = "action";
    /**
     * The action parameters observed.
     */
    private static final String addSelectedStatisticsAction = "Add selected statistic(s)";
    /**
     * Actions are matched with equals, so each value must equal the submitted button text exactly,
     * including case, spaces and the "(s)".
     */
    private static final String addAllStatisticsAction = "Add all statistics";
    private static final String removeAllStatisticsAction = "Remove all statistics";
    private static final String removeSelectedStatisticsAction = "Remove selected statistic(s)";
    private static final String addIntervalAction = "Add interval(s)";
    private static final String removeAllIntervalsAction = "Remove all intervals";
    private static final String removeSelectedIntervalsAction = "Remove selected interval(s)";
    /**
     * The different request parameters to be processed.
     */
    private static final String deleteIntervalIndexParam = "delIntervalIndex";
    /**
     * The add index points into getAllMDSStats(), while the delete indices point into the sorted
     * arrays returned by getDisplayStatistics() and getDisplayIntervals().
     */
    private static final String addStatIndexParam = "addStatIndex";
    private static final String deleteStatIndexParam = "delStatIndex";
    /**
     * The display configuration that we'll be using. 
     */
    private StatisticsDisplayConfiguration displayConfiguration;

    /**
     * Processes the requested configuration action.
     * 
     * @return A CommandResult object containing information regarding the target
     *         URL, as well as any attributes that might have been set in the session.
     * @throws net.rim.ippp.command.CommandException
     */
    public CommandResult execute() throws CommandException
    {
        // create the command result object
        CommandResult result = new CommandResult();

        // process the action
        String action = request.getParameter( actionParameter );
        // No action parameter means a plain page view, so the session configuration is neither
        // created nor changed.
        if( action == null ) // Top level case, just display the statistics
        {
            result.setTarget( getConfigView() );
        }
        else if( action.equals( addSelectedStatisticsAction ) )
        {
            handleAddStatistic( result );
        }
        else if( action.equals( addAllStatisticsAction ) )
        {
            handleAddAllStatistics( result );
        }
        else if( action.equals( removeAllStatisticsAction ) )
        {
            handleClearStatistics( result );
        }
        else if( action.equals( removeSelectedStatisticsAction ) )
        {
            handleDeleteStatistic( result );
        }
        else if( action.equals( addIntervalAction ) )
        {
            handleAddInterval( result );
        }
        else if( action.equals( removeAllIntervalsAction ) )
        {
            handleClearIntervals( result );
        }
        else if( action.equals( removeSelectedIntervalsAction ) )
        {
            handleDeleteInterval( result );
        }
        else // unrecognized command
        {
            // target back to the configuration page and note the error
            result.setTarget( getConfigView() );
            // The rejected action text is appended so the page shows exactly what was received.
            result.setData( "error", ApplicationLogger.getResource( "INVALID_ACTION" ) + " " + action );
        }
        return result;
    }

    /**
     * Initialized the display configuration bean.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void initialize( CommandResult result )
    {
        // The configuration lives in the session, so every change made below persists for this
        // user across requests.
        HttpSession session = request.getSession();

        displayConfiguration = (StatisticsDisplayConfiguration)session.getAttribute( StatisticsDisplayConfiguration.BEAN_NAME );
        // An existing session bean is reused as it is; the list of available statistics is not
        // refreshed here.
        if( displayConfiguration == null )
        {
            displayConfiguration = createDisplayConfig();
            // When statistics cannot be loaded, the new bean is not stored, so the next request
            // builds and checks it again. Callers must stop on this error.
            if( displayConfiguration.getAllMDSStats() == null ) // MDS not running
            {
                result.setData( "error", ApplicationLogger.getResource( "STATS_NOT_AVAILABLE" ) );
                return;
            }
            session.setAttribute( StatisticsDisplayConfiguration.BEAN_NAME, displayConfiguration );
        }
    }

    /**
     * Vet the contents of the specified parameter and convert each value into an int.
     * 
     * @param paramName
     *            name of the request parameter to read.
     * @param result
     *            any error messages will be stashed here.
     * @return null if there was an error in parsing.
     */
    private int[] getIntParameters( String paramName, CommandResult result )
    {
        int[] iParams;
        // A missing parameter yields an empty array, so the caller's loop does nothing and no
        // error is set.
        String[] sParams = request.getParameterValues( paramName );
        if( sParams != null )
        {
            iParams = new int[ sParams.length ];

            for( int i = 0; i < sParams.length; i++ )
            {
                try
                {
                    iParams[ i ] = Integer.parseInt( sParams[ i ] );
                }
                catch( NumberFormatException e )
                {

                    // Note the error and return
                    result.setData( "error", ApplicationLogger.getResource( "INVALID_INDEX" ) + " " + sParams[ i ] );
                    // One bad value rejects the whole list. Callers test hasAnyData() before
                    // touching the returned array, which is null here.
                    return null;
                }
            }
        }
        else
        {
            iParams = new int[ 0 ];
        }

        return iParams;
    }

    // Each method called below is responsible for taking the appropriate data from the request
    // and updating the appropriate data in the display configuration object.

    /**
     * Adds a new statistic to the list of those which are displayed.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleAddStatistic( CommandResult result )
    {
        // The target is set first so that every early return still lands on the configuration
        // page.
        result.setTarget( getConfigView() );

        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        int[] addStatIndices = getIntParameters( addStatIndexParam, result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // Add the appropriate stats to the display config
        StatisticEntry statistics[] = displayConfiguration.getAllMDSStats();
        for( int i = 0; i < addStatIndices.length; i++ )
        {
            // Each index selects from the full list of available statistics. Adding one that is
            // already shown changes nothing, because the display set holds no duplicates.
            displayConfiguration.addStatisticsToDisplay( statistics[ addStatIndices[ i ] ] );
        }
    }

    /**
     * Adds all available statistics to the list of those which will be displayed.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleAddAllStatistics( CommandResult result )
    {
        result.setTarget( getConfigView() );

        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // Make the display list truly encompassing
        displayConfiguration.setDisplayStatistics( displayConfiguration.getAllMDSStats() );
    }

    /**
     * Clear out all the statistics from the display.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleClearStatistics( CommandResult result )
    {
        result.setTarget( getConfigView() );

        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // Reset the display list to the empty set
        displayConfiguration.setDisplayStatistics( new StatisticEntry[ 0 ] );
    }

    /**
     * Deletes old statistics.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleDeleteStatistic( CommandResult result )
    {
        result.setTarget( getConfigView() );
        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        int[] delIndices = getIntParameters( deleteStatIndexParam, result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // Remove the selected stats from the display config
        StatisticEntry statistics[] = displayConfiguration.getDisplayStatistics();
        // Indices are resolved to entries before anything is removed, so one removal cannot shift
        // the position of another. The indices must match the order the page was rendered from.
        StatisticEntry delList[] = new StatisticEntry[ delIndices.length ];
        for( int i = 0; i < delIndices.length; i++ )
        {
            delList[ i ] = statistics[ delIndices[ i ] ];
        }
        displayConfiguration.removeStatisticsFromDisplay( delList );
    }

    /**
     * Add a new reporting interval preference.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleAddInterval( CommandResult result )
    {
        result.setTarget( getConfigView() );

        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // First we get the reference time
        Date customDate = null;
        // The -1 stays unless a length is parsed, and only values above zero add an interval, so
        // zero or negative input is ignored without an error.
        int customLength = -1;
        int offsetLength = -1;

        // Determine if we're doing a custom reference time or not
        String referenceTimeStr = request.getParameter( "referenceTime" );
        // Only the value "custom" uses a supplied date. Any other value leaves customDate null for
        // every interval added below.
        if( referenceTimeStr.equals( "custom" ) )
        {
            String dateStr = request.getParameter( "customDate" );
            DateFormat format = DateFormat.getInstance();
            // The default locale's short date-and-time format is used. Non-lenient parsing rejects
            // out-of-range fields, such as a thirteenth month, instead of rolling them into the
            // next year.
            format.setLenient( false );

            try
            {
                customDate = format.parse( dateStr );

                // A reference time later than now is rejected.
                if( customDate.after( Calendar.getInstance().getTime() ) )
                {
                    result.setData( "error", ApplicationLogger.getResource( "STAT_CONFIG_FUTURE_DATE" ) );
                }
            }
            catch( ParseException e )
            {
                result.setData( "error", ApplicationLogger.getResource( "UNPARSABLE_DATE" ) );
            }
        }

        // Either a standard interval or a custom interval must be supplied
        if( !request.getParameterMap().containsKey( "interval" )
                && !request.getParameterMap().containsKey( "lastCustomInterval" )
                && !request.getParameterMap().containsKey( "nextCustomInterval" ) )
        {
            // This is raised only when none of the three interval choices is present at all, since
            // presence is checked by key, not by value.
            result.setData( "error", ApplicationLogger.getResource( "STAT_CONFIG_NO_INTERVAL_SUPPLIED" ) );
        }

        // Check if we're doing a custom interval up to the reference time
        if( request.getParameterMap().containsKey( "lastCustomInterval" ) )
        {
            try
            {
                // The submitted length is in hours. A missing length parses as null and also
                // throws NumberFormatException, so it reports the same error.
                long length = Integer.parseInt( request.getParameter( "lastIntervalLength" ) ) * 60;
                customLength = (int)length;
            }
            catch( NumberFormatException e )
            {
                result.setData( "error", ApplicationLogger.getResource( "STAT_CONFIG_INVALID_INTERVAL" ) );
            }
        }

        // Check if we're doing a custom interval starting from the reference time
        if( request.getParameterMap().containsKey( "nextCustomInterval" ) )
        {
            try
            {
                long length = Integer.parseInt( request.getParameter( "nextIntervalLength" ) ) * 60;
                offsetLength = (int)length;
            }
            catch( NumberFormatException e )
            {
                result.setData( "error", ApplicationLogger.getResource( "STAT_CONFIG_INVALID_INTERVAL" ) );
            }
        }

        // Every check above runs even after an earlier one has failed. The single test below then
        // keeps any interval from being added if any of them set an error.
        int[] intervalLengths = getIntParameters( "interval", result );

        // Don't continue past here if there was an error processing the interval lengths
        if( result.hasAnyData() ) // there was an error, stop processing
        {
            return;
        }

        // If we get to here, we have one of the following sets of inputs:
        // 1: Reference time and interval supplied
        // 2: Reference time and custom interval from that time (customLength)
        // 3: Reference time and custom offset from that time (offsetLength)
        // 4: Reference time and interval and custom interval from that time
        // 5: Reference time and interval and custom offset from that time
        // 6: Reference time and custom interval from that time and a custom
        // offset from now
        // 7: Reference time and interval and custom interval from that time
        // and a custom offset from now
        String popupLabel = null;

        // Add any custom interval
        if( customLength > 0 )
        {
            // The reference date is null unless a custom one was supplied. The last argument is
            // false here, as it is for the standard intervals below.
            IntervalInfo interval = new IntervalInfo( popupLabel, customDate, customLength * 60 * 1000L, false );
            displayConfiguration.addDisplayInterval( interval );
        }

        // Add any custom offset, starting now if no reference time was given
        if( offsetLength > 0 )
        {
            // This is the only interval built with true, and the only one given the current time
            // when no custom reference date was supplied.
            IntervalInfo interval = new IntervalInfo( popupLabel,
                    customDate != null ? customDate : Calendar.getInstance().getTime(), offsetLength * 60 * 1000L, true );
            displayConfiguration.addDisplayInterval( interval );
        }

        // Now add the supplied interval lengths
        for( int i = 0; i < intervalLengths.length; i++ )
        {
            // Lengths arrive in minutes and are stored in milliseconds, so 60 gives 60 * 60 * 1000
            // = 3,600,000.
            long length = intervalLengths[ i ] * 60 * 1000;
            IntervalInfo interval = new IntervalInfo( popupLabel, customDate, length, false );
            displayConfiguration.addDisplayInterval( interval );
        }
    }

    /**
     * Delete an old reporting interval preference.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleDeleteInterval( CommandResult result )
    {
        result.setTarget( getConfigView() );
        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        int[] indices = getIntParameters( deleteIntervalIndexParam, result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // Create a list of IntervalInfo objects that are to be deleted
        IntervalInfo[] allIntervals = displayConfiguration.getDisplayIntervals();
        // As with statistics, indices refer to the sorted order of getDisplayIntervals() and are
        // turned into objects before removal.
        IntervalInfo[] intervalsToDelete = new IntervalInfo[ indices.length ];
        for( int i = 0; i < indices.length; i++ )
        {
            intervalsToDelete[ i ] = allIntervals[ indices[ i ] ];
        }

        // Now delete them all
        displayConfiguration.removeDisplayIntervals( intervalsToDelete );
    }

    /**
     * Delete all currently selected reporting interval preferences.
     * 
     * @param result
     *            any success or error messages will be stashed here.
     */
    private void handleClearIntervals( CommandResult result )
    {
        result.setTarget( getConfigView() );
        initialize( result );
        if( result.hasAnyData() ) // showing error, stop processing
        {
            return;
        }

        // This leaves an empty set; the default intervals are not restored.
        displayConfiguration.setDisplayIntervals( new IntervalInfo[ 0 ] );
    }

    /**
     * Stub method to handle an unimplemented action of which we were apparently
     * informed.
     * 
     * @param result
     *            with the error message to display.
     */
    private void handleUnimplementedAction( CommandResult result )
    {
        result.setTarget( getConfigView() );
        result.setData( "error", "This action is not yet implemented." );
    }

    /**
     * Require that subclassess provide the WebCommandPath tha this web command should redirect to. 
     *
     * @return WebCommandPath that this web command should redirect to.
     */
    public abstract String getConfigView();
    
    /**
     * Require that subclasses provide the initial creator of the display configuration.
     * 
     * @return not <emp>null</emp> instance of StatisticsDisplayConfiguration.
     */
    public abstract StatisticsDisplayConfiguration createDisplayConfig();
        
}
