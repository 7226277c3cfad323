/*
 * Runs on a timer for its owning MonitorStatisticsThread and, depending on the monitor state,
 * either submits per-interval statistics rows to the database or queues them. Before building rows
 * it moves jobs into the JDBC service: statisticsQueue only when the monitor is active, jobQueue
 * only when the database state is 1. Each run ends with finishCycle, or with skipCycle in states
 * that cannot write, except when an unexpected exception is caught.
 */
package net.rim.shared.service.monitor;

import java.util.TimerTask;

import net.rim.shared.service.ServiceException;
import net.rim.shared.service.jdbc.JDBCSqlJob;
import net.rim.shared.service.jdbc.JDBCService;
import net.rim.shared.service.log.LogService;
import net.rim.utility.monitor.MonitorStatisticsReporter;

/**
 * Class SaveMonitorStatisticsTimerTask is a TimerTask which writes all monitorable
 * properties to database with a time stamp.
 */
class SaveMonitorStatisticsTimerTask extends TimerTask {

    // The start and end times to use for generating time intervals
    long startTime;
    /**
     * The half-open span from startTime up to endTime is split into rows of
     * owner.intervalInMilliseconds each.
     */
    long endTime;
    
    // the statistics thread this task belongs to
    final MonitorStatisticsThread owner;
    
    /**
     * Standard constructor 
     * Sets the owner and the start and end times
     */
    public SaveMonitorStatisticsTimerTask (MonitorStatisticsThread aThreadData, 
        long aStartTime, long aEndTime) {
        owner = aThreadData;
        endTime = aEndTime;
        startTime = aStartTime;
    }
    
    /**
     * Submits the queued jobs, then builds an insert statement for every interval in the
     * time period given and submits or queues it depending on the current state.
     */
    @Override
    public void run() {
        try {
            // Called before the queue lock is taken.
            owner.service.prepareStatisticsSave();
            // Holding this lock for the whole run keeps the drain, the state decision and new
            // queue entries together against other code that locks the same queue.
            synchronized (owner.service.statisticsQueue) {
               int currentState = owner.service.getMonitorState();
                switch (currentState) {
                    case MonitorConstants.STATE_ACTIVE:
                    case MonitorConstants.STATE_STANDBY:
                    // States 1, 3, 4 and 5 build rows; STATE_IDLE and any other value fall through
                    // to skipCycle.
                    case 4:
                    case 5: {
                        JDBCService jdbcSvc;
                        // First empty the queues
                        try {
                            jdbcSvc = owner.service.getJDBCService(2);
                            // In the other writable states queued statements stay in place, and
                            // new ones are added below.
                            if (!owner.service.statisticsQueue.isEmpty()) {
                                // see if the service is active
                                if (currentState == MonitorConstants.STATE_ACTIVE) {
                                    while (!owner.service.statisticsQueue.isEmpty()) {
                                        JDBCSqlJob sqlJob = (JDBCSqlJob)owner.service.statisticsQueue.remove(0);
                                        jdbcSvc.submitJob(sqlJob);
                                    }
                                }
                            }    
                            // Checked without the jobQueue lock as a quick skip; the loop checks
                            // again under the lock.
                            if (!owner.service.jobQueue.isEmpty()) {
                                synchronized (owner.service.jobQueue) {
                                    // Work with the database only if its state is 1
                                    if (owner.service.getDatabaseState() == 1) {
                                        while (!owner.service.jobQueue.isEmpty()) {
                                            JDBCSqlJob sqlJob = (JDBCSqlJob)owner.service.jobQueue.remove(0);
                                            jdbcSvc.submitJob(sqlJob);
                                        }
                                    }
                                }
                            }
                        } catch (ServiceException e) {
                            // Without a JDBC service no rows are built; the cycle is finished and
                            // the switch is left.
                            owner.service.log(LogService.WARNING_LEVEL,
                                            "MonitorServiceDBThread",
                                            "Caught exception while executing database job",
                                            e);
                                    
                            owner.finishCycle();
                            break;
                        }

                        // iterate through the whole requested time interval, one interval at a time
                        for (long currentTime = startTime; currentTime < endTime; 
                             currentTime += owner.intervalInMilliseconds) {
                            // Reset parts of the statement for each interval
                            StringBuffer fieldList = new StringBuffer();
                            StringBuffer valuesList = new StringBuffer();
                            // For example, start 0, end 180000 and interval 60000 give three
                            // INSERTs at 0, 60000 and 120000; if end is not after start, no rows
                            // are built but the cycle still finishes.
                            fieldList.append("( TimeInterval");
                            valuesList.append("VALUES( "+owner.service.formatTimeInterval(currentTime));
                            fieldList.append(", BesID");
                            valuesList.append(", "+owner.service.getBesId());
                            // build the statistics for the single time interval
                            long stopTime = currentTime + owner.intervalInMilliseconds;
                            // The reporter adds its column names and values for the span from
                            // currentTime to stopTime to the two buffers before both are closed.
                            MonitorStatisticsReporter.appendStatistics(fieldList, valuesList, 
                                currentTime, stopTime);        
                            valuesList.append(")");
                            fieldList.append(" )");
                            // The statement has the form INSERT INTO MDSminuteStat ( TimeInterval,
                            // BesID, ... ) VALUES( t, id, ... ).
                            String jdbcStatement = "INSERT INTO MDSminuteStat "+fieldList.toString()+" "+
                                valuesList.toString();
                            
                            // Active state sends each row to the JDBC service now; the other
                            // writable states keep it in statisticsQueue for a later active run.
                            if (currentState == MonitorConstants.STATE_ACTIVE) {
                                // If active, submit the job directly
                                jdbcSvc.submitJob(new StatisticsSqlJob(jdbcStatement,
                                    false,"Statistics save"));
                            } else {
                                // Otherwise, just store it in the queue to allow it to be pulled out later
                                owner.service.statisticsQueue.add(new StatisticsSqlJob(jdbcStatement,
                                    false,"Statistics save"));
                                  owner.service.checkQueue(owner.service.statisticsQueue);
                            }
                           
                        }
                        // finished with this cycle of updating statistics
                        owner.finishCycle();
                        break;
                    }
                    default:
                        // otherwise, we can't write to the DB
                        owner.skipCycle();
                        // A skipped cycle builds and queues nothing.
                        break;
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps an error from cancelling the java.util.Timer that runs this
            // task.
            owner.service.log(LogService.ERROR_LEVEL,
                "SaveMonitorStatisticsTimerTask",
                "Failed to update db with new statistics",
                e);
        }
    }
}
