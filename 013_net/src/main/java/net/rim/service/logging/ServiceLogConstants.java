package net.rim.service.logging;

/**
 * This class defines the set of constants to be used in the various
 * service logs.  Any constants used across multiple logs belong here.
 * Others can be defined in the particular log classes.
 */
public abstract class ServiceLogConstants {

  //==== Attribute keys used in more than one log class.  ===================================

  /**
   * Generic event.
   */
  public static final String Attribute_EVENT = ConstantTextReader.read("EVENT");

  /**
   * Service type for the top service.
   */
  public static final String Attribute_TOPSERVICE = ConstantTextReader.read("TOPSERVICE");

  /**
   * Service type for the lower service.
   */
  public static final String Attribute_LOWERSERVICE = ConstantTextReader.read("LOWERSERVICE");

  /**
   * The status of the result.
   */
  public static final String Attribute_STATUS = ConstantTextReader.read("STATUS");

  /**
   * The Exception class for a particular event.
   */
  public static final String Attribute_EXCEPTIONCLASS = ConstantTextReader.read("EXCEPTIONCLASS");

  /**
   * The stack trace from an Exception.
   */
  public static final String Attribute_STACKTRACE = ConstantTextReader.read("STACKTRACE");

  /**
   * The Java method associated with the event.
   */
  public static final String Attribute_METHOD = ConstantTextReader.read("METHOD");

  /**
   * The Java class associated with the event.
   */
  public static final String Attribute_CLASS = ConstantTextReader.read("CLASS");

  /**
   * The layer associated with the event.
   */
  public static final String Attribute_LAYER = ConstantTextReader.read("LAYER");

  /**
   * The custom message associated with the message.
   */
  public static final String Attribute_MESSAGE = ConstantTextReader.read("MESSAGE");

  /**
   * The version associated with the event.
   */
  public static final String Attribute_VERSION = ConstantTextReader.read("VERSION");

  /**
   * The destination of a POST.
   */
  public static final String Attribute_DESTINATION = ConstantTextReader.read("DESTINATION");

  /**
   * The source of some operation.
   */
  public static final String Attribute_SOURCE = ConstantTextReader.read("SOURCE");

  /**
   * The size in bytes of a POST.
   */
  public static final String Attribute_SIZE = ConstantTextReader.read("SIZE");

  /**
   * The document thread of a particular operation.
   */
  public static final String Attribute_THREAD = ConstantTextReader.read("THREAD");

  /**
   * The instance name of a service.
   */
  public static final String Attribute_NAME = ConstantTextReader.read("NAME");

  /**
   * The state of a particular object.
   */
  public static final String Attribute_STATE = ConstantTextReader.read("STATE");

  /**
   * The PIN of a device.
   */
  public static final String Attribute_PIN = ConstantTextReader.read("PIN");


  //==== Value constants used in more then one place.  ======================================  
  
  public static final String Value_ConnectServices = ConstantTextReader.read("CONNECTSERVICES");
  /**
   * Each value comes from ConstantTextReader.read and need not equal its key, so compare log
   * values against these fields rather than the literal text. All of them are set once, when the
   * class is initialized. An exception thrown by read at that point makes the whole class
   * unusable, not just one field.
   */
  public static final String Value_Connected       = ConstantTextReader.read("CONNECTED");

  /**
   * Outcome pair. Log one or the other for a given result so readers can match on either value.
   */
  public static final String Value_Succeeded   = ConstantTextReader.read("SUCCEEDED");
  public static final String Value_Failed      = ConstantTextReader.read("FAILED");
  
  /**
   * Event kinds shared across logs. Adding one here makes it visible to every log class, so names
   * must not clash with constants defined in individual logs.
   */
  public static final String Value_Debug         = ConstantTextReader.read("DEBUG");
  public static final String Value_Exception     = ConstantTextReader.read("EXCEPTION");
  public static final String Value_Invalid       = ConstantTextReader.read("INVALID");
  public static final String Value_Notification  = ConstantTextReader.read("NOTIFICATION");

  /**
   * Lifecycle values. Paused and Resumed describe temporary states, while Interrupted and Stopped
   * describe how a run ended.
   */
  public static final String Value_Started     = ConstantTextReader.read("STARTED");
  public static final String Value_Interrupted = ConstantTextReader.read("INTERRUPTED");
  public static final String Value_Paused      = ConstantTextReader.read("PAUSED");
  public static final String Value_Resumed     = ConstantTextReader.read("RESUMED");
  public static final String Value_Stopped     = ConstantTextReader.read("STOPPED");

  public static final String Value_Initialization = ConstantTextReader.read("INITIALIZATION");

  /**
   * Direction values. Keep both spellings in step with any log reader that filters on them.
   */
  public static final String Value_Sending   = ConstantTextReader.read("SENDING");
  public static final String Value_Receiving = ConstantTextReader.read("RECEIVING");
}
