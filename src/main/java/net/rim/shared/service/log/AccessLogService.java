/*
 * Configures a log4j-backed service for access records. It uses logger "acc", reads settings under
 * "Logging.access.", and writes to csv files. The file base name is the MDS name plus "_Access",
 * or the inherited hostName when the MDS name is null or contains "=". The overrides of logText
 * and appendTopLine are empty, so text and top-line calls are dropped.
 */
package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

import org.apache.log4j.Logger;

public class AccessLogService extends Log4jServiceImpl
{
    public Logger getLogger()
    {
        return Logger.getLogger("acc");
    }

    protected String getPropertyPrefix()
    {
        return "Logging.access.";
    }

    protected LogDestination getOutputType()
    {
        return LogDestination.FILE;
    }

    protected String getFileExtension()
    {
        return "csv";
    }

    protected String getDefaultLayout()
    {
        return null;
    }

    protected String getLogFileBaseName()
    {
        // For an MDS name "MDS1" the base name is "MDS1_Access"; for a null name or a name such as
        // "a=b" it becomes hostName + "_Access".
        return (IPProxyServiceApplication.getMDSName() != null && IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : hostName) + "_Access";
    }

    protected String getLoggerName()
    {
        return "acc";
    }

    protected String getSuffix()
    {
        return "";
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
