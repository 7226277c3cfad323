/*
 * Turns the statistics for a time frame into INSERT statements for MDSminuteStat, one per step
 * from startTime up to endTime. The database state read from the owner's monitor service decides
 * the path: state 1 submits each job to the JDBC service at once; states 3, 4 and 5 add it to the
 * pending list and store that list; any other state defers the task. All of this runs while
 * holding the lock on the pending list from access$300. The owner is told the outcome through
 * taskCompleted or taskDeferred.
 */
package net.rim.shared.service.monitor;

import java.util.TimerTask;

import net.rim.shared.service.ServiceException;
import net.rim.shared.service.jdbc.JDBCSqlJob;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.utility.monitor.MonitorStatistics;

/**
 * Writes the statistics of a time frame to the DB, or queues the inserts while the DB is not available.
 */
class StatisticsSaveTask extends TimerTask {
	long startTime;
	long endTime;
	//------------------------------------------------------------------------------------------------------------------------
	// Class members
	//------------------------------------------------------------------------------------------------------------------------
	final StatisticsSaver owner;
	
	/**
	 * Save the statistics
	 * @param owner the {@link StatisticsSaver} that created this task.
	 * @param startTime the start time of the time frame
	 * @param endTime the end time of the timeframe
	 */
	public StatisticsSaveTask(StatisticsSaver owner,long startTime,long endTime) {
		super();
		this.owner = owner;
		this.endTime = endTime;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		try {
			
			MonitorStatisticsService.access$200(owner.monitorService);
			synchronized (MonitorStatisticsService.access$300(owner.monitorService)) {
				
				// States 1, 3, 4 and 5 share the save path below; every other value falls to the
				// default branch.
				short dbState = owner.monitorService.getDatabaseState();
				switch (dbState) {
				case 1:
				case 3: 
				case 4: 
				case 5: {
					
					JdbcService jdbcService = null;
					try {
						// If no service can be obtained, the error is logged and taskCompleted is
						// still called before returning.
						jdbcService = owner.monitorService.getJdbcService(2);
					} catch (ServiceException e) {
						owner.monitorService.log(2,"MonitorServiceDBThread","Caught exception while executing database job",e);
						owner.taskCompleted();
						return;
					}
					// Submit queued writes first
					if(!MonitorStatisticsService.access$300(owner.monitorService).isEmpty() && dbState == 1) {
						while(!MonitorStatisticsService.access$300(owner.monitorService).isEmpty()) {
							jdbcService.submitJob((JDBCSqlJob) MonitorStatisticsService.access$300(owner.monitorService).remove(0));
						}
					}
					
					if(!MonitorStatisticsService.access$400(owner.monitorService).isEmpty()) {
						synchronized (MonitorStatisticsService.access$400(owner.monitorService)) {
							// The access$400 list is drained under its own lock, and only when the
							// connection state is 1.
							if (owner.monitorService.getConnectionState() == 1) {
								while(!MonitorStatisticsService.access$400(owner.monitorService).isEmpty()) {
									jdbcService.submitJob((JDBCSqlJob) MonitorStatisticsService.access$400(owner.monitorService).remove(0));
								}
							}
						}
					}
					
					// Save statistics over the given interval
					for (long time = startTime; time < endTime; time += StatisticsSaver.access$000(owner))
					{
						
						StringBuffer sqlColNames = new StringBuffer();
						StringBuffer valuesToInsert = new StringBuffer();

						sqlColNames.append("( TimeInterval");
						valuesToInsert.append("VALUES( " +  MonitorStatisticsService.access$500(owner.monitorService,time) );
						sqlColNames.append(", BesID");
						valuesToInsert.append(", " +  MonitorStatisticsService.access$600(owner.monitorService));
						// Appends more column names and their matching values, so both lists stay
						// in the same order after TimeInterval and BesID.
						MonitorStatistics.appendStatistics(sqlColNames,valuesToInsert,time,time);
						valuesToInsert.append(")");
						sqlColNames.append(" )");

						String sql = "INSERT INTO MDSminuteStat " + sqlColNames.toString() + " " + valuesToInsert.toString();
						switch(dbState) {
						case 1:
							jdbcService.submitJob(new StatisticsSqlJob(sql, false,"Statistics save"));
							break;
						default:
							MonitorStatisticsService.access$300(owner.monitorService).add(new StatisticsSqlJob(sql, false ,"Statistics save"));
							// The whole pending list is passed to storePendingJobs after each
							// added job.
							owner.monitorService.storePendingJobs(MonitorStatisticsService.access$300(owner.monitorService));
							break;
						}
					}
					owner.taskCompleted();
					break;
				} 
				default: {
					owner.taskDeferred();
					break;
				}

				}
			}
		} catch (Throwable t) {
			// A Throwable thrown before taskCompleted is logged here, and neither taskCompleted
			// nor taskDeferred is called for that run.
			owner.monitorService.log(1,"SaveMonitorStatisticsTimerTask","Failed to update db with new statistics",t);	
		}
	}
}
