package net.rim.shared.service.monitor.report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import net.rim.shared.SharedLogger;

/**
 * A report strategy implementation that appends performance metrics to a CSV
 * format file.
 */
public class FileStrategy extends ReportStrategy {
  public FileStrategy(Properties p) {
    super(p);
  }

  /**
   * Writes a snapshot to the file, preceded by a header line when the file is
   * new or headers are pending. The order of the data produced is not
   * guaranteed to remain constant. <br/>
   * @param ss The snapshot to write.
   * @exception MonitorException If this strategy is not available.
   */
  @Override
  public void write(Snapshot ss) throws MonitorException {
    if (isAvailable() == false) {
      SharedLogger.log(4, SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
      throw new MonitorException(SharedLogger.getResource("MONITOR_FILE_STRATEGY_NOT_AVAILABLE"));
    }

    Collection mgc = ss.getMetricGroups();

    // Nothing to write.
    if (mgc.size() == 0) return;

    registerGroups(mgc);

    Date now = new Date(ss.getTime());

    String filename = buildFileName(basePath, now);

    final File tf = new File(filename);

    // Append to an existing writable file, otherwise start a new one.
    final boolean appending = (tf.exists() && tf.canWrite());

    // Format the file entry line. Every entry after the first
    // column is preceded by a comma.
    Iterator i = mgc.iterator();

    StringBuffer dsb = new StringBuffer(); // For data

    dsb.append(dateFormat.format(now));

    StringBuffer hsb = new StringBuffer(); // For headers

    hsb.append("TimeInterval"); // Header of the date column

    while (i.hasNext()) {
      MetricGroup mg = (MetricGroup) i.next();

      int vo[] = mg.getValueIndices();

      for (int k = 0; k < vo.length; ++k) {
        String valueName = mg.keyPrefix + vo[k];

        String header = (String) labels.get(valueName);

        // Values without a label are left out of both lines, so each data column stays under its
        // own header.
        if (header != null) {
          hsb.append(',');

          hsb.append(header);

          dsb.append(',');

          dsb.append(ss.getValue(mg.keyPrefix, vo[k]).longValue());
        }
      }
    }

    LineNumberReader lnr = null;
    PrintWriter writer = null;

    // The lock keeps the header and data lines of concurrent snapshots from interleaving. It also
    // makes the read and clear of headerPending one step.
    synchronized (lock) {
      try {
        // For example, if the file exists but headerPending is true, a header line is written
        // again in the middle of the file, just before the data line.
        boolean appendHeaders = !appending || headerPending;

        String headings = hsb.toString();

        writer = new PrintWriter(new FileWriter(tf, appending));

        if (appendHeaders) {
          writer.println(headings);

          headerPending = false;
        }

        writer.println(dsb.toString());

        writer.flush();
      } catch (IOException ioe) {
        SharedLogger.logStackTraceOfThrowable(ioe);
      } catch (Throwable x) {
        SharedLogger.logStackTraceOfThrowable(x);
      } finally {
        if (lnr != null) {
          try {
            lnr.close();
          } catch (IOException ioe) {// quietly
          }
        }
        if (writer != null) {
          writer.close();
        }
      }
    }
  }
}
