/*
 * Static helpers send a message to ServiceControlManagerLogger.log. logWarning delegates to logAt
 * with a fixed level, and logAt forwards whatever level it receives.
 */
package torbeto.mirrim.protocol;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.shared.service.log.LogService;

public class MonitorLog extends ServiceControlManagerLogger {
    private static final String  MONITOR_TAG = "Monitor";

    public MonitorLog() {
        super();
    }

    public static void logWarning(String message) {
        try {
            // Go by the level constant rather than the method name: the message is logged at
            // LogService.LEVEL_DEBUG.
            logAt(LogService.LEVEL_DEBUG, message);
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Passes level and message to ServiceControlManagerLogger.log unchanged. No range check is done here.
     */
    public static void logAt(int level, String message) {
        try {
            // The call is static, so no MonitorLog instance is needed to log.
            ServiceControlManagerLogger.log(level, message);
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
