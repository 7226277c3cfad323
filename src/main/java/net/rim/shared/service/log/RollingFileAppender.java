package net.rim.shared.service.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j file appender that logs events into a rolling file. Files written will have the name
 * directory + date + file name, where the date has the format yyyyMMdd followed by an underscore.
 * <p>
 * A new file is started when the date changes. Specify a maximum number of backups to create (the default is 100),
 * and a maximum size to write to each file (defaults to 10MB). If the maximum size is reached for the day, the file will
 * be backed up even if the period has not been reached.
 *
 */
public class RollingFileAppender extends FileAppender {
    protected long maxFileSize = 10 * 1024 * 1024; // 10MB default
    protected int maxBackupIndex = 100;
    /**
     * Set to the current size plus maxFileSize before a size rollover and reset to 0 only when the
     * new file opens. After failed renames, the next attempt waits for another maxFileSize bytes.
     */
    private long nextRollSize = 0;   
    private String currentFileName;
    /**
     * Starts in the past so the first append checks the date.
     */
    private long nextCheckTime = System.currentTimeMillis() - 1; 
    private Date now = new Date();
    private RollingCalendar rollingCalendar = new RollingCalendar();
    private SimpleDateFormat datePatternFormat;
    private String directory;
    private String filenameSuffix; //name of the file without the directory or date.
    private boolean initialized;
    private Log4jServiceImpl service;
    
    static final int PERIOD_NONE        = -1;
    static final int PERIOD_MINUTE      = 0;
    static final int PERIOD_HOUR        = 1;
    static final int PERIOD_HALF_DAY    = 2;
    static final int PERIOD_DAY         = 3;
    static final int PERIOD_WEEK        = 4;
    static final int PERIOD_MONTH       = 5;
    
    static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * super.activateOptions(), called from activateOptions(), opens the file through setFile,
     * which fills directory, filenameSuffix and datePatternFormat.
     */
    public RollingFileAppender(Log4jServiceImpl lls, Layout layout, String fileName, String datePattern) {
        this.layout = layout;
        this.fileName = fileName;
        service = lls;
        activateOptions();
    }
    
    @Override
    public void activateOptions() {
        super.activateOptions();
        
        // setup the rolling period
        int type = computeRollPeriod();
        // The roll period decides how often subAppend compares the date in the file name.
        rollingCalendar.setType(type);

        // find the current roll date
        File f = new File(directory + datePatternFormat.format(now) + filenameSuffix);
        // The current name takes its date from today's file's last-modified time. If the file is
        // absent, lastModified() is 0 and the name carries 19700101_, so the first date check
        // rolls over.
        this.currentFileName = directory + datePatternFormat.format(new Date((f.lastModified()))) + filenameSuffix;
    }
    
    /**
     * Determines the frequency for backing up the log file.
     */
    private int computeRollPeriod() {
        // Returns the smallest period whose next boundary after the epoch, formatted in UTC with
        // the file-name date pattern, gives a different name. Returns -1 when none does.
        RollingCalendar lrc = new RollingCalendar(UTC_ZONE, Locale.ENGLISH);
        Date epoch = new Date(0);
        
        for(int i = PERIOD_MINUTE; i <= PERIOD_MONTH; i++) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'_'");
            simpleDateFormat.setTimeZone(UTC_ZONE);
            String r0 = simpleDateFormat.format(epoch);
            lrc.setType(i);
            String r1 = simpleDateFormat.format(new Date(lrc.getNextCheckMillis(epoch)));
            
            if(r0 != null && r1 != null && !r0.equals(r1)) {
                return i;
            }
        }
        return PERIOD_NONE;
    }
    
    public int getMaxBackupIndex(){
        return this.maxBackupIndex;
    }

    /**
     * Returns the maximum size that the output file is allowed to reach before being rolled over to
     * backup files.
     */
    public long getMaximumFileSize() {
        return maxFileSize;
    }

    private boolean rollOverIfDateChanged() throws IOException {
        // The name is rebuilt from now, which subAppend sets just before calling this method.
        String newFileName = directory + datePatternFormat.format(now) + filenameSuffix; 
        if (this.currentFileName.equals(newFileName))
            return false;
        
        // The old file is closed before the new one opens. The new one is opened without append.
        this.closeFile();

        //set new file name
        service.notifyFileRollover();
        try {
            // After initialization, setFile ignores the name's date and rebuilds the path from
            // directory, now and filenameSuffix.
            this.setFile(newFileName, false, this.bufferedIO, this.bufferSize);
        }catch(IOException e) {
            errorHandler.error("setFile(" + newFileName + ", false) call failed.");
        }        
 
        // Updated even when opening fails, so the next check does not retry the same date.
        // Returning true skips the size check for this append.
        this.currentFileName = newFileName;
        return true;
    }

    // rollOver sequence.
    private void rollOverBySize() {

        // Backups are named fileName.1 up to fileName.maxBackupIndex. With 3 backups, .3 is
        // deleted, .2 becomes .3, .1 becomes .2, and the current file becomes .1. Renaming stops
        // at the first failure.
        String fileName = directory + datePatternFormat.format(now) + filenameSuffix; 

        // update next rollover size
        if(qw != null) {
            long size = ((CountingQuietWriter) qw).getCount();
            LogLog.debug("rolling over count=" + size);
            nextRollSize = size + maxFileSize; 
        }

        LogLog.debug("maxBackupIndex="+maxBackupIndex);

        boolean renameSucceeded = true;
        // If maxBackups <= 0, then there is no file renaming to be done.
        if(maxBackupIndex > 0) {
            // Delete the oldest file.
            File file = new File(fileName + '.' + maxBackupIndex);
            if (file.exists()) {
                renameSucceeded = file.delete();
            }

            // Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2}
            for (int i = maxBackupIndex - 1; i >= 1 && renameSucceeded; i--) {
                file = new File(fileName + "." + i);
                if (file.exists()) {
                    File target = new File(fileName + '.' + (i + 1));
                    LogLog.debug("Renaming file " + file + " to " + target);
                    renameSucceeded = file.renameTo(target);
                }
            }
            if(renameSucceeded) {
                // Rename fileName to fileName.1
                File target  = new File(fileName + "." + 1);

                // The open file is closed before it is renamed.
                this.closeFile();

                file = new File(fileName);
                LogLog.debug("Renaming file " + file + " to " + target);
                renameSucceeded = file.renameTo(target);
                //
                //   if file rename failed, reopen file with append = true
                //
                if (!renameSucceeded) {
                    try {
                        this.setFile(fileName, true, bufferedIO, bufferSize);
                    }catch(IOException e) {
                        LogLog.error("setFile("+fileName+", true) call failed.", e);
                    }
                }
            }
        }

        //
        //   if all renames were successful, then
        //
        if (renameSucceeded) {
            // When maxBackupIndex <= 0, no renames happen and this reopen truncates the file.
            try{
                this.setFile(fileName, false, bufferedIO, bufferSize);
                // A fresh file rolls again as soon as it reaches maxFileSize.
                nextRollSize = 0;
            }catch(IOException e) {
                LogLog.error("setFile("+fileName + ", false) call failed.", e);
            }
        }
    }

    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
            throws IOException
    {
        // Only the first call, or the first after markUninitialized(), splits the name and
        // captures now. For example, "dir/app.log" becomes directory "dir/" and suffix "app.log",
        // opened as "dir/yyyyMMdd_app.log".
        if (!initialized) {
            // separate filename from directory
            int index = fileName.lastIndexOf(File.separatorChar); 

            if(index == -1) {
               directory = "";
               filenameSuffix = fileName; 
            }else {
                directory = fileName.substring(0, index) + File.separatorChar;
                filenameSuffix = fileName.substring(index + 1); 
            }
            
            now = new Date();  
            this.datePatternFormat  = new SimpleDateFormat("yyyyMMdd'_'");
            this.initialized = true;
        }
        
        String path = (directory + datePatternFormat.format(now) + filenameSuffix);

        // With buffered IO, each event is not flushed at once.
        if (bufferedIO)
            setImmediateFlush(false);

        reset();
        FileOutputStream ostream = null;
        boolean fileExists = false; 
        try
        {
            // Existence is tested before opening, because opening creates the file. Only a newly
            // created file gets the layout header.
            File testFile = new File(path);
            fileExists = testFile.exists();
            ostream = new FileOutputStream(testFile, append); 
        } catch(FileNotFoundException ex) {
            // Missing parent directories are created once. If mkdirs() fails or the parent already
            // existed, the original exception is rethrown.
            String parentName = (new File(path)).getParent();
            if(parentName != null) {
                File parentDir = new File(parentName);
                if(!parentDir.exists() && parentDir.mkdirs()) {
                    ostream = new FileOutputStream(path, append);
                } else {
                    throw ex;
                }
            } else {
                throw ex;
            }
        }
        
        Writer fw = createWriter(ostream);
        if (bufferedIO){
            fw = new BufferedWriter(fw, bufferSize);
        }
        setQWForFiles(fw);
        this.fileName = path;
        this.fileAppend = append;
        this.bufferedIO = bufferedIO;
        this.bufferSize = bufferSize;

        //if writing a new file, write the header
        if (!fileExists)
            writeHeader();
        LogLog.debug("setFile ended");
        
        // updating the count of bytes written so far
        if(append) {
            // When appending, the byte count starts from the existing length, so the size limit
            // includes earlier content.
            File f = new File(path);
            ((CountingQuietWriter) qw).setCount(f.length());
        }
    }
    
    /**
     Set the maximum number of backup files to keep around.
     
     <p>The <b>MaxBackupIndex</b> option determines how many backup
     files are kept before the oldest is erased. If set to zero, then
     there will be no backup files and the log file will be truncated
     when it reaches <code>MaxFileSize</code>.
     */
    public void setMaxBackupIndex(int maxBackups) {
        this.maxBackupIndex = maxBackups;
    }
    
    
    /**
     Set the maximum size that the output file is allowed to reach before
     rolling over to backup files.

     @see #setMaxFileSize(String)
     */
    public void setMaximumFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     Set the maximum size that the output file is allowed to reach
     before being rolled over to backup files.

     <p>The value may carry the suffixes "KB", "MB" or "GB" so that the
     integer is interpreted being expressed respectively in kilobytes,
     megabytes or gigabytes. For example, the value "10KB" will be
     interpreted as 10240.
     */
    public void setMaxFileSize(String value) {
        // An unparsable value falls back to the current size plus one byte. "10KB" gives 10240.
        maxFileSize = OptionConverter.toFileSize(value, maxFileSize + 1);
    }
    
        /**
     <p>Sets the quiet writer being used.
     
     <p>This method can be overriden by
     subclasses desiring more control over the underlying
     <code>Writer</code>.
     
     */
    protected void setQWForFiles(Writer writer) {
        // subAppend and rollOverBySize cast qw to CountingQuietWriter, so this writer type is
        // required.
        qw = new CountingQuietWriter(writer, errorHandler);
    }
    
    @Override
    protected void subAppend(LoggingEvent event) {
        boolean rollChecked = false;
        long crtTime =System.currentTimeMillis(); 
        // The date is compared only once the next period boundary has passed.
        if (crtTime >= nextCheckTime) {
            now.setTime(crtTime);
            nextCheckTime = rollingCalendar.getNextCheckMillis(now);
            try{
                rollChecked = rollOverIfDateChanged();
            }catch(IOException e) {
                LogLog.error("rollOver() failed.", e);
            }
        }
        
        super.subAppend(event);
        
        // The size roll needs the count to reach both maxFileSize and nextRollSize, and it is
        // skipped if the date roll already ran for this event.
        if (!rollChecked && 
                fileName != null && qw != null) {
            long size =((CountingQuietWriter)qw).getCount();
            if (size >= maxFileSize && size >= nextRollSize) {
                rollOverBySize();
            }
        }
    }

    /**
     * Makes the next setFile split the name again and take a fresh now.
     */
    public void markUninitialized(){
        this.initialized = false;
    }
    
}
