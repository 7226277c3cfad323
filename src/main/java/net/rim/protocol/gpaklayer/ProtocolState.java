package net.rim.protocol.gpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

/**
 * This class is the information holder for entire GPAK Layer.
 * 
 */
public class ProtocolState {
    /**
     * Service object containing mws/gpak intention specific, device specific,
     * player specific informations
     */
    private static Service service;

    /**
     * Indicates whether GPAKImager is running
     */
    private static boolean running = false;

    /**
     * Defaults to false until setDebug is called.
     */
    private static boolean debug;

    /**
     * Indicates if it is enabled for GPAKImager
     */
    private static boolean enabled = false;

    /**
     * Hashtable locks each single call, but a check followed by a put on these tables is not
     * atomic.
     */
    private static Hashtable cacheTable;

    /**
     * Hashtable holding data to write to gpak tunnel
     */
    private static Hashtable pendingTable;

    /**
     * Hashtable sorting sessionids and their generation times
     */
    private static Hashtable sessionTable;

    /**
     * Hashtable mapping between saved resource url and their headers
     */
    private static Hashtable headerTable;

    /**
     * Hashtable mapping between saved resource urls and their real urls
     */
    private static Hashtable urlTable;

    /**
     * Each getter returns the live table, not a copy, and returns null until the matching setter
     * has been called.
     */
    public static Hashtable getUrlTable() {
        return urlTable;
    }

    public static Hashtable getSessionTable() {
        return sessionTable;
    }

    public static Hashtable getCacheTable() {
        return cacheTable;
    }

    public static Hashtable getHeaderTable() {
        return headerTable;
    }

    public static Hashtable getPendingTable() {
        return pendingTable;
    }

    public static Service getService() {
        return service;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setUrlTable(Hashtable urlTable) {
        ProtocolState.urlTable = urlTable;
    }

    public static void setSessionTable(Hashtable sessionTable) {
        ProtocolState.sessionTable = sessionTable;
    }

    public static void setCacheTable(Hashtable cacheTable) {
        ProtocolState.cacheTable = cacheTable;
    }

    public static void setDebug(boolean debug) {
        ProtocolState.debug = debug;
    }

    /**
     * The new value is read by getters on other threads with no extra synchronization.
     */
    public static void setRunning(boolean running) {
        ProtocolState.running = running;
    }

    public static void setEnabled(boolean enabled) {
        ProtocolState.enabled = enabled;
    }

    public static void setHeaderTable(Hashtable headerTable) {
        ProtocolState.headerTable = headerTable;
    }

    public static void setPendingTable(Hashtable pendingTable) {
        ProtocolState.pendingTable = pendingTable;
    }

    /**
     * Replaces the shared Service for every later caller of getService.
     */
    public static void setService(Service s) {
        service = s;
    }
}
