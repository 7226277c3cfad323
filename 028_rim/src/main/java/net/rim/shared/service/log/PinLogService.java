package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

import org.apache.log4j.Logger;

public class PinLogService extends Log4jServiceImpl {
    public Logger createLogger() {
        return Logger.getLogger("pin");
    }

    protected String getLogPrefix() {
        return "Logging.access.pin.";
    }

    protected LogDestination getLogDestination() {
        return LogDestination.FILE;
    }

    protected String getLogFileExtension() {
        return "csv";
    }

    protected String getLogFileBaseName() {
        return (IPProxyServiceApplication.getMDSName() != null &&
                IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : hostName)
                + "_" + "PIN";
    }

    protected String getLogHeader() {
        return null;
    }

    protected String getLogCategory() {
        return "pin";
    }

    protected String getLogSuffix() {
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
