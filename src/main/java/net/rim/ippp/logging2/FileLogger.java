/*
 * Buffers log strings from write and, on each flush, appends them to a rolling text file whose
 * name is built from a host and instance prefix, the date and a four-digit counter. flush moves
 * the buffered strings into a second list and checks whether the day has changed or the current
 * file has outgrown the size limit. It then picks the next name through nextFileName, opens the
 * file, writes the LogTarget or decorator header once per new file, writes the entries and closes
 * the file again. getInstance hands out one shared instance, and the static prefix is built once
 * when the class loads.
 */
package net.rim.ippp.logging2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * <p>
 * <code>FileLogger</code> buffers the written log entries and appends
 * them to a log file on every flush. A new file is started every day
 * and whenever the current file grows beyond the configured size.
 * </p>
 * <p>
 * The filename for the generated log file has the following
 * format:
 * <code>dir/HOSTNAME_instanceID_01_date_sequence.txt</code>
 * </p>
 * 
 * <p>
 * The date format is defined by the SimpleDateFormat class in the
 * java.text package.
 * </p>
 */

public class FileLogger implements LogWriter {
    // --------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------
    private final static String fileSeparator = System
            .getProperty("file.separator");

    /** Host name and instance id prefix of every log file name. **/
    private static final String filePrefix;

    /**
     * Open only during a flush; closeFile sets it back to null, so each flush reopens the file.
     */
    private RandomAccessFile out;

    /**
     * Set by nextFileName whenever a new file name is chosen, and cleared once a header has been
     * written into that file.
     */
    private boolean newHeader = false;

    /**
     * Static and overwritten by each constructor call; getInstance compares against it to decide
     * whether to build a new logger.
     */
    private static String logBase;

    private static LogTarget lt;

    /**
     * Receives strings from write between flushes; flush moves its contents into writeBuffer and
     * empties it under its own lock, so writers are held only for the copy.
     */
    private Vector flushBuffer;

    /**
     * Entries being written by the current flush; flush's finally block always clears it, so
     * entries are not retried after a failure.
     */
    private Vector writeBuffer;

    private LogDecorator decorator;

    private SimpleDateFormat dateFormat;

    /**
     * When true, files go into a subfolder named by the yyyyMMdd date under the log directory.
     */
    private boolean usePerDay;

    /**
     * Date of the current file, with the month kept 1-based; flush compares today's date against
     * these fields to detect a new day.
     */
    private int day;

    private int month;

    private int year;

    private String pathname = null;

    // --------------------------------------------------------------------
    // Setup
    // --------------------------------------------------------------------
    private static FileLogger theFL;

    static {
        // The MDSLog system property supplies the instance id; without it the id is MDAT.
        String ips = System.getProperty("MDSLog");

        // support BBIMxx for different services i.e. BBIMYH BBIMSM
        if (ips != null
                && ips.startsWith("BBIM")) {
            // An id starting with BBIM gets YH appended when the yahoo feature is present,
            // otherwise SM when smp is, so BBIM becomes BBIMYH or BBIMSM.
            if (net.rim.application.ipproxyservice.Features.hasFeature("yahoo"))
                ips = ips + "YH";
            else if (net.rim.application.ipproxyservice.Features
                    .hasFeature("smp"))
                ips = ips + "SM";
        }

        final String instanceId = ((ips != null) ? ips : "MDAT");

        final String sequence = "01";

        String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (UnknownHostException e) {
            // If the local host cannot be resolved, the host part is empty, so the prefix then
            // starts with an underscore.
            hostname = "";
        }

        StringBuffer fileName = new StringBuffer();
        fileName.append(hostname);
        fileName.append('_');

        fileName.append(instanceId);
        fileName.append('_');
        fileName.append(sequence);
        fileName.append('_');
        // The prefix has the form HOSTNAME_id_01_, and nextFileName appends the date, an
        // underscore, the counter and .txt after it.
        filePrefix = fileName.toString();
    }

    /**
     * Returns the shared logger, creating a new one when the target or
     * the location has changed.
     * 
     * @param location
     *                Log file directory.
     */
    public static FileLogger getInstance(LogTarget lt, String location) {
        // A new logger replaces the shared one on first use, when the directory differs ignoring
        // case, or when a different LogTarget object is passed; otherwise the existing buffers and
        // counter are kept.
        if (theFL == null || !location.equalsIgnoreCase(logBase)
                || FileLogger.lt != lt)
            theFL = new FileLogger(lt, location);
        return theFL;
    }

    // --------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------
    private FileLogger(LogTarget lt, String location) {
        // daily folder logging is off if the property is missing
        usePerDay = "true".equalsIgnoreCase(System.getProperty(
                "Logging.file.dailyfolder", "false"));
        FileLogger.logBase = location;
        FileLogger.lt = lt;

        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH) + 1; // Jan = 0, Dec = 11
        year = c.get(Calendar.YEAR);

        dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Read with 20 as the second argument; flush uses the value as a size in megabytes.
        maxfilesize = net.rim.application.ipproxyservice.RimPublicProperties
                .getInstance().getIntProperty("Logging.file.size", 20);
        initialize();
    }

    private static final String sequence = "01";

    /**
     * Counter for the last four digits of the file name; nextFileName resets it to 1 on a new day,
     * or otherwise sets it one past the highest counter found in the directory.
     */
    private int count = 0;

    private int maxfilesize;

    private static final String extension = ".txt";

    /**
     * Builds the full path of the next log file under dl and advances count; it also sets
     * newHeader so that the next opened file gets a header.
     */
    private String nextFileName(String dl, Calendar c, boolean newDay) {
        StringBuffer path = new StringBuffer();
        path.append(dl);
        // Adds a separator only when dl does not already end with one, so both forms of the
        // directory give the same path.
        if (dl.charAt(dl.length() - 1) != fileSeparator.charAt(0))
            path.append(fileSeparator);

        // if daily folder is requested, append date to path name
        if (usePerDay) {
            path.append(dateFormat.format(c.getTime()));
            path.append(fileSeparator);
        }

        // at this point the base path is proper with trailing slash

        String names[] = null;

        // A new day restarts numbering at 1 without reading the directory.
        if (newDay == true)
            count = 1;
        else {
            // read the directory and check for filenames matching the
            // prefix and get the value of the counter. if greater than
            // found then set that to our count. In this way we can
            // keep track of the number of files that we have started
            names = new File(path.toString()).list();
            for (int i = 0; i < names.length; i++) {
                String item = names[i];
                if (item.startsWith(filePrefix) && item.endsWith(extension))

                    try {
                        // Takes the four characters before .txt, for example 0007 from a name
                        // ending _0007.txt, and keeps the largest number parsed; the catch skips
                        // names whose four characters are not digits.
                        String seqStr = item.substring(item.length() - 8, item
                                .lastIndexOf(".txt"));
                        int seqInt = Integer.parseInt(seqStr);

                        count = Math.max(count, seqInt);
                    } catch (NumberFormatException e) { // ignore
                        // as file does not match our sequence number
                    }
            }

            // One past the highest counter found: if _0003.txt exists, the next file is _0004.txt.
            ++count;
            // Keeps the counter within four digits, so 9999 is followed by 0.
            count %= 10000;
        }

        newHeader = true;

        StringBuffer fileName = new StringBuffer(path.toString());
        fileName.append(filePrefix);
        fileName.append(dateFormat.format(c.getTime()));
        fileName.append('_');

        // Pad the index on the left with zeros up to 4 digits
        String str = Integer.toString(count);
        // Left-pads with zeros to four digits, so a count of 7 becomes 0007.
        for (int i = 0; i < 4 - str.length(); i++) {
            fileName.append('0');
        }
        fileName.append(str);

        fileName.append(extension);

        return fileName.toString();
    }

    // --------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------
    private void initialize() {
        // Create the directories if they are not there
        try {
            // Runs before any file is opened so that the log directory, and the daily folder when
            // enabled, exist; a failure is only printed.
            net.rim.application.ipproxyservice.IPProxyServiceApplication
                    .createMissingDirectories(usePerDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        flushBuffer = new Vector();
        writeBuffer = new Vector();
    }

    /**
     * @see net.rim.ippp.logging2.LogWriter#setDecorator(net.rim.ippp.logging2.LogDecorator)
     */
    public void setDecorator(LogDecorator decorator) {
        this.decorator = decorator;
    }

    public LogDecorator getDecorator() {
        return decorator;
    }

    /**
     * @see net.rim.ippp.logging2.LogWriter#write(java.lang.String)
     */
    public void write(String s) {
        // Only queues the string; nothing reaches disk until flush is called.
        flushBuffer.add(s);
    }

    /**
     * @see net.rim.ippp.logging2.LogWriter#flush()
     */
    public void flush() throws IOException {
        // Checked before taking the lock, so an empty flush never waits on a running one.
        if (flushBuffer.isEmpty()) { // nothing to do
            return;
        }
        // Serializes whole flushes so that two callers cannot rotate, open or write the file at
        // the same time.
        synchronized (this) {
            // copy the buffer
            synchronized (flushBuffer) {
                writeBuffer.addAll(flushBuffer);
                flushBuffer.clear();
            }

            // Check to see if the day has ticked over. If it has, start a new
            // file with the count reset to one
            try {
                Calendar c = Calendar.getInstance();
                int d = c.get(Calendar.DAY_OF_MONTH);
                int m = c.get(Calendar.MONTH);
                int y = c.get(Calendar.YEAR);

                // month is stored 1-based while Calendar.MONTH is 0-based, hence the m + 1 in this
                // comparison and in the update below.
                if (d != day || m + 1 != month || y != year) {
                    // New day: start a new file, in a daily folder if requested
                    pathname = nextFileName(logBase, c, true);

                    // The LogTarget rotation is triggered before the current file is closed and
                    // the new day's folders are created.
                    LogTarget.rotate();

                    // close the current file
                    closeFile();

                    try {
                        net.rim.application.ipproxyservice.IPProxyServiceApplication
                                .createMissingDirectories(usePerDay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Updated only after the new path is chosen and the old file closed, so an
                    // exception before this point keeps the old date and the next flush detects
                    // the day change again.
                    day = d;
                    month = m + 1;
                    year = y;

                } else {
                    // Compare the current size of the file with the maximum
                    // file size. If it is greater, increment the count
                    // and open the next file
                    if (pathname != null) {
                        File f = new File(pathname);
                        if (f != null && f.exists()) {
                            try {
                                long l1 = f.length();
                                // maxfilesize is in megabytes; with the value 20, the limit is 20
                                // * 1024 * 1024 = 20971520 bytes.
                                int m1 = maxfilesize * 1024 * 1024;
                                // Only a file strictly larger than the limit triggers a new name;
                                // otherwise the same path is appended to again.
                                if (l1 > m1) {
                                    pathname = nextFileName(logBase, c, false);
                                }
                            } catch (Exception e) {
                                // If the size cannot be read, a new file is started instead of
                                // writing to the old one.
                                pathname = nextFileName(logBase, c, false);
                            }
                            f = null;
                        } else
                            pathname = nextFileName(logBase, c, false);
                    } else
                        pathname = nextFileName(logBase, c, false);
                }

                // Tries names until one opens; a missing file that cannot be created ends the loop
                // with out still null.
                while (out == null) {
                    try {
                        if ((out = new RandomAccessFile(pathname, "rw")) == null)
                            continue;
                    } catch (FileNotFoundException fnfe) {
                        // a new file cannot be created here, another name will not help
                        if (!new File(pathname).exists())
                            break;
                        // The path exists but cannot be opened, so the next counter value is
                        // tried.
                        pathname = nextFileName(logBase, c, false);
                    }
                }

                // write the log target header at the start of a new file
                if (out != null && newHeader && LogTarget.header != null
                        && LogTarget.header.length() > 0) {
                    // The LogTarget header goes at the start of each new file and clears
                    // newHeader, so the decorator header is then skipped for that file.
                    out.write(LogTarget.header.getBytes("UTF-8"));
                    newHeader = false;
                }

                // decide on how to write buffered data
                if (out == null) {
                    // With no file opened, the buffered entries are printed to standard output
                    // instead of being lost.
                    printBuffered();
                } else if (decorator instanceof AbstractLogFormatter) {
                    // A formatter decorator already shapes each entry, so only the raw strings are
                    // written, with no decorator header or footer.
                    writeLines(out);
                } else {
                    writeWithDecorator(out);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally { // clean up after ourself
                // Runs even after an error, so the entries of a failed flush are discarded and the
                // file is always closed.
                writeBuffer.clear();

                // Close the file after every flush
                closeFile();
            }
        }
    }

    // --------------------------------------------------------------------
    // Helper Methods
    // --------------------------------------------------------------------

    private void printBuffered() {
        synchronized (writeBuffer) {
            for (int i = 0; i < writeBuffer.size(); i++)
                System.out.print((String) writeBuffer.elementAt(i));
        }
    }

    /**
     * writeLines writes the buffered data
     */
    private void writeLines(RandomAccessFile out) throws IOException {
        // RandomAccessFile starts at position 0; without this seek the entries would overwrite the
        // start of an existing file.
        out.seek(out.length()); // needed to keep append mode on
        synchronized (writeBuffer) {
            for (int i = 0; i < writeBuffer.size(); i++)
                out.write(((String) writeBuffer.elementAt(i)).getBytes("UTF-8"));
        }
    }

    /**
     * WriteWithDecorator writes the buffered data, invoking a decorator
     * properly.
     */
    private void writeWithDecorator(RandomAccessFile out) throws IOException {
        out.seek(out.length()); // needed to keep append mode on

        // write out header if there is one
        if (decorator != null && !(decorator.getHeader() == null)
                && newHeader) {
            // The decorator header is written only while newHeader is still set, that is, on a new
            // file that did not get the LogTarget header.
            out.write(decorator.getHeader().toString()
                    .getBytes("UTF-8"));
            newHeader = false;
        }
        synchronized (writeBuffer) {
            for (int i = 0; i < writeBuffer.size(); i++) {
                // When the decorator is per-entry, each entry is followed by the footer; otherwise
                // the footer is written once after all entries, below.
                out.write(((String) writeBuffer.elementAt(i)).getBytes("UTF-8"));

                // write out footer if perEntry is true
                if (decorator != null && decorator.isPerEntry()
                        && decorator.getFooter() != null)
                    out.write(decorator.getFooter().toString()
                            .getBytes("UTF-8"));
            }
        }

        // write out footer if perEntry is false
        if (decorator != null && !(decorator.isPerEntry())
                && decorator.getFooter() != null)
            out.write(decorator.getFooter().toString()
                    .getBytes("UTF-8"));

    }

    /**
     * close the file if not null
     */
    private void closeFile() throws IOException {
        // close the file if not null
        if (out != null) {
            out.close();
            // Reset so that the next flush opens the file again and a second close does nothing.
            out = null;
        }
    }

    /**
     * @see net.rim.ippp.logging2.LogWriter#close()
     */
    public void close() throws IOException {
        closeFile();
    }
}
