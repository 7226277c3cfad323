/*
 * Handles the statistics configuration form. Execute picks a handler from the submitted action
 * label, and each handler loads the per-session StatisticsDisplayConfiguration, reads index or
 * interval parameters, and edits the chosen statistics or intervals. Every handler sets the
 * subclass's view first, so errors added to the result appear on the same configuration page. The
 * configuration is kept on the HTTP session under BEAN_NAME and is built with createDisplayConfig
 * only when absent, so edits persist across requests. Handlers must call initialize before
 * touching displayConfiguration, and they must stop once the result has errors.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpSession;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;
import net.rim.shared.service.monitor.StatisticsString;
import net.rim.web.server.servlets.tags.monitor.IntervalInfo;

/**
 * Abstract class serving as the basis for managing statistics configuration, which allows the user to configure
 * which statistics and intervals to display.
 * <p>
 * Subclasses must provide implementations of the getConfigView() and createDisplayConfig() methods.
 */
public abstract class StatisticsConfigurationAbstractWebCommand extends WebCommand {

	/**
	 * Action values are compared with equals against the whole submitted value, so each label must
	 * match exactly, including case and the "(s)" suffixes.
	 */
	private static final String ACTION_PARAMETER = "action";
    private static final String ADD_INTERVALS_ACTION = "Add interval(s)"; 
    private static final String REMOVE_ALL_INTERVALS_ACTION = "Remove all intervals";
    private static final String REMOVE_SELECTED_INTERVALS_ACTION = "Remove selected interval(s)";
    private static final String ADD_SELECTED_STATISTICS_ACTION = "Add selected statistic(s)";
    private static final String REMOVE_SELECTED_STATISTICS_ACTION = "Remove selected statistic(s)";
    private static final String REMOVE_ALL_STATISTICS_ACTION = "Remove all statistics";
    private static final String ADD_ALL_STATISTICS_ACTION = "Add all statistics";
    
    /**
     * Repeated request parameters carrying zero-based positions. The delete ones index the
     * displayed arrays, and the add one indexes the full statistics array.
     */
    private static final String DELETE_INTERVAL_INDEX_PARAMETER = "delIntervalIndex";
    private static final String ADD_STATISTIC_INDEX_PARAMETER = "addStatIndex";
    private static final String DELETE_STATISTIC_INDEX_PARAMETER = "delStatIndex";

	/**
	 * Filled by initialize for the current request; handlers use it only after initialize has
	 * added no error.
	 */
	private StatisticsDisplayConfiguration displayConfiguration;

	/* (non-Javadoc)
	 * @see net.rim.ippp.platform.server.core.web.WebCommand#execute()
	 */
	public PushCancelResult execute() throws PushException {
		PushCancelResult result = new PushCancelResult();
		// A missing action just renders the page. Any unmatched label falls to the last branch,
		// which renders the page with an INVALID_ACTION error naming the value.
		String action = request.getParameter(ACTION_PARAMETER);
		if(action == null) {
		    //no action requested, just display the view
			result.setView(getConfigView());
        } else if(action.equals(ADD_SELECTED_STATISTICS_ACTION)) { 
        	handleAddStatistic(result);
        } else if(action.equals(ADD_ALL_STATISTICS_ACTION)) {
        	handleAddAllStatistics(result);
        } else if(action.equals(REMOVE_ALL_STATISTICS_ACTION)) {
        	handleClearStatistics(result);
        } else if(action.equals(REMOVE_SELECTED_STATISTICS_ACTION)) {
        	handleDeleteStatistic(result);
        } else if(action.equals(ADD_INTERVALS_ACTION)) {
        	handleAddInterval(result);
        } else if(action.equals(REMOVE_ALL_INTERVALS_ACTION)) {
        	handleClearIntervals(result);
        } else if(action.equals(REMOVE_SELECTED_INTERVALS_ACTION)) {
        	handleDeleteInterval(result);
		} else {
			result.setView(getConfigView());
			result.addError("error", ApplicationLogger.getResource("INVALID_ACTION") + " " + action);   
        }
        return result;
	}
    
	/**
	 * Initializes displayConfiguration from session attribute, if exists. Otherwise, uses create method.
	 * Adds an error to the result if no statistics are available.
	 */
	private void initialize(PushCancelResult result) {
    	// A configuration already on the session is reused without calling refresh, so its cached
    	// statistics array does not change between requests of that session.
    	HttpSession session = request.getSession();
    	displayConfiguration = (StatisticsDisplayConfiguration)session.getAttribute(StatisticsDisplayConfiguration.BEAN_NAME);
    	if(displayConfiguration == null) {
        	displayConfiguration = createDisplayConfig();
        	//Display error if we weren't able to get any MDS statistics
        	if(displayConfiguration.getAllMDSStats() == null) {
            	result.addError("error", ApplicationLogger.getResource("STATS_NOT_AVAILABLE"));
            	return;
        	}        	
        	session.setAttribute(StatisticsDisplayConfiguration.BEAN_NAME, displayConfiguration);
    	}
	}
	
	/**
	 * Parses every value of a repeated parameter into ints. An absent parameter gives an empty
	 * array, so the handler changes nothing. The first unparsable value adds an INVALID_INDEX
	 * error naming it and returns null, which callers detect through result.hasErrors() rather
	 * than a null check. Example: values "2" and "x" give one error for x and a null return.
	 */
	private int[] getIntParameters(String key, PushCancelResult result) {
		int[] retval = null;
    	String[] intStr = request.getParameterValues(key);
    	if(intStr != null) {
    		retval = new int[intStr.length];
        	for(int i = 0; i < intStr.length; i++) {
            	try {
                	retval[i] =  Integer.parseInt(intStr[i]);
            	} catch(NumberFormatException nfe) {
                	result.addError("error", ApplicationLogger.getResource("INVALID_INDEX") + " " + intStr[i]);
                    return null;
            	}
        	}			
    	} else {
    		retval = new int[0];
    	}
    	return retval;
	}
	
	private void handleAddStatistic(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
        int[] indices = getIntParameters(ADD_STATISTIC_INDEX_PARAMETER, result);
        if(result.hasErrors()) {
        	return;
        }
        //add the selected statistics to the display
        StatisticsString[] availableStats = displayConfiguration.getAllMDSStats();
        // Indices are positions in the array from getAllMDSStats. Adding a statistic already in
        // the display set leaves the set unchanged, since a set keeps one copy.
        for(int i = 0; i < indices.length; i++) {
            displayConfiguration.addStatisticsToDisplay(availableStats[indices[i]]);
        }
	}
	
	private void handleAddAllStatistics(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
        // Replaces the whole display set with every available statistic.
        displayConfiguration.setDisplayStatistics(displayConfiguration.getAllMDSStats());
	}
	
	private void handleClearStatistics(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
    	displayConfiguration.setDisplayStatistics(new StatisticsString[0]);		
	}

	private void handleDeleteStatistic(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
        int[] indices = getIntParameters(DELETE_STATISTIC_INDEX_PARAMETER, result);
        if(result.hasErrors()) {
        	return;
        }
        // Indices refer to this sorted snapshot, whose order follows the display set's ordering
        // rather than the order of getAllMDSStats.
        StatisticsString[] displayedStats = displayConfiguration.getDisplayStatistics();
        StatisticsString[] statsToRemove = new StatisticsString[indices.length];
        //Since we're going to be removing elements from the array, we need to first extract which elements to remove
        for(int i = 0; i < indices.length; i++) {
        	statsToRemove[i] = displayedStats[indices[i]];
        }
        displayConfiguration.removeStatisticsFromDisplay(statsToRemove);		
	}
	
	private void handleAddInterval(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
        //Now initialize nullable stuff
        Date timeOrigin = null;
        int firstInterval = -1;
        int lastInterval = -1;
        if(request.getParameter("referenceTime").equals("custom")) {
            String customDateString = request.getParameter("customDate");
            // DateFormat.getInstance uses the default locale's short date and time style. With
            // lenient off, out-of-range fields such as a 13th month fail to parse instead of
            // rolling over.
            DateFormat df = DateFormat.getInstance();
            df.setLenient(false);
            try {
            	 timeOrigin = df.parse(customDateString);
            	 // A future date only records an error and parsing of the other fields continues,
            	 // so one response can report several problems; the hasErrors check below stops
            	 // before anything is added.
            	 if(timeOrigin.after(Calendar.getInstance().getTime())) {
            		 result.addError("error", ApplicationLogger.getResource("STAT_CONFIG_FUTURE_DATE"));
            	 }
            } catch (ParseException e) {
            	result.addError("error", ApplicationLogger.getResource("UNPARSABLE_DATE"));
            }
        }
        // At least one of the interval, lastCustomInterval or nextCustomInterval parameters must
        // be present; only their presence is checked here, not their values.
        if(!(request.getParameterMap().containsKey("interval") || request.getParameterMap().containsKey("lastCustomInterval") || 
        		request.getParameterMap().containsKey("nextCustomInterval"))) {
        	result.addError("error", ApplicationLogger.getResource("STAT_CONFIG_NO_INTERVAL_SUPPLIED"));
        }
        if(request.getParameterMap().containsKey("lastCustomInterval")) {
            try {
            	// The entered length is multiplied by 60 here and again by 60*1000 when the
            	// interval is built. For input 5 that gives 300, then 18,000,000 milliseconds.
            	firstInterval= Integer.parseInt(request.getParameter("lastIntervalLength"))*60;
            } catch (NumberFormatException e) {
            	result.addError("error", ApplicationLogger.getResource("STAT_CONFIG_INVALID_INTERVAL"));
            }
        }
        if(request.getParameterMap().containsKey("nextCustomInterval")) {
            try {
            	lastInterval = Integer.parseInt(request.getParameter("nextIntervalLength"))*60;
            } catch (NumberFormatException e) {
            	result.addError("error", ApplicationLogger.getResource("STAT_CONFIG_INVALID_INTERVAL"));
            }
        }
        // This is the single error gate. Any problem recorded above, or an unparsable preset
        // value, returns before any interval is added, so a request adds all its intervals or
        // none.
        int[] defaultIntervals = getIntParameters("interval", result);
        if(result.hasErrors()) {
        	return;
        }
        IntervalInfo newInterval;
        String unitString = null;
        // Only positive lengths are added, so a zero, negative or unparsed (-1) custom length is
        // skipped without an error.
        if(firstInterval > 0) {
            newInterval = new IntervalInfo(unitString, timeOrigin, firstInterval*60*1000L, false);
            displayConfiguration.addDisplayInterval(newInterval);
        }
        if(lastInterval > 0) {
            // The next-interval entry is the one given a true flag. It falls back to the current
            // time when no custom origin was parsed, while the other entries keep a null origin.
            newInterval = new IntervalInfo(unitString, timeOrigin != null ? timeOrigin : Calendar.getInstance().getTime(), lastInterval*60*1000L, true);
            displayConfiguration.addDisplayInterval(newInterval);
        }
        for(int i = 0; i < defaultIntervals.length; i++) {
            // Preset values are multiplied in int arithmetic before widening to long. A value of
            // 60 gives 60*60*1000 = 3,600,000 milliseconds.
            newInterval = new IntervalInfo(unitString, timeOrigin, defaultIntervals[i]*60*1000, false);
            displayConfiguration.addDisplayInterval(newInterval);
        }       
	}
	private void handleDeleteInterval(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
        int[] indices = getIntParameters(DELETE_INTERVAL_INDEX_PARAMETER, result);
        if(result.hasErrors()) {
        	return;
        }
        // Indices are looked up in this snapshot, and removal then goes by matching the collected
        // objects in the interval set.
        IntervalInfo[] displayedIntervals = displayConfiguration.getDisplayIntervals();
        IntervalInfo[] intervalsToRemove = new IntervalInfo[indices.length];
        //Since we're going to be removing elements from the array, we need to first extract which elements to remove
        for(int i = 0; i < indices.length; i++) {
        	intervalsToRemove[i] = displayedIntervals[indices[i]];
        }
    	displayConfiguration.removeDisplayIntervals(intervalsToRemove);	
	}
	
	private void handleClearIntervals(PushCancelResult result) {
        result.setView(getConfigView());
        initialize(result);
        if(result.hasErrors()) {
        	return;
        }
        // Clears only the intervals; the chosen statistics stay as they are.
        displayConfiguration.setDisplayIntervals(new IntervalInfo[0]);
	}
	
	private void handleUnimplementedAction(PushCancelResult result) {
        result.setView(getConfigView());
        result.addError("error", "This action is not yet implemented.");	    
	}
	
	/**
	 * Subclasses must override this method with their own constant referring to which view to load once a
	 * request is handled
	 */
	abstract public String getConfigView();
	
	/**
	 * Creates the display configuration used when none is stored on the session.
	 */
	abstract public StatisticsDisplayConfiguration createDisplayConfig();
}
