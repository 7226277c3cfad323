/*
 * Parses HTTP date strings by trying three lenient, US-locale SimpleDateFormat patterns in a fixed
 * order and returning the first success. When all three fail, the exception from the first pattern
 * is rethrown.
 */
package net.rim.ippp.impl.core.http.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {

  private SimpleDateFormat rfc850Format;
  private SimpleDateFormat asctimeFormat;
  private SimpleDateFormat rfc822Format;

  public DateParser() {
    this.rfc850Format = new SimpleDateFormat("E, d MMM y H:m:s z", Locale.US);
    this.rfc850Format.setLenient(true);
    this.rfc822Format = new SimpleDateFormat("E, d-MMM-y H:m:s z", Locale.US);
    this.rfc822Format.setLenient(true);
    this.asctimeFormat = new SimpleDateFormat("E MMM d H:m:s y", Locale.US);
    this.asctimeFormat.setLenient(true);
    // Only this pattern sets GMT because it has no zone field. The other two take the zone from
    // the z field in the string.
    this.asctimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  public Date parseHttpDate(String s) throws ParseException {
    // Kept so the caller sees the first pattern's error position and message, not the last one's.
    ParseException firstError = null;
    try {
      return this.rfc850Format.parse(s);
    } catch (ParseException e) {
      firstError = e;
    }
    try {
      return this.rfc822Format.parse(s);
    } catch (ParseException e) {
      // fall through to the next format
    }
    try {
      return this.asctimeFormat.parse(s);
    } catch (ParseException e) {
      // report the failure of the first format
      throw firstError;
    }
  }
}
