/*
 * Reports statistics, events and status values to the service registered as "Monitor", which
 * acquireMonitorService fetches on first use and caches. Each reporting method retries that lookup
 * while the field is null. It drops its data without error when the service is missing or throws.
 * Status values are also kept in a local synchronized map, so getStatusVariable and
 * getStatusVariables still answer without the monitor. getStatisticStrings is the only method here
 * that lets a lookup failure reach its caller.
 */
package net.rim.shared;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.monitor.StatisticEntry;
import net.rim.ippp.monitor.StatisticNames;
import net.rim.ippp.monitor.StatisticsMonitor;
import net.rim.ippp.monitor.stats.StatisticAccumulator;

public class StatisticsLogger implements StatisticNames
{
    private static StatisticsMonitor monitorService = null;
    /**
     * The wrapper makes single puts and gets thread-safe, but iteration still needs the map's own
     * lock, as taken in getStatusVariables.
     */
    private static Map statusVariables = (Map) Collections.synchronizedMap(new HashMap());


    public static void logValue(String name, Number data)
    {
        try {

            acquireMonitorService();

            if (monitorService != null)
                monitorService.logStatisticValue(name, data);

        } catch (Exception e) {
            return;
        }
    }



    public static void logRemoteStatistic(String name, double sum, double max, double min, double sumsq, int numsamples) {
        try {
            acquireMonitorService();

            // The accumulator receives the figures in the order numsamples, sum, min, max, sumsq,
            // which differs from this method's parameter order.
            if (monitorService != null) {

                // getting statistic from remote source: fill up accumulator and update registry
                StatisticAccumulator accumulator = new StatisticAccumulator(numsamples,  sum, min, max, sumsq);
                monitorService.logStatisticRecord(name, accumulator);
            }

        } catch(Exception e) {
         return;
        }
    }



    public static void setStatusVariable(String name, Object obj)
    {
        try {

           // The value is stored before the monitor lookup, so the local copy is kept even when
           // the monitor is missing or the post fails.
           statusVariables.put(name, obj);

           acquireMonitorService();

           if (monitorService != null)
              monitorService.postStatus(name, obj.toString());

        } catch (Exception e) {
        }
    }



    public static void logEvent(String tag, String[] data)
    {
        try {

            acquireMonitorService();

            if (monitorService != null)
                monitorService.logEvent(tag, data);

        } catch (Exception e) { }
    }



    public static Object getStatusVariable(String name)
    {
        Object s = (Object)statusVariables.get(name);

        // A missing name yields the localized not-found text instead of null, so callers always
        // get a printable value.
        if (s == null)
           s = new String(SharedLogger.getResource("MONITOR_JSPTAGS_MV_NOT_FOUND"));

        return s;
    }



    public static Map getStatusVariables()
    {
         Map h = new HashMap();

         // putAll iterates the map, so copying under the map's lock keeps it from racing
         // concurrent puts. Callers get a snapshot they may change freely.
         synchronized(statusVariables) {
            h.putAll(statusVariables);
         }

         return h;
    }



    public static void addVariable(String name) {
        try {

            acquireMonitorService();

            if (monitorService != null)
               monitorService.addStatisticVariable(name);

        } catch (Exception e) { }
    }



    public static StatisticEntry[] getStatisticStrings() throws Exception
    {
        acquireMonitorService();

        if (monitorService != null) {
            Vector v = monitorService.getRegistry().getEntries();
            StatisticEntry[] se;

            // A null entry vector gives an empty array. Otherwise the array is sized to fit, so
            // toArray fills it in place.
            se = new StatisticEntry[v == null ? 0 : v.size()];
            if (v != null) {
                se = (StatisticEntry[])v.toArray(se);
            }

            return se;
        } else {
            return new StatisticEntry[0];
        }
    }



    private static void acquireMonitorService() throws Exception {

        // If the broker returns null, the field stays null and the next call asks again.
        if (monitorService == null)
            monitorService = (StatisticsMonitor)IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
    }


    public static void increment(String varname)
    {
        try {

            acquireMonitorService();

            if (monitorService != null)
                monitorService.removeStatisticVariable(varname);

        } catch (Exception e) { }
    }


}
