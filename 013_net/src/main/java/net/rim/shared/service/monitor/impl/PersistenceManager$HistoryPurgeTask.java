/*
 * A timer task that deletes stored statistics older than a retention window of
 * Statistics.HistorySizeDays, defaulting to 90. Each run logs the window, then asks the manager's
 * persistence strategy to purge everything before now minus that many days.
 */
package net.rim.shared.service.monitor.impl;

import java.util.Calendar;
import java.util.TimerTask;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

class PersistenceManager$HistoryPurgeTask extends TimerTask
{
	private final PersistenceManager manager;

	PersistenceManager$HistoryPurgeTask(PersistenceManager pm)
	{
		manager = pm;
	}

	public void run()
	{
		// Everything is caught and logged, since an exception leaving run() would end the Timer's
		// thread and cancel its other tasks.
		try
		{
			Calendar c = Calendar.getInstance();
			int retentionDays = -1;

			try
			{
				retentionDays =
					Integer.parseInt(PersistenceManager.getProperties(manager).getProperty( "Statistics.HistorySizeDays",
																		  Integer.toString( 90 ) ) );
			}
			catch (NumberFormatException e) 
			{
			   retentionDays = 90; // Not a number format so we take default value.
			}
			SharedLogger.log(3, SharedLogger.getResource( "PURGE_STAT_TASK_EXECUTE" ) + " " + retentionDays);
			
			// Zero or negative turns purging off; 30 moves the cutoff back 30 days.
			if (retentionDays > 0)
			{
				c.add( Calendar.DAY_OF_YEAR, -1 * retentionDays );
				
				try
				{
					PersistenceManager.getPersistenceStrategy(manager).purgePersistentStatistics( null, c.getTime() );
				} 
				catch (ServiceException se)
				{
					SharedLogger.log(2, SharedLogger.getResource( "EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION" ) + " " + se);
				}
			}
		}
		catch (Throwable t)
		{
			SharedLogger.log(2, SharedLogger.getResource( "EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION" ) + " " + t);
		}
	}
}
