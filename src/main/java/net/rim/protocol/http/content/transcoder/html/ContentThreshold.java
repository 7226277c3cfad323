/*
 * Pairs each inlined-content kind with a request header and a default limit, and stores the
 * per-request limit in an EnumMap, using the header value when it parses as an int.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.util.EnumMap;
import java.util.Map;

public enum ContentThreshold
{
  IMAGE("x-rim-image-threshold", SizeLimit.INLINED_IMAGE_LIMIT.limit), 
  SCRIPT("x-rim-script-threshold", SizeLimit.INLINED_SCRIPT_LIMIT.limit), 
  STYLESHEET("x-rim-css-threshold", SizeLimit.INLINED_STYLESHEET_LIMIT.limit);

  private String headerName;
  private int defaultLimit;

  public static ContentThreshold fromHeaderName(String headerName)
  {
    return Enum.valueOf(ContentThreshold.class, headerName);
  }

  private ContentThreshold(String headerName, int defaultLimit) {
    this.headerName = headerName.toLowerCase();
    this.defaultLimit = defaultLimit;
  }

  /**
   * The lookup uses the lowercased header name. A missing header gives null, which parseInt
   * rejects, so both absence and text like "abc" store the default, while "-5" is stored as given.
   */
  void applyOverride(EnumMap limits, Map headers) {
    if (headers != null) {
      try {
        limits.put(this, Integer.valueOf(Integer.parseInt((String)headers.get(headerName))));
        return;
      }
      catch (Exception e)
      {
      }
    }

    limits.put(this, Integer.valueOf(defaultLimit));
  }
}
