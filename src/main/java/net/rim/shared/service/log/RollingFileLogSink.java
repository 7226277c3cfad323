package net.rim.shared.service.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;

/**
 * Every instance shares the static queue and paths. log() only queues a line. writePending() moves
 * the queue into writeBuffer, opens the file, writes the batch and closes the file again. The file
 * is therefore open only while a flush runs.
 */
class RollingFileLogSink implements LogSink {
	String topLine = null;
	private String appName = null;
	static AbstractLogSink parentSink;
	private static int count = 0;
	private static int fileIndex = 0;
	private static Vector pendingLines = new Vector();
	private static Vector writeBuffer = new Vector();
	private LogFormatter formatter;
	private RandomAccessFile file;
	boolean enabled = false;
	int dayOfMonth, month, year;
	boolean headerPending = false;
	protected boolean prefixPending = false;
	protected static String baseDir;
	protected static String fileName;
	protected static String currentPath;
	protected static String lastPath;
	protected SimpleDateFormat dateFormat;
	protected boolean dailyFolder = "true".equalsIgnoreCase(System.getProperty("Logging.file.dailyfolder", "false"));
	private int fileSize;
	
	/**
	 * Private class field to have the single instance of the LogSink
	 */
	private static RollingFileLogSink instance = null;
	
	/**
	 * Parameterized static factory method for RollingFileLogSink
	 * @param parentSink The AbstractLogSink that will contain this RollingFileLogSink object
	 * @param baseDir The base directory containing log file
	 * @param fileName The log file name
	 * @return the single instance of RollingFileLogSink
	 */
	public static RollingFileLogSink getInstance(final AbstractLogSink parentSink, final String baseDir, final String fileName) {
		// The strings are compared by reference. An equal path held in a different String object
		// still creates a new instance.
		if (instance == null || 
			RollingFileLogSink.baseDir != baseDir ||
			RollingFileLogSink.parentSink != parentSink ||
			RollingFileLogSink.fileName != fileName) {
			// configuration has changed, so we need to look at a new location == new object instance
			instance = new RollingFileLogSink(parentSink, baseDir, fileName);
		}
		
		return instance;
	}
		
	/**
     * Cannot instantiate directly
     * 
     * @param parentSink
     * @param baseDir
     * @param fileName
     */
    private RollingFileLogSink(AbstractLogSink parentSink, String baseDir, String fileName) {
        // set default values for the static class fields
        RollingFileLogSink.baseDir = baseDir;
        // These fields are static, so building a new instance also moves every older instance to
        // the new location.
        RollingFileLogSink.parentSink = parentSink;
        RollingFileLogSink.fileName = fileName;
        Calendar now = Calendar.getInstance();
        dayOfMonth = now.get(Calendar.DATE);
        // Calendar.MONTH is zero-based. Storing it plus one gives 1 to 12, which writePending
        // compares against mo + 1.
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        currentPath = buildFileName(baseDir, fileName, now);
        lastPath = currentPath;
        enabled = true;
        headerPending = true;
        prefixPending = true; 
        // The size is in megabytes and is compared as bytes. The default 20 gives 20 * 1048576 =
        // 20971520. The product is an int, so it stays positive only for sizes up to 2047.
        fileSize = RimPublicProperties.getInstance().getIntProperty("Logging.file.size", 20);
    	init();
    }
    
	/**
	 * Returns file name constructed with the given date and in format baseDirectory/YYYYMMDD_fileName.
	 */
	protected String buildFileName(String basedir, String fileName, Calendar c) {
		// baseDirectory/YYYYMMDD_fileName
		return new StringBuffer(basedir).append(File.separator).append(dateFormat.format(c.getTime())).append('_')
				.append(fileName).toString();
	}

	/**
	 * Returns file name constructed with the given date and in format baseDirectory/YYYYMMDD_fileIndex_fileName.
	 */
	protected String buildRolledFileName(String basedir, String fileName, Calendar c) {
		// baseDirectory/YYYYMMDD_fileIndex_fileName
		return new StringBuffer(basedir).append(File.separator).append(dateFormat.format(c.getTime())).append('_')
				.append(fileIndex).append('_').append(fileName).toString();
	}
	
	/**
	 * Errors are printed and not rethrown, so construction succeeds even when the directories
	 * can't be created.
	 */
	private void init() {
		try {
			IPProxyServiceApplication.createMissingDirectories(dailyFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setFormatter(LogFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public LogFormatter getFormatter() {
		return formatter;
	}
	
	@Override
	public void log(String line) {
		// This locks the same Vector as writePending and setTopLine, so a batch is moved out in
		// one piece.
		synchronized(pendingLines) {
			pendingLines.add(line);
		}
	}
	
    @Override
    public void writePending() throws IOException {
        // A line queued after this check is written on the next flush.
        if(pendingLines.isEmpty())
            return;

        // put pending lines in buffer
        synchronized(pendingLines) {
            // The queue is drained under the lock, so log() is not blocked during file I/O.
            writeBuffer.addAll(pendingLines);
            pendingLines.clear();
        }

               
        try {
            if (enabled) {
              	// get the current date, 
              	// if different from the last used date, create a new file
            	Calendar now = Calendar.getInstance();
            	
            	int dom = now.get(Calendar.DATE);
            	int mo = now.get(Calendar.MONTH);
            	int yr = now.get(Calendar.YEAR);
            	
            	// we have a date change, reset the index
            	if (dom != dayOfMonth || (mo + 1) != month || yr != year) {
            		// reset the roll counter
            		count = 0;
            		// reset the file index
             		fileIndex = 0;
            		// build the new file path
            		currentPath = buildFileName(baseDir, fileName, now);
            		
            		// date change, but we haven't made sure that we have moved to a new file yet.
            		if (!currentPath.equals(lastPath)) {
            			// Marks the new daily file so the shared header is written at its top.
            			prefixPending = true;
            			// Message numbering restarts with each daily file.
            			AbstractLogSink.refreshEventCount();
            			// close existing file
                        closeFile();
                        // now that we've rolled over the date, make sure we've got the necessary directories
                        // this will also create the base directory where the file will go
            			try {
            				IPProxyServiceApplication.createMissingDirectories(dailyFolder);	
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            		// The top line is put at the front of the batch so the new day's output starts
            		// with it.
            		if (topLine != null) {
            			writeBuffer.insertElementAt(topLine, 0);
            		}
            	}
                                
                // The finally block closes the file after every flush, so this branch, with its
                // size check and open, runs on each call.
                if(this.file == null) {
                    final File logFile = new File(currentPath);
                    // roll the file if it is over the configured size (in MB)
                    if(logFile != null && logFile.length() > fileSize * 1048576)
                    {
                    	// The oversized file is renamed to currentPath.N, trying N from the shared
                    	// count upward. For example, app.log becomes app.log.0 and the next roll
                    	// becomes app.log.1. Once count reaches 100 without a rename, the
                    	// IOException below goes to the catch, and the finally block discards the
                    	// batch.
                    	boolean success = false;
                    	do {
                    		final File rolled = new File(currentPath + "." + RollingFileLogSink.count);
                    		RollingFileLogSink.count++;
                    		success = logFile.renameTo(rolled);
                    		if(success) {
                    			prefixPending = true;
                    		}
                    	} while(success == false && RollingFileLogSink.count < 100);
                    	
                    	if(success == false) {
                    		throw new IOException(SharedLogger.getResource("LOGFILE_CREATION_ERROR"));
                    	}
                    	// preserve top line
                		if (topLine != null) {
                			writeBuffer.insertElementAt(topLine, 0);
                		}
                    }
                    	                
	                // If the dated path can't be opened, the indexed form is tried, for example
	                // <yyyyMMdd>_1_app.log. At most 10 indexes are tried past the starting one. If
	                // all of them fail, file stays null.
	                boolean opened = false;
	                int index = RollingFileLogSink.fileIndex;
	                do {
		                try {

		                    // Mode "rw" creates a missing file and does not truncate an existing
		                    // one.
		                    file = new RandomAccessFile(currentPath, "rw");
		                    opened = (file != null);
		                } catch (final FileNotFoundException e) {
		                    e.printStackTrace();

		                    // set the new file name to the rolled path
		                    RollingFileLogSink.fileIndex++;
		                    RollingFileLogSink.count = 0;
		                    currentPath = buildRolledFileName(baseDir, fileName, now);
		                }              
	                } while(opened == false && (RollingFileLogSink.fileIndex - index) < 10);

	                // Records the path actually opened, so the next date change can tell whether
	                // the path really changed.
	                lastPath = currentPath;

	                // remember the date of the current file
	                dayOfMonth = dom;
	                month = mo + 1;
	                year = yr;
                }
                
                // prefixPending is set at construction, on a date change and after a roll, so the
                // header goes out once per new file.
                if (this.file != null && prefixPending && AbstractLogSink.header != null && AbstractLogSink.header.length() > 0) {
                	file.write(AbstractLogSink.header.getBytes("UTF-8"));
                	prefixPending = false;
                }

                // When no file could be opened, the batch goes to standard output.
                if(this.file == null) {
                	printPending();
                } else {
                	// MdsLogFormatter lines are already complete, so no formatter header or footer
                	// is added.
                	if (this.formatter instanceof MdsLogFormatter) {
                		writeBuffered(file);
                	} else {
                		writeFormatted(file);
                	}
                }
            } else {
            	printPending();
            }
        }
        catch (final Throwable t) {
        	// if all else fails....
            t.printStackTrace();
        } finally {
            // The batch is cleared even when writing failed, so those lines are not retried.
            writeBuffer.clear();
            closeFile();
        }
    }

    private void printPending() {
    	for (int i = 0; i < writeBuffer.size(); i++) {
    		System.out.print(((String)writeBuffer.elementAt(i)));
    	}
    }

    private void writeBuffered(RandomAccessFile file) throws IOException {
    	// Seeking to the end appends to what is already in the file.
    	file.seek(file.length());
        for(int i = 0 ; i < writeBuffer.size(); ++i) {
        	file.write(((String)writeBuffer.elementAt(i)).getBytes("UTF-8"));
		}
    }

    private void writeFormatted(RandomAccessFile file) throws IOException {
    	file.seek(file.length());
    	if (this.formatter != null && this.formatter.getHeaderBuffer() != null &&
    			this.headerPending) {
        	file.write(this.formatter.getHeaderBuffer().toString().getBytes("UTF-8"));
        	this.headerPending = false;
    	}
        for (int i = 0; i < writeBuffer.size(); i++) { 
        	file.write(((String)writeBuffer.elementAt(i)).getBytes("UTF-8"));
        	if (this.formatter != null && this.formatter.isFooterPerEvent() && this.formatter.getFooterBuffer() != null) {
            	file.write(this.formatter.getFooterBuffer().toString().getBytes("UTF-8"));
        	}
		}
        // When the footer is not per event, it is written once. It is gated by prefixPending,
        // which the header step above may already have cleared.
        if (this.formatter != null && !this.formatter.isFooterPerEvent() && this.formatter.getFooterBuffer() != null &&
        		this.prefixPending) {
       		file.write(this.formatter.getFooterBuffer().toString().getBytes("UTF-8"));
       		this.prefixPending = false;
        }
    }

	private void closeFile() throws IOException {
	    if(file != null) {
	    	file.close();
	    	// Setting null makes the next writePending reopen the file.
	    	file = null;
	    }
	}
    
    @Override
    public void close() throws IOException {
    	closeFile();
    }

	/**
	 * appName is kept by appendTopLine when no top line exists yet, and is spliced in here. For
	 * example, "<x cwa>" with appName "A" becomes "<x cwa - A>". A "cwa>" at index 0 takes the
	 * other branch.
	 */
	@Override
	public void setTopLine(String topLine) {		
		if (topLine != null) {
			if (this.topLine == null && this.appName != null) {
				// insert the app name into the top line
				this.topLine = topLine;
				int i = this.topLine.indexOf("cwa>");
				if (i > 0) {
					int j = this.topLine.lastIndexOf(">");
					this.topLine = this.topLine.substring(0, i) + "cwa - " + this.appName + this.topLine.substring(j);
				} else {
					this.topLine = this.topLine + " - " + this.appName;
				}
			} else {
				this.topLine = topLine;
			}
		}
		
		// Inserted at index 0, so it is written ahead of lines queued earlier.
		if(this.topLine != null) {
			synchronized(pendingLines) {
	        	pendingLines.insertElementAt(this.topLine, 0);
			}
		}
	}
	
	@Override
	public void appendTopLine(String str) {
		// The endsWith check stops a repeated call from appending the same suffix twice.
		if (this.topLine != null) { 
			if (!this.topLine.endsWith(str)) {
				this.topLine = this.topLine + " - " + str;
				synchronized(pendingLines) {
					pendingLines.insertElementAt(this.topLine, 0);
				}				
			}
		} else {
			// With no top line yet, the string is stored for setTopLine to splice in.
			this.appName = str;
		}
	}
}
