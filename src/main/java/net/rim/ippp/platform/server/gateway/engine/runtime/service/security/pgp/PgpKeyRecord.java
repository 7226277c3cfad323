/*
 * Holds raw key bytes with a status and a millisecond timestamp. The one-argument constructor
 * marks the status unknown and stamps the current time. The four-argument constructor parses a
 * status string and a 14-digit GMT timestamp string, and keeps the attributes, which may be null.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
  Key data with a status, a timestamp and optional attributes.
*/
public class PgpKeyRecord {
  public PgpKeyRecord(byte[] data) {
    if (data == null) throw new IllegalArgumentException();
    this.data = data;
    status = STATUS_UNKNOWN;
    timestamp = System.currentTimeMillis();
  }
  
  public PgpKeyRecord(byte[] data, String status, String timestamp, byte[] attrs) {
    if (data == null || status == null || timestamp == null) throw new IllegalArgumentException();
    this.data = data;
    this.status = parseStatus(status);
    this.timestamp = parseTimestamp(timestamp);
    attributes = attrs;
  }
  
  public byte[] getData() {
    return data;
  }
  
  public int getStatus() {
    return status;
  }
  
  public long getTimestamp() {
    return timestamp;
  }
  
  public byte[] getAttributes() {
    return attributes;
  }
  
  /**
   * "1" maps to STATUS_ACTIVE and any other integer to STATUS_INACTIVE; a non-numeric string
   * throws NumberFormatException.
   */
  private int parseStatus(String status) {
    return (Integer.parseInt(status) == 1)? PgpKeyRecord.STATUS_ACTIVE: PgpKeyRecord.STATUS_INACTIVE;
  }
  
  /**
   * Reads fixed positions: year 0-3, month 4-5, day 6-7, hour 8-9, minute 10-11, second 12-13. A
   * shorter string throws StringIndexOutOfBoundsException.
   */
  private long parseTimestamp(String timestamp) {
    int y = Integer.parseInt(timestamp.substring(0, 4));
    int m = Integer.parseInt(timestamp.substring(4, 6));
    int d = Integer.parseInt(timestamp.substring(6, 8));
    int h = Integer.parseInt(timestamp.substring(8, 10));
    int mn = Integer.parseInt(timestamp.substring(10, 12));
    int s = Integer.parseInt(timestamp.substring(12, 14));
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // MILLISECOND is never set, so the 1 ms of this starting point stays in the result.
    calendar.setTime(new Date(1));
    calendar.set(Calendar.YEAR, y);
    // Calendar months start at 0, so month 1 becomes JANUARY.
    calendar.set(Calendar.MONTH, m - 1);
    calendar.set(Calendar.DAY_OF_MONTH, d);
    calendar.set(Calendar.HOUR, h);
    calendar.set(Calendar.MINUTE, mn);
    calendar.set(Calendar.SECOND, s);
    return calendar.getTime().getTime();
  }
  
  public static final int STATUS_UNKNOWN = -1;
  public static final int STATUS_INACTIVE = 0;
  public static final int STATUS_ACTIVE = 1;
  
  private byte[] data;
  private int status;
  private long timestamp;
  private byte[] attributes;
}
