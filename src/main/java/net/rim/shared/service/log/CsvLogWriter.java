package net.rim.shared.service.log;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * This class writes access events to log files in <code>.csv</code> format, using one record per line
 */
class CsvLogWriter extends AbstractAccessLogWriter {

 /**
  * Formats the date and time of day, but not the time zone.
  */
 private final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

 /**
  * The <code>PinAccessLogger</code> instance that uses this writer
  */
 final PinAccessLogger    owner;

 /**
  * Simple constructor that attaches this instance to an access logger instance that must support file logging.
  */
 CsvLogWriter(PinAccessLogger owner) {

  // The owner also goes to the superclass, which builds file names from its logDirectory and
  // mdsName.
  super(owner);
  this.owner = owner;
 }

 /**
  * Writes the given record to the shared access log file
  * 
  * @param event The access event whose string representation is written to the given writer
  * @param out The <code>PrintWriter</code> that this class writes access data to
  */
 protected void writeRecord(AccessEvent event, PrintWriter out) {

  // field order: timestamp,pin,user,request,version 
  out.print(event.formatTimestamp(timestampFormat));
  // Values are written as they are, without quoting. A null value prints as "null".
  out.print(","); //$NON-NLS-1$
  out.print(event.getDeviceId());
  out.print(","); //$NON-NLS-1$
  out.print(event.getUserId());
  out.print(","); //$NON-NLS-1$
  out.print(event.getMethod());
  out.print(","); //$NON-NLS-1$
  out.print(event.getClientVersion());
  out.println();
 }

 protected String getFileExtension() {

  // Given without the period; the base class adds "." after "_PIN".
  return "csv"; //$NON-NLS-1$
 }
}
