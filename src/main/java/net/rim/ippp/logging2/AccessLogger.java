/*
 * Buffers access-log lines in memory and writes them to one file per day from a background Timer.
 * logAccess and logWithVersion build a CSV line or an XML element under the instance lock and
 * queue it through addEntry. Once 1000 or more are queued, they also schedule an immediate
 * one-shot flush. The periodic task first runs 10 s after construction and then every
 * Logging.timer milliseconds (default 30000); it drains the queue and appends each line to a file
 * named from the entry's day and the BES name. Configuration is read once, by the private
 * constructor reached through getInstance.
 */
package net.rim.ippp.logging2;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Helper utility class to generate access logs for
 * service's tracking purposes. 
 * <p>
 * Entries are written as CSV lines, or as XML elements when
 * Logging.access.xml is set. The CSV lines have the following columns:
 * <p>
 * <code>
 *     transactionTime,address,result,detail<br>
 * </code>
 * <p>
 * with client version:
 * <p>
 * <code>
 *     ms,transactionTime,address,result,detail,clientVersion<br>
 * </code>
 *
 */
public class AccessLogger implements LogConfigKeys {

    /**
     * Queue size at which a log call schedules an extra flush; addEntry also caps the queue at
     * 2001 entries, derived from this value.
     */
    private static final int flushThreshold = 1000;
    private static final String csvExtension = ".csv";
    private static final String xmlExtension = ".xml";

    /**
     * Used by the log methods and, for file names, by timer threads. SimpleDateFormat is not
     * thread-safe, so every use holds the instance lock.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private String logDirectory = null;
    private String besName = null;
    /**
     * False when the property is missing or names something other than a directory; no timer is
     * created then, so queued entries are never flushed by this class.
     */
    private boolean logDirExists = false;

    private Timer timer;
    /**
     * Pending AccessLogEntry objects in arrival order; touched only through the synchronized
     * addEntry and drainEntries.
     */
    private LinkedList entries = new LinkedList();
    
    // singleton instance
    private static AccessLogger instance = null;
    /**
     * Static, and written only by the constructor, so both log methods return at once until
     * getInstance has built the instance.
     */
    private static boolean accessEnabled = false;
    private static boolean xmlFormat = false;

    private AccessLogger() {
		RimPublicProperties properties = RimPublicProperties.getInstance();
		accessEnabled = properties.getBooleanProperty("Logging.access", false);
		xmlFormat = properties.getBooleanProperty("Logging.access.xml", false);
		
		if (accessEnabled) {
		
			// Read only when access logging is on; it becomes part of every log file name.
			besName = properties.getProperty("BESName");
			
			logDirectory = properties.getProperty("Logging.file.location","logs",true);
			
			if (logDirectory == null) {
				logDirExists = false;
			} else {
				// isDirectory is false both for a missing path and for a plain file.
				logDirExists = new File(logDirectory).isDirectory();
			}
			
			if (logDirExists)  {
	
				timer = new Timer();
				// Timer.schedule with a period runs at fixed delay: each run starts one period
				// after the previous run began, so a late run shifts later ones.
				timer.schedule(new TimerTask() {
					public void run() {
						
						if (AccessLogger.isLogDirExists(AccessLogger.this)) {
						
							PrintWriter p = null;
							try {
								// The copy is taken and the queue cleared under the logger lock,
								// so the file writes below do not block callers of the log
								// methods.
								LinkedList l = AccessLogger.drainEntriesOf(AccessLogger.this);
								String fn = null;
								AccessLogEntry ale = null;
								for (Iterator i=l.iterator(); i.hasNext(); ) {
									ale = (AccessLogEntry) i.next();
									String aleFn = fileNameFor(ale.timestamp);
									// A new file is opened only when the day changes between
									// consecutive entries. For example, entries from one day
									// followed by entries from the next close the first writer and
									// open a second file.
									if ((fn == null) || (!aleFn.equals(fn))) {
										fn = aleFn; 
										if (p != null) {
											p.flush();
											p.close();
										}
										File f = new File(fn);
										// Appends when the file exists and is writable; otherwise
										// the FileWriter opens without append, which creates the
										// file or truncates it.
										p = new PrintWriter(new FileWriter(f,(f.exists() && f.canWrite())));
									}
									p.println(ale.line);
								}
								if (p != null) {
									p.flush();
									p.close();
								}
							} catch (Throwable t) {
								t.printStackTrace();
								if (p != null) {
									p.flush();
									p.close();
								}
							} 
						}
					}
					// Builds directory + separator + yyyyMMdd + "_" + BES name + "_PIN" plus .xml
					// or .csv; with directory "logs" and BES name "B1", a CSV entry goes to
					// logs/<day>_B1_PIN.csv.
					private String fileNameFor(Date d) {
				        StringBuffer sb = new StringBuffer(32);
				        sb.append(AccessLogger.getLogDirectory(AccessLogger.this));
				        sb.append(File.separatorChar);
				        // Locks on the logger because the log methods format with the same
				        // dayFormat while holding that lock.
				        synchronized (AccessLogger.this) {
				        	sb.append(AccessLogger.getDayFormat(AccessLogger.this).format(d));
				        }
				        sb.append('_');
				        sb.append(AccessLogger.getBesName(AccessLogger.this));
				        sb.append("_PIN");
				        // file pattern yyyyMMdd_BESName_PIN
				        if (AccessLogger.isXmlFormat())
				        	sb.append(xmlExtension);
				        else
				        	sb.append(csvExtension);
				        return sb.toString();
				    }
				},10*1000L,Long.parseLong(properties.getProperty("Logging.timer", "30000")));
			}
		}
		    
    }
    
    /**
     * Creates the logger on first call, which also reads configuration and may start the timer.
     */
    public static AccessLogger getInstance() {
        if (instance == null) {
            instance = new AccessLogger();
        }
        return instance;
    }
    
	/**
	 * CSV columns are ms, date-time, address, result, detail and clientVersion. The char is
	 * written as its numeric code, so '5' appears as 53. In XML, detail is the element name and
	 * result is not used.
	 */
	public synchronized void logWithVersion(String result, String address, String detail, char clientVersion) {

		if (AccessLogger.accessEnabled == false) {
			return;
		}
		
		Date now = new Date();
		StringBuffer sb = new StringBuffer(100);
		
		if (xmlFormat) {

			sb.append("<").append(detail);
			sb.append(" pin=\"");
			if (address == null || address.length() == 0) {
				address = "-";
			}
			// A null or empty address becomes "-"; others are upper-cased.
			sb.append(address.toUpperCase());
			sb.append("\" ms=\"").append(now.getTime());
			sb.append("\" date=\"").append(dayFormat.format(now));
			sb.append("\" time=\"").append(timeFormat.format(now));
			sb.append("\" clientVersion=\"").append((int)clientVersion);
			sb.append("\"/>");

		} else {

			sb.append(now.getTime());
			sb.append(",");
			sb.append(dateTimeFormat.format(now));
			sb.append(",");
			if (address == null || address.length() == 0) {
				address = "-";
			}
			sb.append(address.toUpperCase());
			sb.append(",");
			if (result == null || result.length() == 0) {
				result = "-";
			}
			sb.append(result);
			sb.append(",");
			sb.append(detail);
			sb.append(",");
			sb.append((int)clientVersion);
			
		}
		
		addEntry(new AccessLogEntry(this,now,sb.toString()));
		
		// the timer only exists when the log directory exists
		if (entries.size() >= flushThreshold && timer != null) {
			timer.schedule(new TimerTask() {
				public void run() {
					
					if (AccessLogger.isLogDirExists(AccessLogger.this)) {
					
						PrintWriter p = null;
						try {
							LinkedList l = AccessLogger.drainEntriesOf(AccessLogger.this);
							String fn = null;
							AccessLogEntry ale = null;
							for (Iterator i=l.iterator(); i.hasNext(); ) {
								ale = (AccessLogEntry) i.next();
								String aleFn = fileNameFor(ale.timestamp);
								if ((fn == null) || (!aleFn.equals(fn))) {
									fn = aleFn; 
									if (p != null) {
										p.flush();
										p.close();
									}
									File f = new File(fn);
									p = new PrintWriter(new FileWriter(f,(f.exists() && f.canWrite())));
								}
								p.println(ale.line);
							}
							if (p != null) {
								p.flush();
								p.close();
							}
						} catch (Throwable t) {
							t.printStackTrace();
							if (p != null) {
								p.flush();
								p.close();
							}
						}
					}
				}
				private String fileNameFor(Date d) {
			        StringBuffer sb = new StringBuffer(32);
			        sb.append(AccessLogger.getLogDirectory(AccessLogger.this));
			        sb.append(File.separatorChar);
			        synchronized (AccessLogger.this) {
			        	sb.append(AccessLogger.getDayFormat(AccessLogger.this).format(d));
			        }
			        sb.append('_');
			        sb.append(AccessLogger.getBesName(AccessLogger.this));
			        sb.append("_PIN");
			        // file pattern yyyyMMdd_BESName_PIN
			        if (AccessLogger.isXmlFormat())
			        	sb.append(xmlExtension);
			        else
			        	sb.append(csvExtension);
			        return sb.toString();
			    }
			},now);
		}	
		
	}
    
    /**
     * Builds the same formats as logWithVersion, except that the CSV line has no leading ms column
     * and neither format carries a client version.
     */
    public synchronized void logAccess(String result, String address, String detail) {

        if (AccessLogger.accessEnabled == false) {
            return;
        }
        
        Date now = new Date();
        StringBuffer sb = new StringBuffer(100);
        
        if (xmlFormat) {

        	sb.append("<").append(detail);
        	sb.append(" pin=\"");
        	if (address == null || address.length() == 0) {
        		address = "-";
        	}
        	sb.append(address.toUpperCase());
        	sb.append("\" ms=\"").append(now.getTime());
        	sb.append("\" date=\"").append(dayFormat.format(now));
        	sb.append("\" time=\"").append(timeFormat.format(now));
        	sb.append("\"/>");

        } else {

        	sb.append(dateTimeFormat.format(now));
        	sb.append(",");
        	if (address == null || address.length() == 0) {
        		address = "-";
        	}
        	sb.append(address.toUpperCase());
        	sb.append(",");
        	// An empty or null result is written as "-" so the CSV column count stays fixed.
        	if (result == null || result.length() == 0) {
        		result = "-";
        	}
        	sb.append(result);
        	sb.append(",");
        	sb.append(detail);
        	
        }

        addEntry(new AccessLogEntry(this,now,sb.toString()));
        
        // the timer only exists when the log directory exists
        if (entries.size() >= flushThreshold && timer != null) {
        	timer.schedule(new TimerTask() {
        		public void run() {

        			if (AccessLogger.isLogDirExists(AccessLogger.this)) {

        				PrintWriter p = null;
        				try {
        					LinkedList l = AccessLogger.drainEntriesOf(AccessLogger.this);
        					String fn = null;
        					AccessLogEntry ale = null;
        					for (Iterator i=l.iterator(); i.hasNext(); ) {
        						ale = (AccessLogEntry) i.next();
        						String aleFn = fileNameFor(ale.timestamp);
        						if ((fn == null) || (!aleFn.equals(fn))) {
        							fn = aleFn; 
        							if (p != null) {
        								p.flush();
        								p.close();
        							}
        							File f = new File(fn);
        							p = new PrintWriter(new FileWriter(f,(f.exists() && f.canWrite())));
        						}
        						p.println(ale.line);
        					}
        					if (p != null) {
        						p.flush();
        						p.close();
        					}
        				} catch (Throwable t) {
        					t.printStackTrace();
        					if (p != null) {
        						p.flush();
        						p.close();
        					}
        				}
        			}
        		}
        		private String fileNameFor(Date d) {
        			StringBuffer sb = new StringBuffer(32);
        			sb.append(AccessLogger.getLogDirectory(AccessLogger.this));
        			sb.append(File.separatorChar);
        			synchronized (AccessLogger.this) {
        				sb.append(AccessLogger.getDayFormat(AccessLogger.this).format(d));
        			}
        			sb.append('_');
        			sb.append(AccessLogger.getBesName(AccessLogger.this));
        			sb.append("_PIN");
        			// file pattern yyyyMMdd_BESName_PIN
        			if (AccessLogger.isXmlFormat())
        				sb.append(xmlExtension);
        			else
        				sb.append(csvExtension);
        			return sb.toString();
        		}
        	},now);
        }
        
    }
    
    private synchronized LinkedList drainEntries() {
    	// Returns the pending entries in insertion order and leaves the queue empty.
    	LinkedList l = (LinkedList) entries.clone();
    	entries.clear();
    	return l;
    }
    
    private synchronized void addEntry(AccessLogEntry ale) {
    	// Drops the oldest entry only once more than 2000 are queued. From 2001 entries this
    	// removes one and adds one, so the queue never exceeds 2001.
    	if (entries.size() > (2 * flushThreshold)) {
    		// drop overflows
    		entries.removeFirst();
    	}
    	entries.add(ale);
    }
  
	/**
	 * Static accessors that let the anonymous flush tasks read this instance's state.
	 */
	public static boolean isLogDirExists(AccessLogger l) {
		return l.logDirExists;
	}
  
	public static LinkedList drainEntriesOf(AccessLogger l) {
		return l.drainEntries();
	}
  
	public static String getLogDirectory(AccessLogger l) {
		return l.logDirectory;
	}
  
	public static SimpleDateFormat getDayFormat(AccessLogger l) {
		return l.dayFormat;
	}
  
	public static String getBesName(AccessLogger l) {
		return l.besName;
	}
  
	public static boolean isXmlFormat() {
		return xmlFormat;
	}

}
