/*
 * Samples packet counters once a second and writes two reports. Code registers a named column with
 * register and bumps its counter with inc and dec. A worker thread, started as soon as the class
 * loads, appends one tab-separated row of the current cumulative counts to a shared buffer each
 * second. generateReport waits a minute, stops the worker and writes the raw rows to
 * loadtest_raw.log and per-second differences to loadtest_diff.log, both in the working directory.
 */
package net.rim.application.ipproxyservice;

import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class LoadTestResults
    implements Runnable
{
    private static int lastColumn = -1;
    private static long[] previousValues;
    /**
     * Counters are cumulative; there are room for ten columns, and columnNames takes its size from
     * this array.
     */
    private static long[] currentValues = new long[10];
    private static String[] columnNames = new String[currentValues.length];
    /**
     * The worker is created and started during class initialization, so merely loading the class
     * starts sampling.
     */
    private static Thread worker = new Thread(new LoadTestResults(), "LoadTestResults");
    private static StringBuffer results = new StringBuffer();
    private static boolean reportStarted = false;
    
    static {
        worker.start();
    }
    
    private static StringBuffer calculateRowDifferences(StringBuffer result) {
        StringBuffer ret = new StringBuffer();
        StringTokenizer sta = new StringTokenizer(result.toString(), "\r\n");
        int index;
        // Both arrays are sized to the registered columns, so the first row is subtracted from
        // zeros.
        previousValues = new long[lastColumn+1];
        currentValues = new long[lastColumn+1];
        
        while (sta.hasMoreTokens()) {
            String item = sta.nextToken();
            index = 0;
            StringTokenizer sta1 = new StringTokenizer(item, "\t");
            while (sta1.hasMoreTokens()) {
                long i = Long.parseLong(sta1.nextToken().trim());
                currentValues[index] = i;
                index ++;
            }
            // For example, the rows "5 9" and "12 20" give "5 9" and then "7 11"; each row is
            // stored as the baseline for the next one.
            for (int i = 0; i <= lastColumn; i ++) {
                ret.append(currentValues[i] - previousValues[i]);
                ret.append("\t\t\t");
                previousValues[i] = currentValues[i];
            }
            ret.append("\r\n");
        }
        return ret;
    }
    
    public static void dec(int index) {
        currentValues[index] --;
    }
    
    private static StringBuffer filterResults(StringBuffer result) {
        StringBuffer ret = new StringBuffer();
        StringTokenizer sta = new StringTokenizer(result.toString(), "\r\n");
        // Leading all-zero rows are dropped, and the first all-zero row after any data ends the
        // output. For example, the rows 0 0, 3 1, 0 0, 2 2 keep only "3 1".
        boolean begin = true;
        while (sta.hasMoreTokens()) {
            String item = sta.nextToken();
            if (begin) {
                if (!isAllZeros(item)) {
                    begin = false;
                    ret.append(item).append("\r\n");
                }
            }
            else if (isAllZeros(item)) {
                break;
            }
            else {
                ret.append(item).append("\r\n");
            }
        }
        return ret;
    }
    
    public static void generateReport() {
        try {
            // The sleep blocks the calling thread for sixty seconds; interrupting the worker then
            // ends sampling after at most one more row.
            Thread.currentThread().sleep(60 * 1000);
            worker.interrupt();
            FileOutputStream fos = new FileOutputStream("loadtest_raw.log");
            FileOutputStream fos1 = new FileOutputStream("loadtest_diff.log");
            StringBuffer report = new StringBuffer();
            report.append("Load Testing Result\r\n");
            report.append("<*Begin Comment*>\r\n");
            report.append("The following table shows  number of packets/datagrams sent through").append("\r\n");
            report.append("corresponding layers represented in cloumns per a particular second.").append("\r\n");
            report.append("Every row in the table represent sampled number of packets/datagrams").append("\r\n");
            report.append("of the corresponding layers in the table within a one second of time").append("\r\n");
            report.append("<*End*>\r\n");
            report.append("\r\n");
            report.append("\r\n");
            report.append("\r\n");
            for (int i = 0; i <= lastColumn; i ++) {
                report.append(columnNames[i]).append("\t\t\t");
            }
            report.append("\r\n");
            report.append(results.toString());
            report.append("\r\n");
            report.append("End.");
            fos.write(report.toString().getBytes());
            fos.close();
            
            report = new StringBuffer();
            report.append("Load Testing Result\r\n");
            report.append("<*Begin Comment*>\r\n");
            report.append("The following table shows  total number of packets/datagrams sent through").append("\r\n");
            report.append("corresponding layers represented in cloumns per a particular second.").append("\r\n");
            report.append("Every row in the table represent sampled number of packets/datagrams").append("\r\n");
            report.append("of the corresponding layers in the table within a one second of time").append("\r\n");
            report.append("<*End*>\r\n");
            report.append("\r\n");
            report.append("\r\n");
            report.append("\r\n");
            for (int i = 0; i <= lastColumn; i ++) {
                report.append(columnNames[i]).append("\t\t\t");
            }
            report.append("\r\n");
            // The diff file shows differences between consecutive rows, trimmed by filterResults
            // to the first stretch of activity.
            report.append(filterResults(calculateRowDifferences(results)).toString());
            report.append("\r\n");
            report.append("End.");
            fos1.write(report.toString().getBytes());
            fos1.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public static void inc(int index) {
        currentValues[index] ++;
    }
    
    private static boolean isAllZeros(String line) {
        StringTokenizer sta = new StringTokenizer(line);
        while (sta.hasMoreTokens()) {
            try {
                // Any token that is not an integer makes the row count as not all zeros; a line
                // with no tokens counts as all zeros.
                int value = Integer.parseInt(sta.nextToken().trim());
                if (value != 0) {
                    return false;
                }
            }
            catch (Throwable t) {
                return false;
            }
        }
        return true;
    }
    
    public static synchronized int register(String name) {
        // Column numbers are handed out from 0 upwards in call order; an eleventh registration
        // runs past the ten-slot arrays.
        lastColumn ++;
        columnNames[lastColumn] = name;
        return lastColumn;
    }
    
    public void run() {
        // The mode is checked once when the thread starts; if it is not SIMULATOR, no rows are
        // ever recorded.
        if (!"SIMULATOR".equals(System.getProperty("MDSMode"))) {
            return;
        }
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // Keep the interrupt so the loop stops.
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i <= lastColumn; i ++) {
                results.append(currentValues[i]);
                results.append("\t\t\t");
            }
            if (lastColumn > -1) {
                results.append("\r\n");
            }
        }
    }
}
