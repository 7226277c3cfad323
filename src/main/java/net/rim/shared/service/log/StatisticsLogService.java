/*
 * Configures a log4j-backed statistics file service. It uses logger "stat", reads settings under
 * "Logging.statistics.", and writes csv files named after the MDS name with no suffix. It also
 * holds the FileMonitor passed at construction and hands it out through getMonitor. The overrides
 * of logText and appendTopLine are empty, so those calls are dropped.
 */
package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.monitor.file.FileMonitor;

import org.apache.log4j.Logger;

public class StatisticsLogService extends Log4jServiceImpl
{
    FileMonitor monitor;

    public StatisticsLogService(FileMonitor mon)
    {
        monitor = mon;
    }

    public Logger getLogger()
    {
        return Logger.getLogger("stat");
    }

    protected String getPropertyPrefix()
    {
        return "Logging.statistics.";
    }

    protected LogDestination getOutputType()
    {
        return LogDestination.FILE;
    }

    protected String getFileExtension()
    {
        return "csv";
    }

    protected String getLogFileBaseName()
    {
        // An MDS name "MDS1" is used as is; a null name, or one containing "=", falls back to the
        // inherited hostName.
        return IPProxyServiceApplication.getMDSName() != null && IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : hostName;
    }

    protected String getDefaultLayout()
    {
        return null;
    }

    protected String getLoggerName()
    {
        return "stat";
    }

    protected String getSuffix()
    {
        return "";
    }

    public FileMonitor getMonitor()
    {
        return monitor;
    }

    @Override
    public void logText(int logLevel, String msg)
    {
    }

    @Override
    public void appendTopLine(String msg)
    {
    }
}
