/*
 * Configures an inherited log4j-based service for the PIN access log by overriding its settings.
 * These are logger "pin", properties under "Logging.access.pin.", file output with a csv
 * extension, and no suffix or default layout. Calls to write and appendTopLine are accepted and
 * ignored.
 */
package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

import org.apache.log4j.Logger;

public class PinLogService extends Log4jServiceImpl {
    public Logger getLogger() {
        return Logger.getLogger("pin");
    }

    protected String getPropertyPrefix() {
        return "Logging.access.pin.";
    }

    protected LogDestination getOutputType() {
        return LogDestination.FILE;
    }

    protected String getFileExtension() {
        return "csv";
    }

    /**
     * Uses the MDS name unless it is null or contains "=", otherwise the inherited host name, so a
     * name of "MDS1" yields "MDS1_PIN".
     */
    protected String getLogFileBaseName() {
        return (IPProxyServiceApplication.getMDSName() != null &&
                IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : hostName)
                + "_" + "PIN";
    }

    protected String getDefaultLayout() {
        return null;
    }

    protected String getLoggerName() {
        return "pin";
    }

    protected String getSuffix() {
        return "";
    }

    /*
     * Not supported.
     */
    @Override
    public void write(int eventType, String message) {}

    @Override
    public void appendTopLine(String topLine) {}

}
