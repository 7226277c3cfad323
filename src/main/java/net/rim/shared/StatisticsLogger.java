/*
 * Static front for sending statistics, status values and events to a MonitorService fetched lazily
 * from the application's service broker under the name "Monitor". Each logging method first calls
 * acquireMonitorService and then forwards its arguments. When no service is held, the call does
 * nothing, and exceptions inside these methods are dropped. Status variables are also kept in a
 * local synchronized map, so getStatusVariable and getStatusVariables work without a service.
 * getStatisticStrings is the one reader that asks the service's registry, and it lets exceptions
 * through.
 */
package net.rim.shared;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.shared.service.monitor.Statistics;
import net.rim.shared.service.monitor.StatisticsString;
import net.rim.shared.service.monitor.file.StatAccumulator;

public class StatisticsLogger implements Statistics {

    /******* START  MonitorService Access *****************/
    private static MonitorService monitorService_ = null;

    /**
     * Holds the last value set for each status variable name, independent of the monitor service.
     * The synchronized wrapper serializes single puts and gets across threads, but iteration still
     * needs the map's lock.
     */
    private static Map statusVariables = Collections.synchronizedMap(new HashMap());

    /**
     * Log a long statistic.
     *
     * @param name of statistic
     * @param number
     */
    public static void logValue(String name, Long number) {
        // Any failure while acquiring or calling the service is swallowed here, so callers never
        // get an exception from logging.
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logLongValue(name, number);
            }
        } catch (Exception e) {}
    }

    public static void logValue(String name, Integer number) {
        // convert to Long
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                // The Integer is widened so it takes the same logLongValue path as the Long
                // overload; for example 7 becomes 7L. A null number throws inside the try, and the
                // call is silently dropped.
                monitorService_.logLongValue(name, Long.valueOf(number.longValue()));
            }
        } catch (Exception e) {}
    }

    public static void logValue(String name, Double number) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logDoubleValue(name, number);
            }
        } catch (Exception e) {}
    }

    public static void logUserStats(String dataFileName,
                                    boolean refreshFile, String statisticName, long totalDelay, double avgDelay, long maxDelay,
                                    double maxDelayTime, long count) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logUserStats(dataFileName, refreshFile,
                                             statisticName, totalDelay, avgDelay, maxDelay, maxDelayTime,
                                             count);
            }
        } catch (Exception e) {}
    }

    public static void logInstantValue(String name, Long number) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logInstantValue(name, number);
            }
        } catch (Exception e) {}
    }

    public static void logMaxValue(String name, Long number) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logMaxValue(name, number);
            }
        } catch (Exception e) {}
    }

    public static void logConnectionEvents(ServiceType sType, String ipAddress,
                                           OperationResult result, int count, String message) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                // A null address is sent as "localhost", so the service never receives null for
                // it.
                monitorService_.logConnectionEvents(sType, ipAddress == null ? "localhost" : ipAddress, result, count, message);
            }
        } catch (Exception e) {}
    }

    public static void logRemoteStatistic(String name, double sum1,
                                          double sum2, double min, double max, int count) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                // The accumulator takes its arguments in the order count, sum1, min, sum2, max,
                // which is not this method's parameter order; keep that mapping when editing
                // either side.
                StatAccumulator acc1 = new StatAccumulator(count, sum1, min, sum2, max);
                monitorService_.logStatistic(name, acc1);
            }
        } catch (Exception e) {}
    }

    /**
     * Log a status variable.
     *
     * @param name of status variable
     * @param value
     */
    public static void setStatusVariable(String name, Object value) {
        try {
            // The value is stored locally before the service is touched, so it stays readable
            // through getStatusVariable even with no service. A null value is stored first;
            // value.toString() then throws and the exception is dropped.
            statusVariables.put(name, value);
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logString(name, value.toString());
            }
        } catch (Exception e) {}
    }

    public static void logEvent(String name, String[] messages) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.logEvent(name, messages);
            }
        } catch (Exception e) {}
    }

    // returns the object stored for a status variable, or a "not found" text
    public static Object getStatusVariable(String name) {
        // A missing name and a name stored with a null value both fall through to the translated
        // not-found text. That text is the empty string when the lexicon has no entry for the key.
        Object rv = statusVariables.get(name);
        if (rv == null)
            rv = new String(SharedLogger.getResource("MONITOR_JSPTAGS_MV_NOT_FOUND"));
        return rv;
    }

    /**
     * Return map of status variables..
     */
    public static Map getStatusVariables() {
        Map map = new HashMap();
        // putAll iterates the source map, and iterating a synchronized map needs its lock held by
        // hand. Without the lock, a concurrent put could cause a ConcurrentModificationException.
        // The caller gets an unsynchronized snapshot it may change freely.
        synchronized (statusVariables) {
            map.putAll(statusVariables);
        }
        return map;
    }

    public static void addVariable(String var) {
        try {
            acquireMonitorService();
            if (monitorService_ != null) {
                // The string only goes to the service's logMessage; nothing is added to the local
                // status map.
                monitorService_.logMessage(var);
            }
        } catch (Exception e) {}
    }

    /**
     * Returns list of statistic names.
     */
    public static StatisticsString[] getStatisticStrings() {
        StatisticsString[] strings = null;
        Vector v = null;

        // Unlike the other service calls, there is no try here, so a broker or registry exception
        // reaches the caller.
        acquireMonitorService();
        if (monitorService_ != null) {
            v = monitorService_.getRegistry().getStatisticStrings();

            // A null vector from the registry gives an empty array. Otherwise the array is sized
            // exactly, so toArray fills and returns this same array.
            strings = new StatisticsString[v == null ? 0 : v.size()];
            if (v != null) {
                strings = (StatisticsString[]) v.toArray(strings);
            }
        } else {
            strings = new StatisticsString[0];
        }
        return strings;
    }

    private static void acquireMonitorService() {
        // Runs on every call until a service is held. If the broker returns null, the field stays
        // null and the next call asks again.
        if (monitorService_ == null) {
            monitorService_ = (MonitorService) IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
        }
    }

    public static void increment(String statisticName_) {

        try {
            StatisticsLogger.acquireMonitorService();
            if (monitorService_ != null) {
                monitorService_.clearStatistic(statisticName_);
            }
        } catch (Exception e) {}
    }
    /******* END  MonitorService Access *****************/

}
