/*
 * File monitor strategy that registers each stored record's statistic columns in the shared map
 * and hands the record to a StatisticsLogService for writing. If the logger fails to initialize,
 * the monitor marks itself unavailable and store only registers fields.
 */
package net.rim.shared.service.monitor.file;

import java.util.Collection;
import java.util.Properties;

import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.shared.service.log.StatisticsLogService;

public class FileMonitor extends AbstractFileMonitor {

    public FileMonitor(Properties props) {
        super(props);
        try {
            // statsLogger is already set here, since field initializers run right after the super
            // call.
            statsLogger.initialize(props);
        } catch (ObjectPoolException ope) {
            available = false;
            statsLogger = null;
        }
    }

    @Override
    public void store(StatRecord record) {
        Collection statDescrs = record.getCollection();
        if (statDescrs.size() == 0) {
            return;
        }
        registerFields(statDescrs);
        if (statsLogger != null) {
            statsLogger.write(3, record);
        }
    }

    public BidirectionalMap getStatistics() {
        return statisticNames;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    StatisticsLogService statsLogger = new StatisticsLogService(this);
}
