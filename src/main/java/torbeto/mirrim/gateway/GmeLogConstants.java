/*
 * Key names for GME log entries, plus two mutable static values. Most keys are looked up once by
 * name through SharedLogger when the class loads.
 */
package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceLogConstants;
import net.rim.shared.SharedLogger;

public class GmeLogConstants extends ServiceLogConstants {

  /**
   * These plain static fields are single slots that every caller and thread shares, so each write
   * replaces the previous value for everyone.
   */
  public static String gmeIdValue; //$JL-SER_CONS_NOT_FINAL$
  public static String gmeTagValue; //$JL-SER_CONS_NOT_FINAL$

  public final static String GME_ID_KEY = SharedLogger.getResource("GMEID");
  public final static String GME_TAG_KEY = SharedLogger.getResource("GMETAG");
  public final static String NOTIFICATION_TYPE_KEY = SharedLogger.getResource("NOTIFICATION_TYPE");
  public final static String CONFIRM_KEY = SharedLogger.getResource("CONFIRM");
  public final static String CONTENT_KEY = SharedLogger.getResource("CONTENT");
  public final static String SOURCE_KEY = SharedLogger.getResource("SOURCE");
  public final static String DESTINATION_KEY = SharedLogger.getResource("DESTINATION");
  public final static String CLASS_KEY = SharedLogger.getResource("CLASS");
  /**
   * This is the only key given as a literal instead of a resource lookup, so it stays "GUID"
   * whatever the resources hold.
   */
  public final static String GUID_KEY = "GUID";
  public final static String SENT_UP_KEY = SharedLogger.getResource("SENT_UP");
  public final static String SENT_DOWN_KEY = SharedLogger.getResource("SENT_DOWN");
  public final static String RECEIVED_FROM_BELOW_KEY = SharedLogger.getResource("RECEIVED_FROM_BELOW");
  public final static String RECEIVED_FROM_ABOVE_KEY = SharedLogger.getResource("RECEIVED_FROM_ABOVE");

}
