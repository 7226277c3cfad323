package net.rim.shared.service.monitor.impl;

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
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.TwoWayMap;
import net.rim.shared.service.monitor.StatisticOperationFactory;
import net.rim.shared.service.monitor.StatisticsInterval;
import net.rim.shared.service.monitor.StatisticsOperation;

/**
 * Stores statistics as one CSV file per day per instance name in the logging directory. Each row
 * holds the time of day followed by the values. A line starting with TimeInterval is a header, and
 * it begins a new block of columns inside the same file.
 */
public class FilePersistenceStrategy extends PersistenceStrategyBase implements PersistenceStrategy {
    private static final String EXTENSION = ".csv";

    private static final String TIME_HEADER = "TimeInterval";

    private static final int MILLIS_IN_MINUTE = 60000;

    private static final int MINUTES_IN_DAY = 24 * 60;

    /**
     * 24 * 60 * 60000 = 86,400,000, which still fits in an int.
     */
    private static final int MILLIS_IN_DAY = MINUTES_IN_DAY * MILLIS_IN_MINUTE;

    private static final Long DEFAULT_VAL = new Long(0);

    private String saveDirectory = null;

    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

    /**
     * Only the time of day is written to a row. The day is known from the file name and is put
     * back when the file is loaded.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

    /** The long name of the BES instance, as given in the properties*/
    private String mdsInstanceName = null;

    private Object fileLock = new Object();

    /**
     * Static, so it is shared by every instance. Keys are the variable name followed by the field
     * type, for example "Load" + 2 gives "Load2", which maps to "TotalLoad". This class looks
     * entries up both by key and, in addPoints, by column name.
     */
    private static TwoWayMap columnMappings_ = new TwoWayMap();

    /*
     * Used internally to determine if the names of the columns need
     * to be printed. It should always be the case if a new field is added
     */
    private boolean columnsChanged = true;

    /**
     * Availability is decided once, here. The logging directory must resolve and already exist as
     * a directory, or every load and save fails.
     */
    public FilePersistenceStrategy(Properties properties) {
        this.properties = properties;
        this.mdsInstanceName = this.properties.getProperty("BESName");
        this.saveDirectory = RimPublicProperties.getInstance()
                                                .getProperty("Logging.file.location",
                                                             "logs",
                                                             true);
        if (this.saveDirectory == null) {
            this.isAvailable = false;
        } else {
            this.isAvailable = new File(saveDirectory).isDirectory();
        }
    }

    /*
     *  @see net.rim.shared.service.monitor.impl.PersistenceStrategy#load(java.util.Collection, long, long)
     */
    public List load(Collection persistenceInfos, long startTime, long endTime) throws PersistenceException {
        if (!isAvailable()) {
            throw new PersistenceException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }

        // Fills the mappings when nothing has been saved yet, so a load alone can still resolve
        // column names.
        if (columnMappings_.size() == 0) {
            updateColumns(persistenceInfos);
        }

        Iterator persistenceInfosIter = persistenceInfos.iterator();
        ArrayList ret = new ArrayList();
        // Column names are collected in collection order. Fields without a mapping are skipped.
        Vector columnNames = new Vector();
        while (persistenceInfosIter.hasNext()) {
            PersistenceManager.PersistenceInfo pInfo = (PersistenceManager.PersistenceInfo)persistenceInfosIter.next();
            int[] fields = pInfo.getPersistentFields();
            for (int i = 0; i < fields.length; i++) {
                String key = pInfo.varName_ + fields[i];
                String mappedName = (String)columnMappings_.get(key);
                if (mappedName != null) {
                    columnNames.add(mappedName);
                }
            }
        }
        // Whole day files are read, and rows are filtered by time afterwards.
        FileData[] filesdata = getFileData(startTime, endTime);
        for (int i = 0; i < filesdata.length; i++) {
            addPoints(persistenceInfos, startTime, endTime, columnNames, filesdata[i], ret);
        }
        return ret;
    }

    /*
     *  @see net.rim.shared.service.monitor.impl.PersistenceStrategy#loadAndEvaluate(java.lang.String[], int[], java.lang.String[], long, long)
     */
    public List loadAndEvaluate(String[] varNames, int[] operationTypes, String[] operationArguments, long startTime, long endTime) throws PersistenceException {
        ArrayList statisticsList = null;
        SharedLogger.log(5, SharedLogger.getResource("MONITOR_SERVICE_LOADANDEVAL_STAT"));

        // A null varNames or operationArguments returns null without checking availability.
        // operationTypes must be at least as long as varNames.
        if ((varNames != null) && (operationArguments != null)) {
            if (!isAvailable()) {
                throw new PersistenceException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
            }
            FileData[] filesdata = getFileData(startTime, endTime);
            statisticsList = new ArrayList(varNames.length);

            for (int i = 0; i < varNames.length; i++) {
                // No updateColumns call here, so only columns mapped by an earlier save or load
                // resolve. Anything else reads as 0.
                PersistenceStatistic stat = new PersistenceStatistic(filesdata, varNames[i], columnMappings_);
                stat.startTime_ = startTime;
                stat.endTime_ = endTime;
                statisticsList.add(stat.performOperation(operationTypes[i], operationArguments[i]));
            }
        }
        return statisticsList;
    }

    /*
     *  @see net.rim.shared.service.monitor.impl.PersistenceStrategy#save(net.rim.shared.service.monitor.impl.StatisticsSavePoint)
     */
    public void save(StatisticsSavePoint savePoint) throws PersistenceException {
        if (!isAvailable()) {
            SharedLogger.log(4, SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
            throw new PersistenceException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
        }

        final Collection infosToSave = savePoint.getPersistenceInfo();
        // An empty save point writes nothing, not even a header.
        if (infosToSave.size() == 0) {
            return;
        }

        // Must run before the header is built, so new fields get a column and columnsChanged is
        // set.
        updateColumns(infosToSave);

        // the time interval for this save point
        Date saveTime = new Date(savePoint.getTime());
        // the name of the file to save the data too
        String filename = getFileName(mdsInstanceName, saveTime);
        File file = new File(filename);
        // When append is false, FileWriter starts the file from scratch, and the header is always
        // written.
        boolean append = file.exists() && file.canWrite();

        // iterator for for stepping through getPersistentFields of each PersistenceInfo
        Iterator infosToSaveIter;
        
        // in append mode, the contents of this line must match the corresponding header
        // list of values. Here, we also account for fields the user does not want to save
        StringBuffer bufValues = new StringBuffer();
        bufValues.append(timeFormatter.format(saveTime));

        // this is the first line of the file
        StringBuffer bufHeader = new StringBuffer();
        bufHeader.append(TIME_HEADER);

        infosToSaveIter = infosToSave.iterator();
        while (infosToSaveIter.hasNext()) {
            PersistenceManager.PersistenceInfo pInfo = (PersistenceManager.PersistenceInfo)infosToSaveIter.next();
            int[] fields = pInfo.getPersistentFields();
            // A field of type 6 has no column of its own, only total and count columns, so its own
            // key finds no mapping here.
            for (int i = 0; i < fields.length; i++) {
                String key = pInfo.varName_ + fields[i];

                String mappedName = (String)columnMappings_.get(key);
                if (mappedName != null) {
                    bufHeader.append(',');
                    bufHeader.append(mappedName);
                    bufValues.append(',');
                    Long saveVal = savePoint.getValue(pInfo.varName_, fields[i]);
                    bufValues.append(saveVal.longValue());
                }
            }
        }

        // The next steps are to get a lock on the file writes, then acquire a lock on the file
        // and finally write our data
        // local scope variables for the data writing
        LineNumberReader reader = null;
        PrintWriter writer = null;
        boolean writeHeader = false;
        synchronized (fileLock) {
            try {
                // The header is written again mid-file whenever it differs from the last header in
                // the file. The loader starts a new segment at each header, so older rows keep their
                // own column layout.
                writeHeader = (!append || columnsChanged);
                String header = bufHeader.toString();
                if (!writeHeader) {
                    String lastHeader = null;
                    String line;
                    reader = new LineNumberReader(new FileReader(file));
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith(TIME_HEADER)) {
                            lastHeader = line;
                        }
                    }
                    reader.close();
                    reader = null;
                    writeHeader = !header.equals(lastHeader);
                }
                writer = new PrintWriter(new FileWriter(file, append));
                if (writeHeader) {
                    // necessary to always re-write the header
                    // this is safer than writing the entire file and re-arranging the
                    // columns every time a new one is introduced
                    writer.println(header);
                    columnsChanged = false;
                }
                writer.println(bufValues.toString());
                writer.flush();
            } catch (IOException e) {
                // Write failures are only logged. The caller sees the save as successful.
                SharedLogger.logStackTraceOfThrowable(e);
            } catch (Throwable t) {
                //prevent the task from dying
                SharedLogger.logStackTraceOfThrowable(t);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        //no action   
                    }
                }
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /*
     * @see net.rim.shared.service.monitor.impl.PersistenceStrategy#purge(java.lang.String, java.util.Date)
     */
    public int purge(String besServerName, Date beforeDate) throws PersistenceException {
        // Accepts names whose leading yyyyMMdd parses to a day before beforeDate. The full path
        // must also equal what getFileName builds for besServerName, so other instances' files are
        // left alone.
        class OldFileFilter implements FilenameFilter {
            private Date purgeDate = null;

            public OldFileFilter(Date beforeDate) {
                purgeDate = beforeDate;
            }

            public boolean accept(File dir, String name) {
                Date d = FilePersistenceStrategy.this.dateFormatter.parse(name, new ParsePosition(0));
                if (d != null && d.before(purgeDate)) {
                    String acceptedFilename = getFileName(besServerName, d);
                    File acceptedFile = new File(dir, name);
                    // dir is the same File built from saveDirectory, so both paths have the same
                    // form and compare equal.
                    if (acceptedFile.equals(new File(acceptedFilename))) {
                        return true;
                    }
                }
                return false;
            }
        }
        File directory = new File(saveDirectory);

        File[] oldFiles = directory.listFiles(new OldFileFilter(beforeDate));
        int totalLinesPurged = 0;

        for (int i = 0; (oldFiles != null) && (i < oldFiles.length); i++) {
            File f = oldFiles[i];
            int lines = 0;

            if (f.canRead()) {
                synchronized (this.fileLock) {
                    try {
                        LineNumberReader reader = new LineNumberReader(new FileReader(f));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Header lines are not counted, so the result counts data rows only.
                            if (line.startsWith(TIME_HEADER)) {
                                continue;
                            }
                            lines++;
                        }
                        reader.close();

                        // if the file can be deleted, we successfully purged the lines
                        if (!f.delete()) {
                            lines = 0;
                        }
                        totalLinesPurged += lines;
                    } catch (FileNotFoundException e) {
                        // ignore
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return totalLinesPurged;
    }

    /*
     *  @see net.rim.shared.service.monitor.impl.PersistenceStrategy#isAvailable()
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Populates the column mappings for this persistence info object 
     * if it is necessary. A column may have been added due to a new varibale 
     * being monitored.
     */
    private void updateColumns(Collection persistenceInfos) {
        // make sure the columns per persistence info match the required ones
        // Either the columns have not been initialized yet or 
        // they have changed
        Iterator persistenceInfosIter = persistenceInfos.iterator();
        synchronized (persistenceInfosIter) {
            while (persistenceInfosIter.hasNext()) {
                PersistenceManager.PersistenceInfo pInfo = (PersistenceManager.PersistenceInfo)persistenceInfosIter.next();
                String var = pInfo.varName_;
                int[] fields = pInfo.getPersistentFields();
                for (int i = 0; i < fields.length; i++) {
                    int opType = fields[i];
                    // if the field has a composite type (average), add all the parts (total and count)
                    if (opType == 6) {
                        addColumn(var, 2);
                        addColumn(var, 3);
                    } else {
                        addColumn(var, opType);
                    }
                }
            }
        }
    }

    /**
     * Generate the column name for the given statistic. The column name does
     * not matter, but it needs to be consistent between the header/values.
     * @param varName Name of the varibale monitored
     * @param type Determines the statistic
     * @return Name for the column
     */
    private String composeColumnName(String varName, int type) {
        String mapping;
        switch (type) {
        case 0:
            mapping = "Max" + varName;
            break;
        case 1:
            mapping = "Min" + varName;
            break;
        case 2:
            mapping = "Total" + varName;
            break;
        case 3:
            mapping = varName + "Count";
            break;
        case 6:
            mapping = "Avg" + varName;
            break;
        case 9:
            mapping = varName + "LastVal";
            break;
        default:
            // For example, type 4 on "Load" gives "Field4OfLoad".
            mapping = "Field" + Integer.toString(type) + "Of" + varName;
            break;
        }
        return mapping;
    }

    /**
     * Adds the mapping between the column name and the varible being monitored
     */
    private void addColumn(String varName, int optype) {
        String key = varName + optype;
        String newColumn = composeColumnName(varName, optype);
        // Only a key seen for the first time sets columnsChanged, so the header is reprinted only
        // when a column appears. Existing mappings are never replaced.
        if (!columnMappings_.containsMapping(key)) {
            columnMappings_.put(key, newColumn);
            columnsChanged = true;
        }
    }


    /**
     * Load the data over the given interval
     * @param startTime Starting time, in millis
     * @param endTime Ending time, in millis
     * @return An array of the loaded files. 
     */
    private FileData[] getFileData(long startTime, long endTime) {
        ArrayList filedata = new ArrayList();
        FileData loaded = null;
        // Probes one file per 24-hour step from startTime. For example, a start at 10:00 on day 1
        // and an end at 09:00 on day 3 probes day 1 and day 2 here, then day 3 below. When
        // startTime >= endTime, only the end day's file is read.
        for (long d = startTime; d < endTime; d += MILLIS_IN_DAY) {
            loaded = loadDataFromFile(new Date(d));
            if (loaded != null) {
                filedata.add(loaded);
            }
        }
        Date date = new Date(endTime);
        String filename = getFileName(mdsInstanceName, date);

        // if the files are different, we need to load the second one too
        if (loaded == null || !filename.equals(loaded.fileName)) {
            loaded = loadDataFromFile(date);
            if (loaded != null) {
                filedata.add(loaded);
            }
        }
        return (FileData[])filedata.toArray(new FileData[filedata.size()]);
    }

    /**
     * From the loaded data, add all the values falling within the indicated 
     * period to the list of StatisticsSavePoints. Only the indicated fields
     * are included in these StatisticsSavePoints.
     * @param persistenceInfos The fields to include in the save points
     * @param startTime Starting time, in millis
     * @param endTime Ending time, in millis
     * @param columns The column names to read
     * @param filedata The data to use to build the save points
     * @param pointList Where to add the save points
     */
    private void addPoints(Collection persistenceInfos, long startTime, long endTime, Vector columns, FileData filedata, List pointList) {
        if (filedata != null) {
            List dataSegList = filedata.dataSegments;
            for (int i = 0, limit = dataSegList.size(); i < limit; i++) {
                DataSegment d = (DataSegment)dataSegList.get(i);
                List columnData = d.data;
                Map columnToIndex = d.columnToIndex;

                for (int j = 0; j < columnData.size(); j++) {
                    long[] currData = (long[])columnData.get(j);
                    // Start is inclusive and end is exclusive. Index 0 of each row is the
                    // timestamp.
                    if (currData[0] >= startTime && currData[0] < endTime) {
                        StatisticsSavePoint missingPoint = new StatisticsSavePoint(currData[0]);
                        // this just sets the fields that are needed 
                        missingPoint.setPersistenceInfo(persistenceInfos);
                        for (int k = 0; k < columns.size(); k++) {
                            String col = (String)columns.get(k);
                            // This yields the key (variable name followed by field type) mapped
                            // from the column name, not a bare variable name.
                            String varName = (String)columnMappings_.get(col);
                            if (varName != null) {
                                if (columnToIndex.containsKey(col)) {
                                    int index = ((Integer)columnToIndex.get(col)).intValue();
                                    missingPoint.setValue(varName, new Long(currData[index]));
                                } else {
                                    // if we are missing values, put the default constant
                                    missingPoint.setValue(varName, DEFAULT_VAL);
                                }
                            }
                        }
                        pointList.add(missingPoint);
                    }
                }
            }
        }

    }


    /**
     * Returns the name of the file to which the data should be saved.
     * Puts each BES instance in a different file, and puts 24 hours of
     * data into each file
     */
    private String getFileName(String besServerName, Date day) {
        StringBuffer buf = new StringBuffer(32);
        buf.append(saveDirectory);
        buf.append(File.separatorChar);
        // Produces <saveDirectory>/yyyyMMdd_<instance>.csv. A null instance name is appended as
        // "null".
        buf.append(this.dateFormatter.format(day));
        buf.append('_');
        buf.append(besServerName);
        buf.append(EXTENSION);
        return buf.toString();
    }

    /**
     * Reads the data file of the given day
     * @param date day whose file is read
     * @return All of the data in the file, or null if there is no file
     */
    private FileData loadDataFromFile(Date date) {
        FileData ret = null;
        LineNumberReader reader = null;
        // Supplies the year, month and day that replace the date part of each parsed time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        synchronized (fileLock) {
            try {
                String filename = getFileName(mdsInstanceName, date);
                reader = new LineNumberReader(new FileReader(filename));
                ret = new FileData(filename);
                DataSegment currentSegment = null;

                String line;
                while ((line = reader.readLine()) != null) {
                    // Column indexes come from header positions, so TimeInterval is always index
                    // 0, matching the timestamp slot.
                    if (line.startsWith(TIME_HEADER)) {
                        currentSegment = new DataSegment();
                        ret.dataSegments.add(currentSegment);

                        String[] names = line.split(",");
                        for (int i = 0; i < names.length; i++) {
                            currentSegment.columnToIndex.put(names[i], new Integer(i));
                        }
                        continue;
                    }

                    // the first value is always the timestamp
                    if (currentSegment != null) {
                        String[] values = line.split(",");
                        long[] liner = new long[values.length];
                        for (int i = 0; i < values.length; i++) {
                            if (i == 0) {
                                // read the time, but set the date
                                Date time = timeFormatter.parse(values[i]);
                                Calendar useTime = Calendar.getInstance();
                                useTime.setTime(time);
                                useTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                liner[i] = useTime.getTimeInMillis();
                            } else {
                                liner[i] = Long.parseLong(values[i]);
                            }
                        }
                        currentSegment.data.add(liner);
                    }
                }

            } catch (FileNotFoundException e) {
                // ignore
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        //no action   
                    }
                }

            }
        }
        // Null only when the file could not be opened. After an IO or parse error, the rows read
        // so far are still returned.
        return ret;
    }

    /* 
     * Simple data Structure to store the data in order to 
     * work with it later. Each file is composed of three 
     * distinct sections of data:
     *
     * A. The filename
     * B. The map linking each column in the file to its index
     * C. A long[] for each line with the values indicated
     *
     */
    private static class FileData {
        public FileData(String name) {
            this.fileName = name;
            dataSegments = new ArrayList();
        }

        /* equivalent to a block of data of a single set of columns */
        public List dataSegments;

        /* name of file associated with this data */
        public String fileName;
    }

    /* holds data for a set of columns */
    private static class DataSegment {
        /* each row is a long[], indexed according to columnToIndex */
        public List data;
        /* Maps column name to index for this DataSegment*/
        public Map columnToIndex;

        /**  
         * Initialize data structures
         */
        public DataSegment() {
            data = new ArrayList();
            columnToIndex = new HashMap();
        }
    }

    /*
     * Used internally by this class to apply statistics functions to fields 
     * within a file.
     */
    private static class PersistenceStatistic implements StatisticsInterval {

        String varName_;

        FileData[] filesdata_;

        TwoWayMap columnMap_;

        /** An index and segment indicating the current values to be used */
        DataSegment currSegment_;

        int currTimeIndex_;

        /** Only rows with start <= time < end are evaluated */
        long startTime_ = Long.MIN_VALUE;

        long endTime_ = Long.MAX_VALUE;

        public PersistenceStatistic(FileData[] filesdata, String varName, TwoWayMap columnMap) {
            this.varName_ = varName;
            this.filesdata_ = filesdata;
            this.columnMap_ = columnMap;
            currTimeIndex_ = 0;
            currSegment_ = null;
        }

        /*
         * Given a function and parameter as provided by the administrator, 
         * returns the final value of the function over the interval to 
         * which this this PersistenceStatistic applies.
         */
        public Number performOperation(int func, String param) {
            // The factory chooses the operation from the function code and its parameter.
            StatisticsOperation op = StatisticOperationFactory.getOperation(func, param);
            List dataSegList;
            for (int i = 0, limit = filesdata_.length; i < limit; i++) {
                dataSegList = filesdata_[i].dataSegments;
                for (int seg = 0, segLimit = dataSegList.size(); seg < segLimit; seg++) {
                    currSegment_ = (DataSegment)dataSegList.get(seg);
                    int jLimit = currSegment_.data.size();
                    for (currTimeIndex_ = 0; currTimeIndex_ < jLimit; currTimeIndex_++) {
                        // The operation pulls values back through get, which reads from
                        // currSegment_ and currTimeIndex_.
                        long rowTime = ((long[])currSegment_.data.get(currTimeIndex_))[0];
                        if (rowTime >= startTime_ && rowTime < endTime_) {
                            op.includeInterval(this);
                        }
                    }
                }
            }
            return op.getResult();
        }

        /*
         *  @see net.rim.shared.service.monitor.StatisticsInterval#get(int)
         */
        public Number get(int field) {
            // Same key format as the column mappings, variable name followed by field type.
            String observers = varName_ + field;
            Long ret;

            // the column name is based on the var name and the field
            // the list of values depends on the column name

            // fetch the column name from the list
            String colName = (String)columnMap_.get(observers);
            // An unmapped field, or a column missing from this segment, reads as 0 rather than
            // failing.
            if (colName == null) {
                // if we don't have a column name for this combo, then return the constant
                return DEFAULT_VAL;
            } else {
                // find the list of values for this combo, but it may also not be there
                Integer didx = (Integer)currSegment_.columnToIndex.get(colName);
                if (didx == null) {
                    ret = DEFAULT_VAL;
                } else {
                    // return the actual value, this logically arranged into a matrix
                    long[] timeAndValues = (long[])currSegment_.data.get(currTimeIndex_);
                    ret = new Long(timeAndValues[didx.intValue()]);
                }
            }
            return ret;
        }

        /*
         *  @see net.rim.shared.service.monitor.StatisticsInterval#set(int, java.lang.Number)
         */
        public void set(int field, Number value) {
        }

        /*
         *  @see net.rim.shared.service.monitor.StatisticsInterval#add(net.rim.shared.service.monitor.StatisticsInterval)
         */
        public void add(StatisticsInterval interval) {
        }

        /*
         *  @see net.rim.shared.service.monitor.StatisticsInterval#addRemote(net.rim.shared.service.monitor.StatisticsInterval)
         */
        public void addRemote(StatisticsInterval interval) {
        }

        /*
         *  @see net.rim.shared.service.monitor.StatisticsInterval#recordValue(java.lang.Number)
         */
        public void recordValue(Number value) {
        }
    }
}
