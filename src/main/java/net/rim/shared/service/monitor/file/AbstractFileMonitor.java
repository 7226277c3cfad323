/*
 * Reads and maintains daily CSV statistic files in the log directory, one file per day named by
 * date and MDS name; subclasses decide how records are written. Each file holds one or more
 * segments. A segment starts with a TimeInterval header line that names its columns, followed by
 * lines holding a time of day and long values. Statistic names and types map to column names in
 * the static statisticNames map, which every instance shares. selectRecords turns matching lines
 * into StatRecords, computeStatistics aggregates them per name, and purgeBefore deletes old files;
 * all file reads and deletions hold fileLock.
 */
package net.rim.shared.service.monitor.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.utility.monitor.MonitorException;

public abstract class AbstractFileMonitor extends MonitorStrategyBase implements MonitorStrategy {

    /**
     * The monitor is available only when the logging-directory property, defaulting to "logs",
     * names an existing directory; otherwise selectRecords and computeStatistics throw
     * MonitorException. mdsName comes from the MDSName property and is part of every file name.
     */
    public AbstractFileMonitor(Properties props) {
        logDirectory = null;
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        mdsName = null;
        fileLock = new Object();
        dirty = true;
        properties = props;
        mdsName = properties.getProperty("MDSName");
        logDirectory = RimPublicProperties.getInstance().getProperty("Logging.file.location", "logs", true);
        if (logDirectory == null) {
            available = false;
        } else {
            available = (new File(logDirectory)).isDirectory();
        }
    }

    @Override
    public List selectRecords(Collection statDescrs, long start, long end)
            throws MonitorException {
        if (!isAvailable()) {
            throw new MonitorException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }
        // The shared map is filled from this request only while it is empty; once any field is
        // registered, ids the map lacks are skipped below.
        if (statisticNames.size() == 0) {
            registerFields(statDescrs);
        }
        Iterator statIter = statDescrs.iterator();
        List results = new ArrayList();
        Vector fieldNames = new Vector();
        do {
            if (!statIter.hasNext()) {
                break;
            }
            StatDescriptor stat = (StatDescriptor) statIter.next();
            int statIds[] = stat.getStatIds();
            for (int idx = 0; idx < statIds.length; idx++) {
                // Key is the name followed by the decimal id, as in registerField, so "Foo" and 2
                // give "Foo2"; an id never registered contributes no column.
                String key = stat.name + statIds[idx];
                String fieldName = (String) statisticNames.get(key);
                if (fieldName != null) {
                    fieldNames.add(fieldName);
                }
            }

        } while (true);
        // Each day file in the range is scanned in turn, and matching rows from all files are
        // added to one list in file order.
        CsvFile files[] = loadFiles(start, end);
        for (int daynum = 0; daynum < files.length; daynum++) {
            collectRecords(statDescrs, start, end, fieldNames, files[daynum], results);
        }

        return results;
    }

    @Override
    public List computeStatistics(String statNames[], int statTypes[], String valueTypes[], long startTime, long endTime)
            throws MonitorException {
        SharedLogger.log(LogService.LEVEL_ALL, SharedLogger.getResource("MONITOR_SERVICE_LOADANDEVAL_STAT"));
        // A null name or value-type array returns null before availability is even checked.
        if (statNames == null || valueTypes == null) {
            return null;
        }
        if (!isAvailable()) {
            throw new MonitorException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }
        // Files are loaded once and shared by every per-name source; statTypes and valueTypes are
        // read at the same index as statNames, and the list holds one aggregate per name in
        // statNames order.
        CsvFile files[] = loadFiles(startTime, endTime);
        List resultVector = new ArrayList(statNames.length);
        for (int idx = 0; idx < statNames.length; idx++) {
            SegmentValueSource source = new SegmentValueSource(files, statNames[idx], statisticNames);
            source.startTime = startTime;
            source.endTime = endTime;
            resultVector.add(source.aggregate(statTypes[idx], valueTypes[idx]));
        }

        return resultVector;
    }

    @Override
    public abstract void store(StatRecord statrecord)
            throws MonitorException;

    /**
     * Deletes the archived files selected by the filter and returns the number
     * of data lines they held.
     */
    @Override
    public int purgeBefore(Date cutoffDate) {
        File monDir = new File(logDirectory);
        File fileList[] = monDir.listFiles(new ArchiveFileFilter(this, cutoffDate));
        int purged = 0;
        // listFiles returns null when the directory cannot be listed, which the loop condition
        // treats as no files.
        for (int fileIdx = 0; fileList != null && fileIdx < fileList.length; fileIdx++) {
            File monFile = fileList[fileIdx];
            int recordsDeleted = 0;
            if (monFile.canRead()) {
                synchronized (fileLock) {
                    try {
                        // If opening or reading throws, the file is neither deleted nor counted.
                        LineNumberReader reader = new LineNumberReader(new FileReader(monFile));
                        for (String line = null; (line = reader.readLine()) != null; ) {
                            // Header lines are skipped, so only data rows are counted.
                            if (!line.startsWith("TimeInterval")) {
                                recordsDeleted++;
                            }
                        }

                        reader.close();
                        // A file that cannot be deleted contributes nothing, so the total counts
                        // only rows actually removed.
                        if (!monFile.delete()) {
                            recordsDeleted = 0;
                        }
                        purged += recordsDeleted;
                    } catch (FileNotFoundException fnfException) {
                    } catch (IOException ioException) {
                    }
                }
            }
        }

        return purged;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    /**
     * Registration is keyed by name and id, so repeated calls add only fields not yet in the
     * shared map.
     */
    protected void registerFields(Collection statDescrs) {
        Iterator statIter = statDescrs.iterator();
        synchronized (statIter) {
            do {
                if (!statIter.hasNext()) {
                    break;
                }
                StatDescriptor stat = (StatDescriptor) statIter.next();
                String statName = stat.name;
                int statTypes[] = stat.getStatIds();
                for (int idx = 0; idx < statTypes.length; idx++) {
                    int statType = statTypes[idx];
                    // averages are stored as a total and a count
                    if (statType == 6) {
                        registerField(statName, 2);
                        registerField(statName, 3);
                    } else {
                        registerField(statName, statType);
                    }
                }

            } while (true);
        }
    }

    /**
     * For stat "Foo": type 2 gives "TotalFoo", type 3 gives "FooCount", type 9 gives "FooLastVal",
     * and an unnamed type such as 7 gives "Field7OfFoo". These strings must equal the header
     * column names for collectRecords to find them.
     */
    private String buildFieldName(String statName, int type) {
        String result;
        switch (type) {
            case 2:
                result = "Total" + statName;
                break;

            case 0:
                result = "Max" + statName;
                break;

            case 1:
                result = "Min" + statName;
                break;

            case 3:
                result = statName + "Count";
                break;

            case 6:
                result = "Avg" + statName;
                break;

            case 9:
                result = statName + "LastVal";
                break;

            case 4:
            case 5:
            case 7:
            case 8:
            default:
                result = "Field" + Integer.toString(type) + "Of" + statName;
                break;
        }
        return result;
    }

    /**
     * A key already present in either direction is left alone; dirty is set only when a new
     * mapping is added.
     */
    private void registerField(String statName, int type) {
        String key = statName + type;
        String fieldName = buildFieldName(statName, type);
        if (!statisticNames.containsEither(key)) {
            statisticNames.put(key, fieldName);
            dirty = true;
        }
    }

    /**
     * Loads one file per day, stepping from startTime by DAY_MILLIS, then loads the file for
     * endTime unless the last loaded file already is it. From 10:00 one day to 09:00 the next, the
     * loop loads only the first day, because the next step at 10:00 is past the end, and the end
     * check adds the second day's file. Missing days are skipped. If the last stepped day was
     * missing, daily is null and the end day is tried anyway.
     */
    private CsvFile[] loadFiles(long startTime, long endTime) {
        List results = new ArrayList();
        CsvFile daily = null;
        for (long loadTime = startTime; loadTime < endTime; loadTime += DAY_MILLIS) {
            daily = loadFile(new Date(loadTime));
            if (daily != null) {
                results.add(daily);
            }
        }

        Date endDate = new Date(endTime);
        String baseName = buildFilePath(mdsName, endDate);
        if (daily != null && baseName.equals(daily.fileName)) {
            return (CsvFile[]) results.toArray(new CsvFile[results.size()]);
        }
        CsvFile result = loadFile(endDate);
        if (result != null) {
            results.add(result);
        }
        return (CsvFile[]) results.toArray(new CsvFile[results.size()]);
    }

    /**
     * Rows outside [startTime, endTime) are dropped; the first long of each row is its timestamp.
     * Each kept row becomes a StatRecord holding every requested field: the row's value when the
     * segment header has that column, otherwise ZERO_LONG, so segments with fewer columns still
     * give complete records.
     */
    private void collectRecords(Collection statDescrs, long startTime, long endTime, Vector fieldNames, CsvFile input, List target) {
        if (input == null) {
            return;
        }
        List dataSegments = input.dataSegments;
        int dsSize = dataSegments.size();
        for (int idx = 0; idx < dsSize; idx++) {
            ItemIndex index = (ItemIndex) dataSegments.get(idx);
            List items = index.items;
            Map itemsByName = index.itemsByName;
            for (int recordNum = 0; recordNum < items.size(); recordNum++) {
                long itemData[] = (long[]) items.get(recordNum);
                if (itemData[0] < startTime || itemData[0] >= endTime) {
                    continue;
                }
                StatRecord record = new StatRecord(itemData[0]);
                record.setCollection(statDescrs);
                for (int fieldNum = 0; fieldNum < fieldNames.size(); fieldNum++) {
                    String fieldName = (String) fieldNames.get(fieldNum);
                    // The record key is whatever statisticNames returns for the column name; a
                    // column it returns nothing for is left out of the record.
                    String statName = (String) statisticNames.get(fieldName);
                    if (statName == null) {
                        continue;
                    }
                    if (itemsByName.containsKey(fieldName)) {
                        int idx2 = ((Integer) itemsByName.get(fieldName)).intValue();
                        record.put(statName, new Long(itemData[idx2]));
                        continue;
                    }
                    record.put(statName, ZERO_LONG);
                }

                target.add(record);
            }

        }

    }

    /**
     * Produces <logDirectory><separator>yyyyMMdd_<mdsName>.csv for the record's day; loadFiles
     * compares these strings to tell whether the end day's file was already read.
     */
    protected String buildFilePath(String mdsName, Date recordDate) {
        StringBuilder fileName = new StringBuilder(32);
        fileName.append(logDirectory);
        fileName.append(File.separatorChar);
        fileName.append(dateFormat.format(recordDate));
        fileName.append('_');
        fileName.append(mdsName);
        fileName.append(".csv");
        return fileName.toString();
    }

    /**
     * Reads the file of the given day. Each header line starts a new data
     * segment; the first column of a data line is a time of day that is
     * combined with the file's date.
     */
    private CsvFile loadFile(Date inputDate) {
        CsvFile result = null;
        String curLine = null;
        LineNumberReader reader = null;
        ItemIndex currentSegment = null;
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(inputDate);
        synchronized (fileLock) {
            try {
                String inputFilePath = buildFilePath(mdsName, inputDate);
                // A missing file throws here, before result is set, so a day without a file yields
                // null.
                reader = new LineNumberReader(new FileReader(inputFilePath));
                result = new CsvFile(inputFilePath);
                currentSegment = null;
                do {
                    if ((curLine = reader.readLine()) == null) {
                        break;
                    }
                    if (curLine.startsWith("TimeInterval")) {
                        currentSegment = new ItemIndex();
                        result.dataSegments.add(currentSegment);
                        String fieldNames[] = curLine.split(",");
                        for (int fieldIdx = 0; fieldIdx < fieldNames.length; fieldIdx++) {
                            currentSegment.itemsByName.put(fieldNames[fieldIdx], new Integer(fieldIdx));
                        }

                        continue;
                    }
                    // Lines before the first header have no column map and are skipped.
                    if (currentSegment == null) {
                        continue;
                    }
                    String values[] = curLine.split(",");
                    long longValues[] = new long[values.length];
                    for (int valueIdx = 0; valueIdx < values.length; valueIdx++) {
                        if (valueIdx == 0) {
                            // timeFormat yields only a time of day; the calendar then takes the
                            // year, month and day of inputDate (Calendar fields 1, 2 and 5), so
                            // 13:05:00 in a day's file becomes that day at 13:05:00.
                            Date timeStamp = timeFormat.parse(values[valueIdx]);
                            Calendar timeCal = Calendar.getInstance();
                            timeCal.setTime(timeStamp);
                            timeCal.set(dateCal.get(1), dateCal.get(2), dateCal.get(5));
                            longValues[valueIdx] = timeCal.getTimeInMillis();
                        } else {
                            longValues[valueIdx] = Long.parseLong(values[valueIdx]);
                        }
                    }

                    currentSegment.items.add(longValues);
                } while (true);
            } catch (FileNotFoundException fnfException) {
            } catch (IOException ioException) {
                // After a read or time-parse failure the method still returns result, holding the
                // segments read up to that point.
                ioException.printStackTrace();
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioException) {
                    }
                }
            }
        }
        return result;
    }

    protected static final String FILE_EXTENSION = ".csv";
    protected static final String TIME_INTERVAL_HEADER = "TimeInterval";
    protected static final int MINUTE_MILLIS = 60000;
    protected static final int MINUTES_PER_DAY = 1440;
    /**
     * 86,400,000 ms, one day; loadFiles steps by it.
     */
    protected static final int DAY_MILLIS = 0x5265c00;
    /**
     * Put into a record for a requested column that a segment lacks.
     */
    protected static final Long ZERO_LONG = new Long(0L);
    protected String logDirectory;
    protected SimpleDateFormat dateFormat;
    protected SimpleDateFormat timeFormat;
    protected String mdsName;
    protected Object fileLock;
    /**
     * Static, so mappings registered by any monitor instance are visible to all; keys are name
     * plus type and values are column names.
     */
    protected static final BidirectionalMap statisticNames = new BidirectionalMap();
    /**
     * Starts true and is set again whenever registerField adds a mapping; FileMonitor lets callers
     * read and clear it.
     */
    protected boolean dirty;

}
