package net.rim.ippp.monitor.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.admin.BiMap;
import net.rim.ippp.monitor.StatisticOperation;
import net.rim.ippp.monitor.StatisticOperations;
import net.rim.ippp.monitor.StatisticRecord;
import net.rim.ippp.proxy.server.core.service.monitor.persistence.PersistenceConfig.PersistenceInfo;
import net.rim.shared.SharedLogger;

/**
 * Statistics are written as one CSV file per day and MDS name. Each line starting with
 * "TimeInterval" is a header that begins a new segment with its own column layout, so rows written
 * before and after new columns were registered can both be read back.
 */
public class CsvFileMonitorStrategy extends AbstractStatisticsConfig implements StatisticsStrategy 
{
    /**
     * Extension on log files.
     */
    private static final String csvSuffix = ".csv";
    
    /**
     * Indicator that a given line in a CSV file is a time interval header.
     */
    private static final String timeIntervalHeader = "TimeInterval";
    
    /**
     * Number of milliseconds in a minute.
     */
    private static final int minuteMillis = 60000;
    
    /**
     * Number of minutes in a day
     */
    private static final int minutesPerDay = 1440;
    
    /**
     * Number of milliseconds in a day.
     */
    private static final int dayMillis = minuteMillis * minutesPerDay;
    
    /**
     * Zero as a long object.
     */
    private static final Long zeroLong = new Long(0);
    
    /**
     * Name of the directory in which logs are stored.
     */
    private String logDirectory = null;
    
    /**
     * Use this date format when computing file names.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    
    /**
     * Use this time format when parsing data files.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    
    /**
     * Name of the polling MDS.
     */
    private String mdsName = null;
    
    /**
     * Serializes file writes, reads and deletes made through this instance, and guards
     * headerNeeded in writeSample.
     */
    private Object lock = new Object();
    
    /**
     * Maps a metric name followed by a statistic kind (for example "CPU2")
     * to the CSV column name that holds it (for example "TotalCPU").
     */
    private static BiMap store = new BiMap();
    
    /**
     * Whether a header line must be written before the next data line,
     * because new columns have been registered.
     */
    private boolean headerNeeded = true;
    
    /**
     * The strategy is enabled only if the log directory exists when the object is built. This is
     * never checked again later.
     */
    public CsvFileMonitorStrategy(Properties properties)
    {
        this.properties = properties;
        mdsName = this.properties.getProperty("MDSName");
        logDirectory = RimPublicProperties.getInstance().getProperty("Logging.file.location", "logs", true);
        if (logDirectory == null) {
            enabled = false;
        }
        else {
            enabled = (new File(logDirectory)).isDirectory();
        }
    }
    
    /**
     * Yield a list of concrete values sampled from the set of persistence fields.
     * Parameters:  fields:  set of PersistenceInfos that should be sampled
     *              start:  start of time range (long form)
     *              end:    end of time range (long form)
     */
    public List collectSamples(Collection fields, long start, long end)
        throws StatisticsException
    {
        if (!isAvailable()) {
            throw new StatisticsException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }
        
        // The store is static and shared by all instances, so fields are registered here only when
        // no column at all has been registered yet.
        if (store.size() == 0) {
            registerFields(fields);
        }
        
        Iterator i = fields.iterator();
        PersistenceInfo info;
        int[] indexes;
        Vector v = new Vector();
        String key;
        String field;
        ArrayList samples = new ArrayList();
        
        // collect all relevant fields, pulling from each PersistenceInfo
        while (i.hasNext()) {
            info = (PersistenceInfo) i.next();
            indexes = info.getIndexes();
            for (int j = 0; j < indexes.length; j++) {
                // The key is the metric name followed by the kind number, for example "CPU" + 2 =
                // "CPU2". Kind 6 is never registered under its own key, so averages find no column
                // here and are skipped.
                key = info.key + indexes[j];
                field = (String) store.get(key);
                if (field != null) {
                    v.add(field);
                }
            }
        }
        
        FileData[] files = loadFiles(start, end);
        for (int j = 0; j < files.length; j++) {
            collectFromFile(fields, start, end, v, files[j], samples);
        }
        
        return samples;
    }
    
    /**
     * Given a set of metrics (each kind/metric pair corresponding to a statistic-backed
     * metric), evaluate each statistic over the time range and return the results in
     * a list, in the corresponding order.
     */
    public List evaluateStatistics(String[] metrics, int[] classes, String[] attributes, long start, long end)
        throws StatisticsException
    {
        SharedLogger.log(100, SharedLogger.getResource("MONITOR_SERVICE_LOADANDEVAL_STAT"));
        // A null metrics or attributes array returns null rather than an empty list. classes must
        // have at least metrics.length entries.
        if (metrics == null || attributes == null) {
            return null;
        }
        if (!isAvailable()) {
            throw new StatisticsException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }
        
        FileData[] files = loadFiles(start, end);
        Number result;
        PersistenceStatistic stat;
        List resultList = new ArrayList(metrics.length);
        for (int count = 0; count < metrics.length; count++) {
            // Each statistic walks the rows of the loaded day files from start to end.
            stat = new PersistenceStatistic(files, metrics[count], store);
            stat.start = start;
            stat.end = end;
            result = stat.evaluate(classes[count], attributes[count]);
            resultList.add(result);
        }
        return resultList;
    }
    
    /**
     * Append a logging record to the file based on MDS name and
     * the sample's date.
     */
    public void writeSample(Sample sample)
        throws StatisticsException
    {
        if (!isAvailable()) {
            SharedLogger.log(4, SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
            throw new StatisticsException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }
        Collection fields = sample.getFields();
        // An empty sample writes nothing, not even a header.
        if (fields.size() == 0) {
            return;
        }
        
        // Columns are registered before the lines are built, so a new column sets headerNeeded and
        // already appears in this line.
        registerFields(fields);
        
        Date date = new Date(sample.getTime());
        String fileName = fileNameFor(mdsName, date);
        File file = new File(fileName);
        // A file that exists but is not writable is treated as missing. It is then opened without
        // append and gets a header.
        boolean fileExists = file.exists() && file.canWrite();
        
        Iterator i = fields.iterator();
        PersistenceInfo info;
        int[] indexes;
        StringBuffer headerLine = new StringBuffer();
        StringBuffer dataLine = new StringBuffer();
        headerLine.append(timeIntervalHeader);
        // Only the time of day is written. readFile takes the date from the file name.
        dataLine.append(timeFormat.format(date));
        String key;
        String val;
        
        while (i.hasNext()) {
            info = (PersistenceInfo) i.next();
            indexes = info.getIndexes();
            for (int j = 0; j < indexes.length; j++) {
                key = info.key + indexes[j];
                val = (String) store.get(key);
                // The header and data lines are built in the same loop so that their columns stay
                // aligned. Only keys with a registered column are written.
                if (val != null) {
                    headerLine.append(',');
                    headerLine.append(val);
                    dataLine.append(',');
                    // Values are written as longs, so fractional values are truncated.
                    dataLine.append(sample.getValue(info.key, indexes[j]).longValue());
                }
            }
        }
        
        LineNumberReader reader = null;
        PrintWriter writer = null;
        synchronized(lock) {
            try {
                // A header is written for a new file, or when it differs from the last header in
                // the file. The header starts a new segment, so readers map the columns again.
                boolean needsHeader = (!fileExists) || headerNeeded;
                String header = headerLine.toString();
                if (!needsHeader) {
                    String lastHeader = null;
                    String line;
                    reader = new LineNumberReader(new FileReader(file));
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith(timeIntervalHeader)) {
                            lastHeader = line;
                        }
                    }
                    reader.close();
                    reader = null;
                    needsHeader = !header.equals(lastHeader);
                }
                
                // The second argument selects append mode for an existing file. Otherwise the file
                // is created or truncated.
                writer = new PrintWriter(new FileWriter(file, fileExists));
                if (needsHeader) {
                    writer.println(header);
                    headerNeeded = false;
                }
                writer.println(dataLine.toString());
                writer.flush();
            }
            catch(IOException io) {
                // Write failures are only logged. The caller is not told, and the sample is lost.
                SharedLogger.logStackTraceOfThrowable(io);
            }
            catch(Throwable t) {
                SharedLogger.logStackTraceOfThrowable(t);
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch(IOException io) {
                        // ignore
                    }
                }
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }
    
    /**
     * Delete the log files dated before the cutoff and return the number of
     * data lines they held.
     */
    public int purgeBefore(Date cutoff)
        throws StatisticsException
    {
        // A file is accepted only if its name starts with a yyyyMMdd day before the cutoff and the
        // whole path equals the name this instance builds for that day and its own MDS name. Files
        // of other MDS names and unrelated files are kept.
        class OldFileFilter implements FilenameFilter {
            private Date cutoff = null;
            
            public OldFileFilter(Date cutoff) {
                this.cutoff = cutoff;
            }
            
            public boolean accept(File dir, String fileName) {
                Date fileDate = dayFormat.parse(fileName, new ParsePosition(0));
                if (fileDate == null || !fileDate.before(cutoff)) {
                    return false;
                }
                String filePath = fileNameOf(CsvFileMonitorStrategy.this, mdsName, fileDate);
                // Both sides are built from the same log directory string, so a matching file
                // yields an equal path.
                return (new File(dir, fileName)).equals(new File(filePath));
            }
        };
        
        File dir = new File(logDirectory);
        File[] files = dir.listFiles(new OldFileFilter(cutoff));
        
        File f;
        LineNumberReader reader;
        int removed = 0;
        int count;
        String s;
        
        // listFiles returns null when the directory cannot be listed, and the null check turns
        // that into zero removals.
        for (int i = 0; files != null && i < files.length; i++) {
            f = files[i];
            count = 0;
            if (f.canRead()) {
                synchronized(lock) {
                    try {
                        reader = new LineNumberReader(new FileReader(f));
                        while ((s = reader.readLine()) != null) {
                            // Header lines are not counted as data lines.
                            if (!s.startsWith(timeIntervalHeader)) {
                                ++count;
                            }
                        }
                        reader.close();
                        // The reader is closed before deleting, because some platforms refuse to
                        // delete an open file. If deletion fails, the file's lines are not counted
                        // as removed.
                        if (!f.delete()) {
                            count = 0;
                        }
                        removed += count;
                    }
                    catch (FileNotFoundException ignored) {
                        // The file might disappear in the meantime.
                    }
                    catch (IOException ignored) {
                        // Ignore I/O exceptions with the file.
                    }   
                }
            }
        }
        return removed;
    }

    public boolean isAvailable()
    {
        return enabled;
    }
    
    /**
     * Register a column for every statistic kind of the given persistence infos.
     */
    private void registerFields(Collection fields)
    {
        Iterator mi = fields.iterator();
        PersistenceInfo info;
        int[] indexes;
        int index;
        synchronized(mi) {
            while (mi.hasNext()) {
                info = (PersistenceInfo) mi.next();
                String metric = info.key;
                indexes = info.getIndexes();
                for (int i = 0; i < indexes.length; i++) {
                    index = indexes[i];
                    if (index == 6) {
                        // averages are stored as a total and a count
                        registerColumn(metric, 2);
                        registerColumn(metric, 3);
                    }
                    else {
                        // Every kind except 6 is registered under its own number.
                        registerColumn(metric, index);
                    }
                }
            }
        }
    }
    
    /**
     * Choose a good file header for representing the given statistic, associated with a particular
     * metric.
     */
    private String columnName(String metric, int kind)
    {
        // The column name is derived from the metric and kind. For example, metric "CPU" gives
        // "TotalCPU" for kind 2, "CPUCount" for kind 3 and "Field5OfCPU" for kind 5. Metric names
        // must not contain commas, since lines are split on ",".
        String columnName;
        switch(kind) {
        case 3:
            columnName = metric + "Count";
            break;
        case 9:
            columnName = metric + "LastVal";
            break;
        case 1:
            columnName = "Min" + metric;
            break;
        case 0:
            columnName = "Max" + metric;
            break;
        case 2:
            columnName = "Total" + metric;
            break;
        case 6:
            columnName = "Avg" + metric;
            break;
        default:
            columnName = "Field" + Integer.toString(kind) + "Of" + metric;
        }
        return columnName;
    }
    
    /**
     * Register in the "store" a mapping between the kind-qualified metric and its file column
     * header.
     */
    private void registerColumn(String metric, int kind)
    {
        String key = metric + kind;
        String columnName = columnName(metric, kind);
        // The first registration of a key wins. Only a new key forces a new header.
        if (!store.containsKey(key)) {
            store.put(key, columnName);
            headerNeeded = true;
        }
    }
    
    /**
     * Loads files from the given time range.
     * Parameters:  start:  start of time range
     *              end:    end of time range
     * Returns:  array of FileData
     */
    private FileData[] loadFiles(long start, long end)
    {
        ArrayList fileList = new ArrayList();
        FileData fileData = null;
        
        // This steps one 24-hour day at a time from start. For example, start at 23:00 on day 1
        // and end at 01:00 on day 3 reads day 1 and day 2, and day 3 is read below. If start >=
        // end, only the end day is read.
        for (long time = start; time < end; time += dayMillis) {
            fileData = readFile(new Date(time));
            if (fileData != null) {
                fileList.add(fileData);
            }
        }
        
        // The loop above may have missed the last day if the end of the time range
        // occurred late in the day (that is, after the time-step jumped over end).
        Date lastDate = new Date(end);
        String lastFilePath = fileNameFor(mdsName, lastDate);
        
        // This skips the end day when the loop's last file was already that day's file, so it is
        // not read twice.
        if (fileData == null || !lastFilePath.equals(fileData.path)) {
            fileData = readFile(lastDate);
            if (fileData != null) {
                fileList.add(fileData);
            }
        }
        
        return (FileData[]) fileList.toArray(new FileData[fileList.size()]);
    }
    
    /**
     * Collects union of results about the provided fields.
     */
    private void collectFromFile(Collection fields, long start, long end, Vector keys, FileData fileData, List collected)
    {
        if (fileData == null) {
            return;
        }
        
        List segments = fileData.segments;
        int segCount = segments.size();
        
        for (int i = 0; i < segCount; i++) {
            DataSegment seg = (DataSegment) segments.get(i);
            List rows = seg.rows;
            Map columnIndex = seg.columnIndex;
            long[] dataRow;
            for (int j = 0; j < rows.size(); j++) {
                dataRow = (long[]) rows.get(j);
                // Rows are kept only in the half-open range [start, end).
                if (dataRow[0] >= start && dataRow[0] < end) {
                    Sample curr = new Sample(dataRow[0]);
                    curr.setFields(fields);
                    String k;
                    String field;
                    int index;
                    for (int q = 0; q < keys.size(); q++) {
                        k = (String) keys.get(q);
                        field = (String) store.get(k);
                        if (field != null) {
                            // A segment written before this column was registered has no entry for
                            // it, so zero is reported.
                            if (columnIndex.containsKey(k)) {
                                index = ((Integer) columnIndex.get(k)).intValue();
                                curr.setValue(field, new Long(dataRow[index]));
                            }
                            else {
                                curr.setValue(field, zeroLong);
                            }
                        }
                    }
                    collected.add(curr);
                }
            }
        }
    }
    
    /**
     * Yield the file name used for storing statistic logs over the given date.
     */
    private String fileNameFor(String mds, Date date)
    {
        // This builds the path <logDirectory><separator><yyyyMMdd>_<mds>.csv. The day part is what
        // purgeBefore parses back.
        StringBuffer sb = new StringBuffer(32);
        sb.append(logDirectory);
        sb.append(File.separatorChar);
        sb.append(dayFormat.format(date));
        sb.append('_');
        sb.append(mds);
        sb.append(csvSuffix);
        return sb.toString();
    }
    
    /**
     * Reads a log file associated with the given date.
     * If no such file is found, then returns null.  The given date's
     * time-of-day is not used.
     */
    private FileData readFile(Date date)
    {
        List segments;
        FileData fileData = null;
        LineNumberReader reader = null;
        // The calendar carries this file's date, which is combined with each row's time of day.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        
        synchronized(lock) {
            try {
                String filePath = fileNameFor(mdsName, date);
                // If there is no file for the day, FileNotFoundException is thrown before fileData
                // is set, so null is returned.
                reader = new LineNumberReader(new FileReader(filePath));
                fileData = new FileData(filePath);
                segments = fileData.segments;
                String line;
                String[] fields;
                DataSegment currSeg = null;
                while ((line = reader.readLine()) != null) {
                    // Column indexes count from 0, with 0 being the TimeInterval column. The map
                    // is keyed by column name.
                    if (line.startsWith(timeIntervalHeader)) {
                        currSeg = new DataSegment();
                        segments.add(currSeg);
                        fields = line.split(",");
                        for (int i = 0; i < fields.length; i++) {
                            currSeg.columnIndex.put(fields[i], new Integer(i));
                        }
                    }
                    else if (currSeg != null) {
                        fields = line.split(",");
                        long[] row = new long[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            if (i == 0) {
                                // Parsing "HH:mm:ss" gives a time on the epoch day. Year, month
                                // and day are then replaced with the file's date in the default
                                // time zone.
                                Date parsed = timeFormat.parse(fields[i]);
                                Calendar parsedCal = Calendar.getInstance();
                                parsedCal.setTime(parsed);
                                parsedCal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                                row[i] = parsedCal.getTimeInMillis();
                            }
                            else {
                                // A non-numeric value throws NumberFormatException. No catch
                                // clause here handles it, so it propagates to the caller.
                                row[i] = Long.parseLong(fields[i]);
                            }
                        }
                        currSeg.rows.add(row);
                    }
                }
            }
            catch(FileNotFoundException fne) {
                // missing files aren't a problem
            }
            catch(IOException io) {
                // After an I/O or parse error, the rows read up to that point are still returned.
                io.printStackTrace();
            }
            catch(ParseException pe) {
                pe.printStackTrace();
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch(IOException io) {
                        // ignore
                    }
                }
            }
        }
        return fileData;
    }
    
    public static SimpleDateFormat getDayFormat(CsvFileMonitorStrategy strategy) {
        return strategy.dayFormat;
    }
    
    public static String getMdsName(CsvFileMonitorStrategy strategy) {
        return strategy.mdsName; 
    }
    
    public static String fileNameOf(CsvFileMonitorStrategy strategy, String mds, Date date) {
        return strategy.fileNameFor(mds, date);
    }
    
    public static Long getZeroLong() {
        return zeroLong;
    }
    
    /**
     * A segment holds the rows between one header line and the next, all sharing the same column
     * layout.
     */
    private static class DataSegment {
        
        /**
         * Each row contains long values in the csv file.
         * The first value is a long form time, with actual date.
         * The rest of the values correspond to those columns in "columnIndex".
         */
        public List rows = new ArrayList();
        /**
         * An entry to this map might be "AvgCPU" --> 2, meaning that the
         * column with statistics for avg cpu utilization is column number 2
         * (zero based).
         */
        public Map columnIndex = new HashMap();
     
        public DataSegment() { }
    }
    
    /**
     * One day file. Its path is compared in loadFiles to avoid loading the same day twice.
     */
    private static class FileData
    {
        public List segments;
        public String path;
        
        public FileData(String path)
        {
            this.path = path;
            segments = new ArrayList();
        }
    }
    
    /**
     * Read-only statistic record backed by the rows loaded from CSV files.
     */
    private static class PersistenceStatistic implements StatisticRecord
    {
        public String metricName;
        public FileData[] files;
        public BiMap store;
        public DataSegment currentSegment;
        public int rowIndex;
        public long start = Long.MIN_VALUE;
        public long end = Long.MAX_VALUE;
        
        public PersistenceStatistic(FileData[] files, String metricName, BiMap store)
        {
            this.metricName = metricName;
            this.files = files;
            this.store = store;
            this.rowIndex = 0;
            currentSegment = null;
        }
        
        public Number evaluate(int classType, String attribute)
        {
            StatisticOperation op = StatisticOperations.parseOperation(classType, attribute);
            FileData data;
            List segments;
            int segCount;
            int rowCount;
            for (int i = 0, fileCount = files.length; i < fileCount; ++i)
            {
                data = files[i];
                segments = data.segments;
                segCount = segments.size();
                for (int j = 0; j < segCount; ++j)
                {
                    currentSegment = (DataSegment) segments.get(j);
                    rowCount = currentSegment.rows.size();
                    for (rowIndex = 0; rowIndex < rowCount; ++rowIndex)
                    {
                        long time = ((long[]) currentSegment.rows.get(rowIndex))[0];
                        if (time >= start && time < end)
                        {
                            op.accumulate(this);
                        }
                    }
                }
            }
            return op.getValue();
        }
        
        public Number getValue(int index)
        {
            // Kind is appended as in registerColumn. For example, "CPU" and 2 give "CPU2", which
            // maps to "TotalCPU", which is looked up in this segment's columns.
            String metric = metricName + index;
            String column = (String) store.get(metric);
            
            if (column == null)
            {
                return getZeroLong();
            }
            
            // A column absent from this segment reads as zero.
            Integer columnIndex = (Integer) currentSegment.columnIndex.get(column);
            
            if (columnIndex == null)
            {
                return getZeroLong();
            }
            
            long[] row = (long[]) currentSegment.rows.get(rowIndex);
            long value = row[columnIndex.intValue()];
            
            return new Long(value);
        }
        
        /**
         * Writes are ignored because the record only reflects file contents.
         */
        public void setValue(int index, Number value)
        {
            // do nothing
        }

        public void copyFrom(StatisticRecord other)
        {
            // do nothing
        }

        public void mergeFrom(StatisticRecord others)
        {
            // do nothing
        }
        
        public void fill(Number value)
        {
            // do nothing
        }
    }
}
