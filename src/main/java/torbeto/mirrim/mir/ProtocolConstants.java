/*
 * Defines shared integer limits, a port, a protocol tag, version numbers and numeric codes for the
 * protocol layer.
 */
package torbeto.mirrim.mir;

/**
 * General protocol constants.
 */

public interface ProtocolConstants {

  // Lengths and limits
  public static final int DEFAULT_CAPACITY = 32;
  /**
   * Derived from the default: HALF is 32/2 = 16, MAX equals 32 and OVERFLOW is 32 + 1 = 33, so
   * changing DEFAULT_CAPACITY moves all three.
   */
  public static final int HALF_CAPACITY = DEFAULT_CAPACITY / 2;
  public static final int MAX_CAPACITY = DEFAULT_CAPACITY;
  public static final int OVERFLOW_CAPACITY = DEFAULT_CAPACITY + 1;
  public static final int VERSION_FIELD_LENGTH = 4;
  
  public static final int HTTP_PORT = 80;
  public static final String PROTOCOL_TAG = "IPPP";
  public static final int MINOR_VERSION = 3;
  public static final int MAJOR_VERSION = 10;
  
  // Codes
  public static final int CODE_ELEVEN = 11;
  public static final int CODE_252 = 252;
  public static final int CODE_253 = 253;
  public static final int CODE_ZERO = 0;
  public static final int CODE_255 = 255;
  public static final int CODE_48 = 48;
  public static final int CODE_64 = 64;
  
  public static final int CODE_FOUR = 4;
  /**
   * These equal CODE_48 and CODE_64 above; the names differ but the values are the same.
   */
  public static final int CODE_48_ALT = 48;
  public static final int CODE_64_ALT = 64;
  public static final int CODE_65 = 65;
  public static final int CODE_80 = 80;
  public static final int CODE_96 = 96;
  public static final int CODE_112 = 112;

  public static final int NO_VALUE = -1;
}
