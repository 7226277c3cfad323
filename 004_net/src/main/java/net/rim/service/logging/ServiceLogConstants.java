/*
 * Holds two groups of shared string constants, the Attribute_ fields and the Value_ fields, each
 * taken from StringResolver.resolve applied to an upper-case key when the class is first
 * initialized. The values come from a method call rather than literals, so they are not
 * compile-time constants. Other classes read them at run time, and the first read triggers that
 * initialization.
 */
package net.rim.service.logging;

/**
 * Abstract and holding only static members, so it cannot be instantiated directly; callers reach
 * the fields through the class name.
 */
public abstract class ServiceLogConstants {

     /**
      * Static fields are initialized in declaration order. If any resolve call throws, class
      * initialization fails and every later use of this class fails too.
      */
     public static final String Attribute_EVENT          = StringResolver.resolve("EVENT");
     public static final String Attribute_TOPSERVICE     = StringResolver.resolve("TOPSERVICE");
     public static final String Attribute_LOWERSERVICE   = StringResolver.resolve("LOWERSERVICE");
     public static final String Attribute_STATUS         = StringResolver.resolve("STATUS");
     public static final String Attribute_EXCEPTIONCLASS = StringResolver.resolve("EXCEPTIONCLASS");
     public static final String Attribute_STACKTRACE     = StringResolver.resolve("STACKTRACE");
     public static final String Attribute_METHOD         = StringResolver.resolve("METHOD");
     public static final String Attribute_CLASS          = StringResolver.resolve("CLASS");
     public static final String Attribute_LAYER          = StringResolver.resolve("LAYER");
     public static final String Attribute_MESSAGE        = StringResolver.resolve("MESSAGE");
     public static final String Attribute_VERSION        = StringResolver.resolve("VERSION");
     public static final String Attribute_DESTINATION    = StringResolver.resolve("DESTINATION");
     public static final String Attribute_SOURCE         = StringResolver.resolve("SOURCE");
     public static final String Attribute_SIZE           = StringResolver.resolve("SIZE");
     public static final String Attribute_THREAD         = StringResolver.resolve("THREAD");
     public static final String Attribute_NAME           = StringResolver.resolve("NAME");
     
     /**
      * The Value_ fields start here and follow the same one-time resolution as the attributes
      * above. Nothing shown guarantees the returned strings are interned, so compare against them
      * with equals.
      */
     public static final String Value_ConnectServices = StringResolver.resolve("CONNECTSERVICES");
     public static final String Value_Connected = StringResolver.resolve("CONNECTED");
     public static final String Value_Succeeded = StringResolver.resolve("SUCCEEDED");
     public static final String Value_Failed = StringResolver.resolve("FAILED");
     public static final String Value_Debug = StringResolver.resolve("DEBUG");
     public static final String Value_Exception = StringResolver.resolve("EXCEPTION");
     public static final String Value_Invalid = StringResolver.resolve("INVALID");
     public static final String Value_Notification = StringResolver.resolve("NOTIFICATION");
     public static final String Value_Started = StringResolver.resolve("STARTED");
     public static final String Value_Interrupted = StringResolver.resolve("INTERRUPTED");
     public static final String Value_Paused = StringResolver.resolve("PAUSED");
     public static final String Value_Resumed = StringResolver.resolve("RESUMED");
     public static final String Value_Stopped = StringResolver.resolve("STOPPED");
     public static final String Value_Initialization = StringResolver.resolve("INITIALIZATION");
     public static final String Value_Sending = StringResolver.resolve("SENDING");
     /**
      * A new constant in either group must be declared the same way to be resolved once with the
      * others during class initialization.
      */
     public static final String Value_Receiving = StringResolver.resolve("RECEIVING");

}
