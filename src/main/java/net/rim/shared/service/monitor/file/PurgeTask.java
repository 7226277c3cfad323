package net.rim.shared.service.monitor.file;

import java.util.Calendar;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Called periodically to purge old data.
 */
class PurgeTask extends java.util.TimerTask {

    final PersistentManager owner;

    PurgeTask( PersistentManager p_owner ) {
        owner = p_owner;
    }

    /**
     * Everything runs inside a Throwable catch. An exception escaping a TimerTask cancels its
     * Timer, which would end all later daily purges.
     */
    @Override
    public void run() {
        try {
            Calendar toDate = Calendar.getInstance();
            int historySize;
            try {
                // A non-numeric setting falls back to 90 days.
                historySize = Integer.parseInt( owner.properties.getProperty( "Statistics.HistorySizeDays", Integer.toString( 90 ) ) );
            } catch ( NumberFormatException nfe ) {
                historySize = 90;
            }

            SharedLogger.log( LogService.LEVEL_INFO, SharedLogger.getResource("PURGE_STAT_TASK_EXECUTE") + " " + historySize );
            // Zero or a negative value keeps history forever. With 90, records older than now
            // minus 90 days are purged.
            if ( historySize > 0 ) {
                // if not set to forever, then delete records older than x days ago
                toDate.add( Calendar.DAY_OF_YEAR, -1 * historySize );
                // A failed purge (thrown undeclared by the service) is logged by the catch below.
                owner.service.purgeBefore( toDate.getTime() );
            }
        } catch ( Throwable t ) {
            SharedLogger.log( LogService.LEVEL_WARN, SharedLogger.getResource("EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION") + " " + t );
        }
    }
}
