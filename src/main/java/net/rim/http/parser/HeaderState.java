/*
 * Two parsing phases of LimitedHeaderParser; fromString throws IllegalArgumentException for an
 * unknown name.
 */
package net.rim.http.parser;

enum HeaderState
{
  HEADER_NAME, HEADER_VALUE;
  public static HeaderState fromString(String name)
  {
    return Enum.valueOf(HeaderState.class, name);
  }
}
