package net.rim.shared.service.log;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * This implementation of the <code>AccessLogger</code> interface relies on a separate thread to flush access records to
 * a log file at a configurable interval or threshold. One log file is created for each day access records occur and
 * the generated file name includes the <code>mdsName</code> and a PIN logging suffix.<br>
 * <br>
 * The access logger relies on the following parameters to determine if and how it writes to disk:
 * <ul>
 * <li><code>Logging.access</code> (enables/disables the logger)</li>
 * <li><code>Logging.access.xml</code> (switches the format to XML instead of <code>.csv</code>)</li>
 * <li><code>Logging.file.location</code> (the location of the log folder)</li>
 * </ul>
 */
public class PinAccessLogger implements AccessLogger {

 /**
  * The number of queued records that triggers a flush; twice this number is the limit before records are evicted
  */
 private static final int  FLUSH_THRESHOLD = 1000;

 /**
  * The number of milliseconds in one day
  */
 private static final long ONE_DAY_MILLIS  = 24 * 60 * 60 * 1000;

 /**
  * <code>true</code> if cached records are dumped to disk periodically
  */
 final boolean             enabled;

 /**
  * The name of this MDS instance, used in the log file names
  */
 String                    mdsName;

 /**
  * The path to the access log directory
  */
 String                    logDirectory;

 /**
  * The flushing thread if logging is enabled
  */
 private LogFlushThread    writerThread;

 /**
  * Stores the cache
  */
 private Queue             pending;

 /** {@inheritDoc} */
 public boolean isEnabled() {

  return enabled;
 }

 /**
  * Queues the given access event if logging is enabled.
  * 
  * @see net.rim.shared.service.log.AccessLogger#logRecord(net.rim.shared.service.log.AccessEvent)
  */
 public void logRecord(AccessEvent event) {

  // When logging is disabled, pending and writerThread are null, so this check has to come before
  // enqueue.
  if (!enabled) return;
  enqueue(event);
 }

 /** {@inheritDoc} */
 public void logAccess(String deviceID, String method, String clientVersion) {

  if (!enabled) return;
  final AccessEvent event = new AccessEvent(method, clientVersion);
  event.setUserId(deviceID);
  enqueue(event);
 }

 /**
  * Writes the given <code>AccessEvent</code> to this logger's access record queue, evicting the oldest record if the
  * queue exceeds its capacity, and signals a flush once the threshold is reached.
  * 
  * @param event
  */
 private synchronized void enqueue(AccessEvent event) {

  // The check runs before the add, so the queue holds at most 2 * 1000 + 1 = 2001 records. The
  // oldest record is evicted only while the size is above 2000.
  if (pending.size() > 2 * FLUSH_THRESHOLD) pending.remove();
  pending.add(event);
  // Each add at or above 1000 records signals the flush thread again until the queue is drained.
  if (pending.size() >= FLUSH_THRESHOLD) writerThread.signalFlush();
 }

 /**
  * Returns a snapshot of the current cache and replaces the cache with an empty one.
  * 
  * @return An iterable containing all the <code>AccessEvent</code> instances in this access log.
  */
 final synchronized Iterable drainQueue() {

  // The returned queue is no longer reachable through pending, so it can be iterated outside the
  // lock while new records go to the fresh list.
  Queue drainedQueue = pending;
  pending = new LinkedList();
  return drainedQueue;
 }

 /**
  * Reads the configuration and, if logging is enabled and the log directory exists, starts the flushing thread.
  */
 PinAccessLogger() {

  boolean isOn;
  RimPublicProperties properties = RimPublicProperties.getInstance();

  // enable logging if the switch is set, and if the report path is a directory;
  // otherwise, it is meaningless to keep caching records
  isOn = properties.getBooleanProperty("Logging.access", false); //$NON-NLS-1$
  final boolean csvFormat = !properties.getBooleanProperty("Logging.access.xml", false); //$NON-NLS-1$

  if (isOn) {
   mdsName = properties.getProperty("MDSName"); //$NON-NLS-1$
   logDirectory = properties.getProperty("Logging.file.location", "logs", true); //$NON-NLS-1$ //$NON-NLS-2$
   // Logging stays disabled unless the configured location is an existing directory.
   isOn = logDirectory != null && new File(logDirectory).isDirectory();

   if (isOn) {
    // allocate the buffer if logging is enabled
    pending = new LinkedList();
    // lookup the flushing interval
    long flushInterval = Long.parseLong(properties.getProperty("Logging.timer", "30000")); //$NON-NLS-1$ //$NON-NLS-2$
    writerThread = new LogFlushThread(this, flushInterval);
    writerThread.setName("PinAccessLogger"); //$NON-NLS-1$
    writerThread.setDaemon(true); // prevent the thread from blocking JVM shutdown
    // add the .csv or XML writer
    writerThread.addListener(csvFormat ? new CsvLogWriter(this) : new PinAccessFormatter(this));
    writerThread.start();
   }
  }
  else {
   // otherwise, the service name and log base path are not needed
   mdsName = null;
   logDirectory = null;
  }
  // enabled is final, so it is assigned exactly once, after every check has run.
  enabled = isOn;
 }
}
