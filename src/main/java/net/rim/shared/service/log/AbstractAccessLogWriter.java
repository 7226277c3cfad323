package net.rim.shared.service.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import net.rim.shared.SharedLogger;

/**
 * This class provides an access logger implementation that demultiplexes a list of access events covering an arbitrary
 * time range by date so each log file receives exactly one day of events.
 */
abstract class AbstractAccessLogWriter {

 /**
  * Formats the date part of the log file names
  */
 private final DateFormat dateFormat;

 /**
  * The <code>PinAccessLogger</code> instance that uses this writer
  */
 final PinAccessLogger    owner;

 /**
  * Simple constructor that attaches this instance to an access logger instance that must support file logging.
  */
 AbstractAccessLogWriter(PinAccessLogger owner) {

  this.owner = owner;
  this.dateFormat = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
 }

 /**
  * Writes all of the access events in the given data structure to the appropriate log record file.
  * 
  * @param events The list of access events that must be written to log files.
  * 
  */
 public void writeAll(Iterable events) {

  PrintWriter writer = null;
  try {
   long previousDay = dayOf(null);
   for (Iterator accessEvent = events.iterator(); accessEvent.hasNext();) {
    final AccessEvent event = (AccessEvent) accessEvent.next();
    final long day = dayOf(event);
    // open a new file whenever the day changes
    if (day != previousDay) {
     if (writer != null) {
      writer.flush();
      writer.close();
     }
     writer = openWriter(event);
     previousDay = day;
    }
    writeRecord(event, writer);
   }
  }
  catch (Throwable t) {
   // A failure abandons the rest of this batch. Those records are already drained and are not
   // retried here.
   SharedLogger.logStackTraceOfThrowable(t);
   t.printStackTrace();
  }
  finally {
   if (writer != null) {
    writer.flush();
    writer.close();
   }
  }
 }

 /**
  * Writes the given record to the shared access log file
  * 
  * @param event The access event whose string representation is written to the given writer
  * @param out The <code>PrintWriter</code> that this class writes access data to
  */
 protected abstract void writeRecord(AccessEvent event, PrintWriter out);

 /**
  * Returns the file extension of the log file, without the period
  * 
  * @return extension to apply to this log file
  */
 protected abstract String getFileExtension();

 /**
  * Returns a value that can be compared to determine equality of days between two events. Equality of these values
  * exactly corresponds to equality of days. A <code>null</code> event yields -1.
  */
 private long dayOf(AccessEvent event) {

  // This uses the same yyyyMMdd date, in the same time zone, that names the log file. For example,
  // a timestamp on 2 March 2010 gives 20100302.
  return event != null ? Long.parseLong(dateFormat.format(event.getTimestamp())) : -1;
 }

 /**
  * Opens a new <code>PrintWriter</code> on the log file for the day of the given event
  * 
  * @return A <code>PrintWriter</code> that this access loging object uses to record individual lines of data.
  */
 private PrintWriter openWriter(AccessEvent event) throws IOException {

  // The name has the form logDirectory/yyyyMMdd_mdsName_PIN.extension, with the date taken from
  // the event.
  final StringBuilder fileName = new StringBuilder(32);
  fileName.append(owner.logDirectory);
  fileName.append(File.separatorChar);
  fileName.append(dateFormat.format(event.getTimestamp()));
  fileName.append('_');
  fileName.append(owner.mdsName);
  fileName.append("_PIN."); //$NON-NLS-1$
  fileName.append(getFileExtension());

  final File file = new File(fileName.toString());
  // don't truncate an existing log if any
  final boolean append = file.exists() && file.canWrite();
  return new PrintWriter(new FileWriter(file, append));
 }
}
