package net.rim.shared.service.log;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * <code>QueuedAccessLogger</code> logs information about clients of the service.
 * Results are written to a file located by the properties:
 *   Logging.file.location
 *   MDSName
 *
 */
public class QueuedAccessLogger
implements AccessLogger
{
   /**
    * The number of queued entries at which the writer thread is asked to write.
    */
   private static final int BATCH_SIZE = 1000;
   /**
    * The number of milliseconds in a full 24 hours.
    */
   private static final long MILLIS_PER_DAY = 1000 * 24 * 60 * 60;

   /**
    * When false, pendingEntries and writerThread are never created, so every entry point must
    * return before touching them.
    */
   final boolean enabled;
   String logDirectory;
   String mdsName;

   private LogWriterThread writerThread;

   /**
    * The maximum number of entries the queue is allowed to contain 
    * before we start discarding old entries.
    */
   private static final int MAX_POSSIBLE_ENTRIES = 2 * BATCH_SIZE;
   private Queue pendingEntries;

   /**
    * @return true if pin access logging is enabled.
    */
   @Override
   public boolean isEnabled(){
      return enabled;
   }


   /**
    * Logs a generic entry
    */
   @Override
   public void log( LogMessage entry ){
      if (!enabled) return;
      enqueue( entry );
   }

   /**
    * Log a method:version access by a user
    */
   @Override
   public void logAccess( String userId, String methodName, String clientVersion ){
      if (!enabled) return;
      
      LogMessage entry = new LogMessage( methodName, clientVersion );
      entry.setUserId( userId );
      enqueue( entry );
   }


   private synchronized void enqueue(LogMessage entry) {
      // The queue tops out at MAX_POSSIBLE_ENTRIES + 1, that is 2001 entries; at 2001 the oldest
      // entry is dropped before the new one is added.
      if( pendingEntries.size() > MAX_POSSIBLE_ENTRIES ){
         // queue is full so discard least-recent entry
         pendingEntries.remove();
      }

      pendingEntries.add( entry );
      // Every enqueue at or above 1000 pending entries asks for a write again, until the writer
      // drains the queue.
      if( pendingEntries.size() >= BATCH_SIZE ){
         writerThread.requestWrite();
      }
   }


   final synchronized Iterable drainEntries() {
      // The queue is swapped, not copied, under the lock; this object keeps no reference to the
      // returned queue, so it can be iterated without holding the lock.
      Queue result = pendingEntries;
      pendingEntries = new LinkedList();
      return result;
   }

   /**
    * Creates the (single) access logger... can only be called by AccessLoggerFactory
    */
   QueuedAccessLogger(  ){
      RimPublicProperties props = RimPublicProperties.getInstance();

      boolean theEnabled = props.getBooleanProperty( "Logging.access", false );
      boolean isXml = props.getBooleanProperty( "Logging.access.xml", false );

      if( theEnabled ) {
         mdsName = props.getProperty( "MDSName" );
         logDirectory = props.getProperty( "Logging.file.location", "logs", true );

         // Logging stays off unless the configured location already exists as a directory; it is
         // not created here.
         theEnabled = (logDirectory != null) && (new File( logDirectory ).isDirectory());

         if( theEnabled ){
            pendingEntries = new LinkedList();
            // A non-numeric Logging.timer value throws NumberFormatException out of this
            // constructor.
            long writeInterval = Long.parseLong( props.getProperty( "Logging.timer", "30000" ) );

            writerThread = new LogWriterThread( this, writeInterval );
            writerThread.setName( "PinAccessLogger" );
            // As a daemon, the writer does not keep the JVM alive, so entries still queued at exit
            // may never be written.
            writerThread.setDaemon( true );
            writerThread.setLogFileWriter( isXml
               ? new XmlAccessLogWriter( this )
               : new CsvLogFileWriter( this )
            );
            writerThread.start();
         }
      } else {
         mdsName = null;
         logDirectory = null;
      }
      this.enabled = theEnabled;
   }
}
