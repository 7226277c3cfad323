/*
 * Static state shared across the layer: the running service, the pipe and thread tables keyed by
 * pipe name, and the logging and stopping flags. MpakLayer sets every one of these through its
 * constructor, initialize, start and stop, and the tables stay null until initialize runs.
 */
package net.rim.protocol.mpaklayer;

import java.util.Hashtable;

import net.rim.service.Service;

public class LayerRegistry {
    private static Service service;
    /**
     * Maps each upstream pipe name to its ServicePipes; the lower table does the same for
     * downstream names.
     */
    private static Hashtable higherPipes;
    private static Hashtable lowerPipes;
    private static Hashtable higherThreads;
    private static Hashtable lowerThreads;
    private static boolean loggingEnabled;
    /**
     * Cleared by MpakLayer.start and set by MpakLayer.stop just before the thread group is
     * interrupted.
     */
    private static boolean layerStopping;

    public static Hashtable getHigherThreads() {
        return higherThreads;
    }

    public static Hashtable getHigherPipes() {
        return higherPipes;
    }

    public static Hashtable getLowerThreads() {
        return lowerThreads;
    }

    public static Hashtable getLowerPipes() {
        return lowerPipes;
    }

    public static Service getService() {
        return service;
    }

    public static boolean isLayerStopping() {
        return layerStopping;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setHigherThreads(final Hashtable hashtable) {
        higherThreads = hashtable;
    }

    public static void setHigherPipes(final Hashtable hashtable) {
        higherPipes = hashtable;
    }

    public static void setLayerStopping(final boolean b) {
        layerStopping = b;
    }

    public static void setLoggingEnabled(final boolean b) {
        loggingEnabled = b;
    }

    public static void setLowerThreads(final Hashtable hashtable) {
        lowerThreads = hashtable;
    }

    public static void setLowerPipes(final Hashtable hashtable) {
        lowerPipes = hashtable;
    }

    public static void setService(final Service s) {
        service = s;
    }
}
