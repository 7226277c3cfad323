/*
 * Holds the localized attribute names and status values used in service log lines. Each one is
 * looked up once through ServiceControlManagerLogger.getResource, which delegates to
 * LogEvent.translate. The class is abstract and declares only static constants, so it is never
 * instantiated and works purely as a holder for these constants.
 */
package net.rim.service.logging;

public abstract class ServiceLogConstants
{
    /**
     * All fields are set, in declaration order, when the class is first initialized. An exception
     * thrown by a translation there makes class initialization fail, and the translated text stays
     * fixed for the life of the loaded class. internallog uses this name to tag the event on each
     * line.
     */
    public static final String Attribute_EVENT = ServiceControlManagerLogger.getResource("EVENT");
    public static final String Attribute_TOPSERVICE = ServiceControlManagerLogger.getResource("TOPSERVICE");
    public static final String Attribute_LOWERSERVICE = ServiceControlManagerLogger.getResource("LOWERSERVICE");
    public static final String Attribute_STATUS = ServiceControlManagerLogger.getResource("STATUS");
    public static final String Attribute_EXCEPTIONCLASS =ServiceControlManagerLogger.getResource("EXCEPTIONCLASS");
    public static final String Attribute_STACKTRACE = ServiceControlManagerLogger.getResource("STACKTRACE");
    public static final String Attribute_METHOD = ServiceControlManagerLogger.getResource("METHOD");
    public static final String Attribute_CLASS = ServiceControlManagerLogger.getResource("CLASS");
    /**
     * ServiceControlManagerLogger pairs this name with SCM on every line it writes, so the first
     * message it logs forces this class to initialize.
     */
    public static final String Attribute_LAYER = ServiceControlManagerLogger.getResource("LAYER");
    public static final String Attribute_MESSAGE = ServiceControlManagerLogger.getResource("MESSAGE");
    public static final String Attribute_VERSION = ServiceControlManagerLogger.getResource("VERSION");
    public static final String Attribute_DESTINATION = ServiceControlManagerLogger.getResource("DESTINATION");
    public static final String Attribute_SOURCE = ServiceControlManagerLogger.getResource("SOURCE");
    public static final String Attribute_SIZE = ServiceControlManagerLogger.getResource("SIZE");
    public static final String Attribute_THREAD = ServiceControlManagerLogger.getResource("THREAD");
    public static final String Attribute_NAME = ServiceControlManagerLogger.getResource("NAME");
    public static final String Attribute_STATE = ServiceControlManagerLogger.getResource("STATE");
    public static final String Attribute_PIN = ServiceControlManagerLogger.getResource("PIN");

    /**
     * The Value_ constants are status words meant to pair with the Attribute_ names above. Like
     * those names, each is the translation of its upper-case key.
     */
    public static final String Value_ConnectServices = ServiceControlManagerLogger.getResource("CONNECTSERVICES");
    public static final String Value_Connected = ServiceControlManagerLogger.getResource("CONNECTED");
    public static final String Value_Succeeded = ServiceControlManagerLogger.getResource("SUCCEEDED");
    public static final String Value_Failed = ServiceControlManagerLogger.getResource("FAILED");
    public static final String Value_Debug = ServiceControlManagerLogger.getResource("DEBUG");
    /**
     * logStackTraceOfThrowable passes this as the event on every stack-trace line.
     */
    public static final String Value_Exception = ServiceControlManagerLogger.getResource("EXCEPTION");
    public static final String Value_Invalid = ServiceControlManagerLogger.getResource("INVALID");
    public static final String Value_Notification = ServiceControlManagerLogger.getResource("NOTIFICATION");
    public static final String Value_Started = ServiceControlManagerLogger.getResource("STARTED");
    public static final String Value_Interrupted = ServiceControlManagerLogger.getResource("INTERRUPTED");
    public static final String Value_Paused = ServiceControlManagerLogger.getResource("PAUSED");
    public static final String Value_Resumed = ServiceControlManagerLogger.getResource("RESUMED");
    public static final String Value_Stopped = ServiceControlManagerLogger.getResource("STOPPED");
    public static final String Value_Initialization = ServiceControlManagerLogger.getResource("INITIALIZATION");
    public static final String Value_Sending = ServiceControlManagerLogger.getResource("SENDING");
    public static final String Value_Receiving = ServiceControlManagerLogger.getResource("RECEIVING");
}
