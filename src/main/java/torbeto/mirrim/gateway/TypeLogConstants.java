/*
 * Holds a mutable static type value, and a TYPE_KEY that is the literal "TYPE" rather than a
 * resource lookup.
 */
package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceLogConstants;

public class TypeLogConstants extends ServiceLogConstants {
  public static String typeValue; //$JL-SER_CONS_NOT_FINAL$
  public final static String TYPE_KEY = "TYPE";

}
