package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;

/**
 * Log entries are queued internally and regularly written to flat text log files.
 * 
 */
public class FileAccessLogger implements ContactStore {

    /**
     * Queue size that triggers an immediate write; the queue is capped at about twice this.
     */
    private final int flushThreshold = 1000;
    private final String extension = ".txt";
    
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss Z");
    
    String logDirectory = null;
    String mdsName = null;
    boolean fileLoggingEnabled = false;
    private Timer timer;
    /**
     * Guarded by this object's lock. It holds at most 2001 entries: once it has more than 2000,
     * the oldest is dropped before each add. From 1000 entries on, every add schedules an
     * immediate write while a timer exists.
     */
    private LinkedList pending = new LinkedList();
    private boolean accessLogEnabled = false;
    boolean pinLoggingEnabled = false;
    
    /**
     * Rereads settings at construction and on each Logging.access change. The running timer is
     * replaced only when file logging is still enabled.
     */
    protected void init() {
        RimPublicProperties properties = RimPublicProperties.getInstance();
        accessLogEnabled = properties.getBooleanProperty("Logging.access", false);
        pinLoggingEnabled = properties.getBooleanProperty("Logging.access.pin", false);
        
        if (accessLogEnabled) {
            // Are we writing to file?
            mdsName = properties.getProperty("MDSName");
            logDirectory = properties.getProperty("Logging.file.location", "logs", true);

            // Check if we can find the logging directory
            if (logDirectory == null)
                fileLoggingEnabled = false;
            else
                fileLoggingEnabled  = new File(logDirectory).isDirectory();
            
            // Start the timer to write log entries
            if (fileLoggingEnabled) {
                // Cancel the previous timer
                if (timer != null)
                    timer.cancel();
                
                timer = new Timer();
                // First write after 10 s, then every Logging.timer milliseconds (default 30000). A
                // non-numeric value makes Long.parseLong throw out of init.
                timer.schedule(new LogFileWriter(this), 10000, Long.parseLong(properties.getProperty("Logging.timer", "30000")));
            }
        }
    }
    
    /**
     * Constructor.
     */
    FileAccessLogger() {
        init();
        
        // Listen for config changes
        {
            AdminService admin = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            admin.subscribe("Logging.access", new FileAccessConfigListener(this), false);
            admin.subscribe("Logging.access.pin", new FilePinConfigListener(this), false);
        }
    }

    /**
     * Queues a web access log for later storage.
     * 
     * @param user The user's PIN.
     * @param method HTTP method (GET, POST, etc.).
     * @param uri The URI being accessed.
     * @param responseCode Status code for the request (200, 404, etc.).
     */
    @Override
    public void logAccess(String user, String method, String uri, int responseCode, 
            long responseTime, int responseSize, String contentType, String contentExcerpt) {
        if (accessLogEnabled) {
            Date now = new Date();
            StringBuilder sb = new StringBuilder(100);
            // Example with the PIN flag on and user "abc": ABC [12:34:56 +0000] "GET /index" 200.
            // A null or empty user becomes "-".
            if (pinLoggingEnabled) {
                // Prefix the line with the PIN
                if (user == null || user.length() == 0)
                    user = "-";
                sb.append(user.toUpperCase()).append(' ');
            }
            synchronized (timeFormat) { sb.append('[').append(timeFormat.format(now)).append("] \""); }
            sb.append(method).append(' ').append(uri).append("\" ");
            sb.append(responseCode);
            // Response time, size, content type and excerpt are accepted but never written.
            enqueue(new LogEntry(this, now, sb.toString()));
        }
    }
    
    /**
     * Queues a web access log for later storage.
     * 
     * @param user The user's PIN.
     * @param method HTTP method (GET, POST, etc.).
     * @param url The URL being accessed.
     * @param responseCode Status code for the request (200, 404, etc.).
     */    
    @Override
    public void logAccess(String user, String method, URL url, int responseCode,
            long responseTime, int responseSize, String contentType, String contentExcerpt) {
        if (accessLogEnabled)
            logAccess(user, method, url.toString(), responseCode, responseTime, responseSize, contentType, contentExcerpt);
        
    }

    /**
     * Atomically retrieves all the log entries currently in the queue and empties the queue.
     * 
     * @return A list containing all of the previously queued log entries.
     */
    final synchronized LinkedList drainPending() {
        // Copy and clear happen under the same lock as enqueue, so no entry slips in between them
        // and gets lost or written twice.
        LinkedList rc = (LinkedList) pending.clone();
        pending.clear();
        return rc;
    }

    /**
     * Queues a log entry for writing at the next scheduled interval.
     * @param entry
     */
    private synchronized void enqueue(LogEntry entry) {
        // Limit the queue to two times the flush threshold number of entries
        if (pending.size() > (2 * flushThreshold))
            pending.removeFirst();
        
        // Add the new entry to the queue
        pending.add(entry);
        
        // Schedule an immediate flush if we have reached the flush threshold and a timer is running
        if (pending.size() >= flushThreshold && timer != null)
            timer.schedule(new LogFileWriter(this), 0);
    }

}
