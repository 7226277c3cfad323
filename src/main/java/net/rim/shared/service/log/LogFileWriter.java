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
 * Writes batches of {@link LogMessage} instances into one file per day
 * in the owning logger's directory.
 **/
abstract class LogFileWriter {
   private final DateFormat fileDateFormat;

   final QueuedAccessLogger owner;

   /**
    * Creates a new <code>LogFileWriter</code> for the specified logger.
    * @param owner -- used to determine output directory and file name.
    */
   LogFileWriter( QueuedAccessLogger owner ){
      this.owner = owner;
      // SimpleDateFormat is not thread-safe, so one writer must not run writeAll from two threads
      // at once.
      fileDateFormat = new SimpleDateFormat( "yyyyMMdd" );
   }


   /**
    * Write out the data using the subclass's implementation of {@link #writeEntry}.
    * If the <tt>entries</tt> contain messages which, taken in whole, span more
    * than a single day, then the new day's messages are written into a new file.
    * 
    * @param entries An ordered collection of log messages.
    */
   public void writeAll(Iterable entries) {
      PrintWriter out = null;
      try {
         long lastDay = dayOf( null );
         // Entries should be in time order; a return to an earlier day reopens that day's file in
         // append mode.
         for( Iterator i = entries.iterator(); i.hasNext(); ){
            LogMessage current = (LogMessage)i.next();
            // dayOf(null) is -1, so the first entry always opens a file and an empty batch opens
            // none.
            final long day = dayOf( current );
            if (day != lastDay) {
               if (out != null) {
                  out.flush();
                  out.close();
               }
               out = openWriterFor( current );
               lastDay = day;
            }

            writeEntry(current, out);
         }
      } catch( Throwable t ){
         // Any failure abandons the rest of this batch; the finally block still flushes and closes
         // whatever file is open.
         SharedLogger.logStackTraceOfThrowable( t );
         t.printStackTrace();
         return;

      } finally {
         if (out != null) {
            out.flush();
            out.close();
         }
      }
   }


   /**
    * Subclasses override to define the format into which the infomation
    * in the listed <code>LogMessage</code>'s should be written.
    * 
    * @param entry -- a queued log message.
    * @param out -- an open writer to the output file.  
    *       Note that this must <em>not</em> be closed.
    */
   protected abstract void writeEntry(LogMessage entry, PrintWriter out);

   /** 
    * Provides the file-extension for the output file.
    */
   protected abstract String getFileExtension();


   /** 
    * Truncates the specified date to the granularity of a calendar day, 
    * and returns the number of that day. Number will be consistent between
    * dates inside the same day, but is otherwise arbitrary.
    * 
    * @param m A possibly-null <code>LogMessage</code>.  
    * @return A unique number corresponding to the timestamp <tt>m</tt>.
    *    Always returns <code>-1</code> if <tt>m</tt> is <code>null</code>.
    */
   private long dayOf(LogMessage m) {
      // the yyyyMMdd date, in the same time zone, that names the file, e.g. 20100302
      return (m != null) ? Long.parseLong( fileDateFormat.format( m.getTimestamp() )) : -1;
   }


   /**
    * Instantiates a <code>PrintWriter</code> into a file intended to hold contents
    * for the day in which the specified date lies. The file is
    * <tt>logDirectory/yyyyMMdd_mdsName_PIN.extension</tt>; an existing writable
    * file is appended to.
    *
    * @param m A <code>LogMessage</code> with a valid timestamp. The 
    *        <code>PrintWriter</code> returned by this method is intended to 
    *        have messages in it with a matching date component.
    * @return A <code>PrintWriter</code> appropriate for writing new <code>LogMessage</code>
    *        contents to, based on the date specified by <tt>m</tt>.
    */
   private PrintWriter openWriterFor(LogMessage m)
   throws IOException {
      StringBuilder fileName = new StringBuilder(32);
      // Example: directory logs, name srv and CSV give logs/yyyyMMdd_srv_PIN.csv, with the entry's
      // date in the default time zone.
      fileName.append( owner.logDirectory )
         .append( File.separatorChar )
         .append( fileDateFormat.format( m.getTimestamp() ))
         .append( '_')
         .append( owner.mdsName )
         .append( "_PIN." )
         .append( this.getFileExtension() );

      File f = new File( fileName.toString() );
      // An existing writable file is appended to. Otherwise FileWriter creates or truncates the
      // file, and an existing read-only file makes it throw IOException.
      boolean append = f.exists() && f.canWrite();

      return new PrintWriter( new FileWriter( f, append ));
   }
}
