package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * Writes the queued log entries to log files.
 * 
 */
public class LogFileWriter extends TimerTask {

    final FileAccessLogger owner;
    
    /**
     * Creates a writer for the queue of the given logger.
     */
    public LogFileWriter(FileAccessLogger owner) {
        super();
        this.owner = owner;
    }

    /**
     * The method that is executed when the timer goes off.
     * 
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        // Does nothing while file logging is off, and the queue is not drained in that case.
        if (owner.fileLoggingEnabled) {
            PrintWriter out = null;
            try {
                // Take all the queued log entries
                LinkedList list = owner.drainPending();
                String lastFile = null;
                for (Iterator i = list.iterator(); i.hasNext(); ) {
                    LogEntry le = (LogEntry) i.next();
                    // Each entry goes to the file for its own date, so a batch spanning midnight
                    // is split over two files, each named like
                    // <dir>/<yyyyMMdd>_<mdsName>_Access.txt.
                    String fileName = fileNameFor(le.time);
                    
                    // If we are writing to a new file, close the old stream and open a new one
                    if (!fileName.equals(lastFile)) {
                        if (out != null) {
                            out.flush();
                            out.close();                            
                        }
                        File f = new File(fileName);
                        // Appends to an existing writable file; otherwise the file is opened
                        // fresh.
                        out = new PrintWriter(
                            new FileWriter(f, (f.exists() && f.canWrite())));
                        lastFile = fileName;
                    }
                    
                    // Write the line
                    if (out != null)
                        out.println(le.line);
                }
            }
            catch (Throwable t) {
                // A failure ends this batch. Entries already drained are not queued again.
                t.printStackTrace();
            }
            finally {
                // Close the output stream
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        }
    }

    /**
     * Determines the log file name for the given date.
     * @return The full name of the log file.
     */
    private String fileNameFor(Date date) {
        StringBuilder name = new StringBuilder(32);
        name.append(owner.logDirectory);
        name.append(File.separatorChar);
        name.append(owner.dateFormat.format(date));
        name.append('_');
        name.append(owner.mdsName);
        name.append("_Access");
        name.append(".txt");
        return name.toString();
    }

}
