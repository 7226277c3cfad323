/*
 * Process-wide static state shared by the relay workers: five Hashtables, the current Service and
 * three flags. The setters must be called before any worker runs, since the getters return null
 * tables until then. Each worker's connect() reads the session and request tables to find its
 * channels, and run() polls isStopped() and checks isLogging() and isLoadTest(). The workers also
 * share the response table: the inbound worker fills it and the outbound worker reads it.
 */
package net.rim.ippp.proxy.core.service.relay;

import java.util.Hashtable;

import net.rim.service.Service;

public class ServiceRegistry {

    /**
     * Maps a packet's source id to its label; InboundWorker writes entries and OutboundWorker
     * looks them up by destination id.
     */
    private static Hashtable responseTable;
    private static Hashtable requestTable;
    private static Hashtable pipelineTable;
    private static Hashtable sessionTable;
    private static Hashtable routeTable;
    private static Service service;
    /**
     * Starts false; once set true, each worker loop ends at its next check, after the current read
     * returns.
     */
    private static boolean stopped;
    private static boolean loggingEnabled;
    private static boolean loadTestEnabled;

    public static Hashtable getResponseTable() {
        return responseTable;
    }

    public static Hashtable getPipelineTable() {
        return pipelineTable;
    }

    public static Hashtable getRequestTable() {
        return requestTable;
    }

    public static Hashtable getRouteTable() {
        return routeTable;
    }

    public static Hashtable getSessionTable() {
        return sessionTable;
    }

    public static Service getService() {
        return service;
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static boolean isLoadTest() {
        return loadTestEnabled;
    }

    public static boolean isLogging() {
        return loggingEnabled;
    }

    public static void setResponseTable(Hashtable responseTable) {
        ServiceRegistry.responseTable = responseTable;
    }

    public static void setPipelineTable(Hashtable pipelineTable) {
        ServiceRegistry.pipelineTable = pipelineTable;
    }

    public static void setRequestTable(Hashtable requestTable) {
        ServiceRegistry.requestTable = requestTable;
    }

    public static void setStopped(boolean stopped) {
        ServiceRegistry.stopped = stopped;
    }

    public static void setLoadTest(boolean loadTest) {
        loadTestEnabled = loadTest;
    }

    public static void setLogging(boolean logging) {
        loggingEnabled = logging;
    }

    public static void setRouteTable(Hashtable routeTable) {
        ServiceRegistry.routeTable = routeTable;
    }

    public static void setSessionTable(Hashtable sessionTable) {
        ServiceRegistry.sessionTable = sessionTable;
    }

    public static void setService(Service service) {
        ServiceRegistry.service = service;
    }
}
