/*
 * Reads settings stored under the prefix "application.handler.StatusProviders.", keyed either by a
 * name or by group "." name. The properties instance is fetched once in the static initializer. If
 * that fails, every getter returns null or the caller's default. List-valued settings are split on
 * ';' into an Enumeration.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;

/**
 * This class is used to read the status provider properties.
 */
public class StatusProviders {
  private static RimPublicProperties rimProperties;

  private static final int STATE_NORMAL = 1;
  private static final int STATE_SEPARATOR = 2;

  private static final String PROPERTY_PREFIX =
    "application.handler.StatusProviders.";

  
  static {
    // A failure is logged and swallowed so class loading still succeeds, leaving rimProperties
    // null.
    try {
      rimProperties = RimPublicProperties.getInstance();
    } catch (Throwable t) {
      CertStatusLogger.logStackTraceOfThrowable(t);
    }
  }

  private StatusProviders() {
  }

  public static Enumeration getProviders(String group) {
    if (rimProperties != null) {
      return splitProviders(
        rimProperties.getProperty(PROPERTY_PREFIX + group));
    }
    return null;
  }

  public static String getProperty(String name) {
    if (rimProperties != null) {
      return rimProperties.getProperty(PROPERTY_PREFIX + name);
    }
    return null;
  }

  public static boolean getBooleanProperty(String name, boolean defaultValue) {
    if (rimProperties != null) {

      return rimProperties.getBooleanProperty(
        PROPERTY_PREFIX + name,
        defaultValue);

    }
    return defaultValue;
  }

  public static Enumeration getSubProviders(String group, String method) {
    if (rimProperties != null) {
      return splitProviders(
        rimProperties.getProperty(
          PROPERTY_PREFIX + group + "." + method));
    }
    return null;
  }

  public static String getSubProperty(String group, String name) {
    if (rimProperties != null) {
      return rimProperties.getProperty(
        PROPERTY_PREFIX + group + "." + name);
    }
    return null;
  }

  public static boolean getSubBooleanProperty(
    String group,
    String name,
    boolean defaultValue) {

    if (rimProperties != null) {
      return rimProperties.getBooleanProperty(
        PROPERTY_PREFIX + group + "." + name,
        defaultValue);
    }
    return defaultValue;
  }

  /**
   * Splits a value on ';'; a doubled ";;" stands for a literal ';'.
   */
  private static Enumeration splitProviders(String value) {
    // A missing value gives null, but an empty value gives an empty enumeration rather than one
    // empty string.
    if (value == null) {
      return null;
    } else if (value.length() == 0) {
      return new Vector().elements();
    }

    int length = value.length();
    // A buffer the size of the input is enough, because each input character writes at most one
    // output character.
    char[] ch = new char[length];
    int index = 0;
    Vector vec = new Vector();
    int state = STATE_NORMAL;
    int j = 0;
    while (true) {
      // At end of input the current token is always added, so a trailing single ';' adds nothing
      // extra: "a;" gives just "a".
      if (!(index != length)) {
        vec.addElement(new String(ch, 0, j));
        return vec.elements();
      }
      char c = value.charAt(index);
      if (state == STATE_NORMAL) {
        if (c == ';') {
          state = STATE_SEPARATOR;
        } else {
          ch[j++] = c;
        }
        index++;
      } else if (c == ';') {
        ch[j++] = ';';
        state = STATE_NORMAL;
        index++;
      } else {
        // Index is not advanced here, so this character is processed again in the normal state as
        // the first character of the next token.
        vec.addElement(new String(ch, 0, j));
        j = 0;
        state = STATE_NORMAL;
      }
    }
  }
}
