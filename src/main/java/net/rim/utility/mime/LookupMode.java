package net.rim.utility.mime;

/**
 * A setting about how we look up MIME type from the URL.
 */
public enum LookupMode {
  URL,
  FILE_EXTENSION;

  /**
   * Parse an enum value.
   *
   * @param modeStr  string representing the LookupMode
   * @return parsed LookupMode
   */
  public static LookupMode parse(String modeStr) {
    return Enum.valueOf(LookupMode.class, modeStr);
  }
}
