package net.rim.shared.service.log;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** 
 * Writes access-log entries as comma-separated value lines.
 */
class CsvLogFileWriter extends LogFileWriter {
   /** The format controlling <code>LogMessage</code> date-and-time rendering. */
   private final DateFormat timestampFormat = new 
      SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   final QueuedAccessLogger owner;
   /**
    * Creates a new <code>CsvLogFileWriter</code> for the specified logger.
    *
    * @param owner the logger that supplies the output file location.
    */
   CsvLogFileWriter( QueuedAccessLogger owner ){
      super( owner );
      this.owner = owner;
   }


   /** 
    * Writes out a line containing, in order, the timestamp, the device id,
    * the user id, the method and the version of the client.
    */
   @Override
   protected void writeEntry( LogMessage entry, PrintWriter out ){
      // 24-hour yyyy-MM-dd HH:mm:ss in the default time zone, with no zone marker.
      out.print( entry.formatTimestamp( timestampFormat ) );
      out.print( "," );
      out.print( entry.getDeviceId() );
      out.print( "," );
      out.print( entry.getUserId() );
      out.print( "," );
      out.print( entry.getMethod() );
      out.print( "," );
      out.print( entry.getClientVersion() );
      // println ends each record with the platform line separator.
      out.println();
   }


   /** csv is our "file extension" */
   @Override
   protected String getFileExtension(){
      // LogFileWriter appends this to build the daily file name ending in _PIN.csv.
      return "csv";
   }
}
