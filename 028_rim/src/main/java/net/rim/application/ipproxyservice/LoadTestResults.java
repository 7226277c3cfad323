/*
 * Counts events in up to ten named counters and writes them to two report files. Callers register
 * a name to get a slot index, then call inc and dec on that slot. A background thread starts when
 * the class loads. In simulator mode it samples every counter's running total about once a second
 * into a shared text table. generateReport waits a minute, then writes that raw table to
 * loadtest_raw.log. It also writes per-second increments, trimmed to the first run of non-zero
 * rows, to loadtest_diff.log.
 */
package net.rim.application.ipproxyservice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Performance stat collecting class
 */
public class LoadTestResults implements Runnable
{

  /**
   * Highest registered slot, -1 while nothing is registered; every sampling and report loop runs
   * from 0 through this value.
   */
  private static int index = -1;
  private static long[] previousCounters;
  /**
   * Running totals indexed by the value register returned; ten slots, the same capacity as names,
   * until calculateRowDifferences replaces this array.
   */
  private static long[] counters = new long[10];
  /**
   * Counter names in registration order, giving the column headings of both reports.
   */
  private static String[] names = new String[counters.length];

  /**
   * Created and started while the class loads, so sampling starts the first time any member of
   * this class is used.
   */
  private static Thread threadLoadTest = new Thread(new LoadTestResults(), "LoadTestResults");

  /**
   * One row per sample: each registered counter's running total followed by three tabs, the row
   * ended by CRLF.
   */
  private static StringBuffer results = new StringBuffer();

  static
  {
    threadLoadTest.start();
  }

  /**
   * Turns the table of running totals into per-sample increments by subtracting each column's
   * previous row. For example, rows "5 7" and "9 12" become "5 7" (previous values start at zero)
   * and "4 5".
   */
  private static StringBuffer calculateRowDifferences(StringBuffer sb)
  {
    StringBuffer calculatedValuesSb = new StringBuffer();
    StringTokenizer sbTokenizer = new StringTokenizer(sb.toString(), "\r\n");
    // Both arrays are reallocated to exactly index+1 slots; counters is the same static field that
    // inc and dec update, and here it serves as the parse buffer for each row.
    previousCounters = new long[index + 1];
    counters = new long[index + 1];
    long v;
    while (sbTokenizer.hasMoreTokens())
    {
      int counterIndex = 0;
      String line = sbTokenizer.nextToken();
      // Tab is the only delimiter; trim drops stray whitespace, and parseLong fails on anything
      // that is not a whole number.
      StringTokenizer valueTokenizer = new StringTokenizer(line, "\t");
      while (valueTokenizer.hasMoreTokens())
      {
        String valueString = valueTokenizer.nextToken().trim();
        v = Long.parseLong(valueString);
        counters[counterIndex] = v;
        counterIndex++;
      }

      // Emits the difference and then stores the current value, so the next row is measured
      // against this one.
      for (int i = 0; i <= index; i++)
      {
        calculatedValuesSb.append(counters[i] - previousCounters[i]);
        calculatedValuesSb.append("\t\t\t");
        previousCounters[i] = counters[i];
      }
      calculatedValuesSb.append("\r\n");
    }

    return calculatedValuesSb;
  }

  /**
   * Decrement specific counter
   *
   */
  public static void dec(int i)
  {
    counters[i]--;
  }

  /**
   * Keeps only the first block of rows with activity: leading all-zero rows are skipped, and
   * copying stops at the next all-zero row. For example, rows "0 0", "3 1", "2 0", "0 0", "4 4"
   * give "3 1" and "2 0".
   */
  private static StringBuffer filterResults(StringBuffer sb)
  {
    StringBuffer resultsBuffer = new StringBuffer();
    StringTokenizer sbTokenizer = new StringTokenizer(sb.toString(), "\r\n");
    boolean rawResults = true;
    while (sbTokenizer.hasMoreTokens())
    {
      String line = sbTokenizer.nextToken();

      if (rawResults)
      {
        if(! isAllZeros(line))
        {
          resultsBuffer.append(line);
          resultsBuffer.append("\r\n");
          rawResults = false;
        }
      }else
      {
        if(isAllZeros(line))
          break;
        else
        {
          resultsBuffer.append(line);
          resultsBuffer.append("\r\n");
        }
      }

    }

    return resultsBuffer;
  }

  /**
   * Generate report
   *
   */
  public static void generateReport()
  {
    FileOutputStream fosRaw = null;
    FileOutputStream fosDiff = null;

    try
    {
      // Waits one minute so the sampling thread can gather about sixty rows before the report is
      // written.
      Thread.sleep(60000);
      // The interrupt cuts short the sampler's current sleep; run catches InterruptedException and
      // keeps looping until the application stops.
      threadLoadTest.interrupt();

      // Relative names, so both files land in the working directory, and any earlier contents are
      // replaced.
      fosRaw = new FileOutputStream("loadtest_raw.log");
      fosDiff = new FileOutputStream("loadtest_diff.log");
      StringBuffer sbForFile = new StringBuffer();

      sbForFile.append("Load Testing Result\r\n");
      sbForFile.append("<*Begin Comment*>\r\n");
      sbForFile.append("The following table shows  number of packets/datagrams sent through").append("\r\n");
      sbForFile.append("corresponding layers represented in cloumns per a particular second.").append("\r\n");
      sbForFile.append("Every row in the table represent sampled number of packets/datagrams").append("\r\n");
      sbForFile.append("of the corresponding layers in the table within a one second of time").append("\r\n");
      sbForFile.append("<*End*>\r\n");
      sbForFile.append("\r\n");
      sbForFile.append("\r\n");
      sbForFile.append("\r\n");

      // Header names come out in slot order, lining up with the value columns that run wrote.
      for (int i = 0; i <= index; i++)
      {
        sbForFile.append(names[i]).append("\t\t\t");

      }
      sbForFile.append("\r\n");
      sbForFile.append(results.toString());
      sbForFile.append("\r\n");
      sbForFile.append("End.");

      fosRaw.write(sbForFile.toString().getBytes());

      StringBuffer sbforTotalsFile = new StringBuffer();
      sbforTotalsFile.append("Load Testing Result\r\n");
      sbforTotalsFile.append("<*Begin Comment*>\r\n");
      sbforTotalsFile.append("The following table shows  total number of packets/datagrams sent through").append("\r\n");
      sbforTotalsFile.append("corresponding layers represented in cloumns per a particular second.").append("\r\n");
      sbforTotalsFile.append("Every row in the table represent sampled number of packets/datagrams").append("\r\n");
      sbforTotalsFile.append("of the corresponding layers in the table within a one second of time").append("\r\n");
      sbforTotalsFile.append("<*End*>\r\n");
      sbforTotalsFile.append("\r\n");
      sbforTotalsFile.append("\r\n");
      sbforTotalsFile.append("\r\n");

      for (int i = 0; i <= index; i++)
      {
        sbforTotalsFile.append(names[i]).append("\t\t\t");

      }
      sbforTotalsFile.append("\r\n");
      // Builds the difference table from the raw rows and then drops idle leading and trailing
      // periods.
      StringBuffer calculatedValues = calculateRowDifferences(results);
      sbforTotalsFile.append(filterResults(calculatedValues).toString());

      sbforTotalsFile.append("\r\n");
      sbforTotalsFile.append("End.");
      fosDiff.write(sbforTotalsFile.toString().getBytes());

    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }finally{
      if (fosRaw != null)
      {
        try
        {
          fosRaw.close();
        }
        catch (IOException ex)
        {
        }
      }
      if (fosDiff != null)
      {
        try
        {
          fosDiff.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
  }


  /**
   * Increment specific counter
   *
   */
  public static void inc(int i)
  {
    counters[i]++;
  }

  /**
   * Splits on default whitespace, which includes the tabs between columns. A token that is not an
   * int counts as non-zero, and a line with no tokens counts as all zeros.
   */
  private static boolean isAllZeros(String s)
  {
    StringTokenizer st = new StringTokenizer(s);
    int i;
    while (st.hasMoreTokens())
    {
      try
      {
        i = Integer.parseInt(st.nextToken().trim());
        if (i != 0)
        {
          return false;
        }
      }
      catch (Throwable t)
      {
        return false;
      }

    }
    return true;
  }

  /**
   * Registers a named counter.
   * @param ins name of the counter
   * @return index of the registered counter
   */
  public synchronized static int register(String ins)
  {
    // Slots are handed out in order starting at 0; the name array holds ten entries.
    index++;
    names[index] = ins;
    return index;
  }

  public void run()
  {

    // Outside simulator mode the thread ends at once, so results stays empty and both reports
    // contain only headers.
    if (MDSMode.isSIMULATOR())
    {
      IPProxyServiceApplication sa = IPProxyServiceApplication.getApplication();
      // Samples until the application reports a stop; each pass sleeps about a second and then
      // appends one row.
      while (!sa.isStop())
      {
        try
        {
          Thread.currentThread().sleep(1000);
        }
        catch (InterruptedException e)
        {
        }
        for (int i = 0; i <= index; i++)
        {
          results.append(counters[i]);
          results.append("\t\t\t");
        }
        // The line break is added only once at least one counter exists, so no empty rows are
        // recorded before any registration.
        if (index > -1)
        {
          results.append("\r\n");
        }
      }
    }
  }

}
