/*
 * Holds log attribute keys, each built once at class load by passing an upper-case name through
 * ProxyLogger.encodeKey, which localizes it via LogMessage. ProxyLogger and the relay workers
 * append these to PaneLogAttribute records: some act as attribute names, such as LAYER or EVENT,
 * and others as values, such as RECEIVING or SENDING.
 */
package net.rim.ippp.proxy.core.bridge.logging;

/**
 * Declared abstract so it cannot be instantiated itself; callers only read its static constants.
 */
public abstract class LogKeys {

    /**
     * These initializers call ProxyLogger.encodeKey, so loading this class loads ProxyLogger and
     * LogMessage first; an exception there surfaces as ExceptionInInitializerError on first use of
     * LogKeys.
     */
    public static final String eventKey = ProxyLogger.encodeKey("EVENT");
    public static final String topServiceKey = ProxyLogger.encodeKey("TOPSERVICE");
    public static final String lowerServiceKey = ProxyLogger.encodeKey("LOWERSERVICE");
    public static final String statusKey = ProxyLogger.encodeKey("STATUS");
    public static final String exceptionClassKey = ProxyLogger.encodeKey("EXCEPTIONCLASS");
    public static final String stackTraceKey = ProxyLogger.encodeKey("STACKTRACE");
    public static final String methodKey = ProxyLogger.encodeKey("METHOD");
    public static final String classKey = ProxyLogger.encodeKey("CLASS");
    public static final String layerKey = ProxyLogger.encodeKey("LAYER");
    public static final String messageKey = ProxyLogger.encodeKey("MESSAGE");
    public static final String versionKey = ProxyLogger.encodeKey("VERSION");
    public static final String destinationKey = ProxyLogger.encodeKey("DESTINATION");
    public static final String sourceKey = ProxyLogger.encodeKey("SOURCE");
    public static final String sizeKey = ProxyLogger.encodeKey("SIZE");
    public static final String threadKey = ProxyLogger.encodeKey("THREAD");
    public static final String nameKey = ProxyLogger.encodeKey("NAME");
    public static final String stateKey = ProxyLogger.encodeKey("STATE");
    public static final String pinKey = ProxyLogger.encodeKey("PIN");
    public static final String connectServicesKey = ProxyLogger.encodeKey("CONNECTSERVICES");
    public static final String connectedKey = ProxyLogger.encodeKey("CONNECTED");
    public static final String succeededKey = ProxyLogger.encodeKey("SUCCEEDED");
    public static final String failedKey = ProxyLogger.encodeKey("FAILED");
    public static final String debugKey = ProxyLogger.encodeKey("DEBUG");
    public static final String exceptionKey = ProxyLogger.encodeKey("EXCEPTION");
    public static final String invalidKey = ProxyLogger.encodeKey("INVALID");
    public static final String notificationKey = ProxyLogger.encodeKey("NOTIFICATION");
    /**
     * The workers pass the started and stopped keys to Logger2.logFrom at the start and end of
     * run().
     */
    public static final String startedKey = ProxyLogger.encodeKey("STARTED");
    public static final String interruptedKey = ProxyLogger.encodeKey("INTERRUPTED");
    public static final String pausedKey = ProxyLogger.encodeKey("PAUSED");
    public static final String resumedKey = ProxyLogger.encodeKey("RESUMED");
    public static final String stoppedKey = ProxyLogger.encodeKey("STOPPED");
    public static final String initializationKey = ProxyLogger.encodeKey("INITIALIZATION");
    /**
     * Used as values: the outbound worker appends EVENT=SENDING, and the inbound worker appends
     * LAYER=RECEIVING.
     */
    public static final String sendingKey = ProxyLogger.encodeKey("SENDING");
    public static final String receivingKey = ProxyLogger.encodeKey("RECEIVING");

}
