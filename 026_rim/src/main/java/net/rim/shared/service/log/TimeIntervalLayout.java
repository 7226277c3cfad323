/*
 * Turns events whose message is a MetricSnapshot into comma-separated lines. Each line holds an
 * optional prefix, the snapshot time as HH:mm:ss, and one value for each metric that has a label
 * in the metric settings. A matching line of labels is written before a row on the first format
 * call, or whenever the settings request a header. getHeader returns an empty string and clears
 * the pending flag, so once it has been called only a settings request brings the label line back.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import net.rim.shared.service.admin.ConfigTable;
import net.rim.shared.service.monitor.report.MetricGroup;
import net.rim.shared.service.monitor.metrics.MetricSettings;
import net.rim.shared.service.monitor.metrics.MetricSnapshot;

import org.apache.log4j.spi.LoggingEvent;

public class TimeIntervalLayout
  extends LogLayout
{
  protected String contentType;
  protected Log4jServiceImpl service;
  private static final String TIME_INTERVAL_LABEL = "TimeInterval";
  private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  protected MetricSettings settings;
  protected boolean headerPending = true;
  
  TimeIntervalLayout(Log4jServiceImpl service, String newPrefix)
  {
    contentType = "text/plain";
    this.service = service;
    // The service passed in must also implement ServiceProvider, or this cast throws
    // ClassCastException.
    settings = ((ServiceProvider)service).getMetricSettings();
    prefix = newPrefix;
  }
  
  @Override
  public String format(LoggingEvent event)
  {
    ConfigTable readable = settings.getLabels();
    boolean alwaysUseHeader = settings.isHeaderRequested();
    // Every event given to this layout must carry a MetricSnapshot as its message; any other
    // message type fails this cast.
    MetricSnapshot span = (MetricSnapshot)event.getMessage();
    
    StringBuffer output = new StringBuffer();
    Collection groupList = span.getGroups();
    Date time = new Date(span.getTime());
    Iterator it = groupList.iterator();
    StringBuffer row = new StringBuffer();
    StringBuffer header = new StringBuffer();
    if (prefix != null)
    {
      row.append(prefix);
      header.append(prefix);
    }
    row.append(timeFormat.format(time));
    header.append("TimeInterval");
    while (it.hasNext())
    {
      MetricGroup group = (MetricGroup)it.next();
      int[] metrics = group.getMetricIds();
      for (int i = 0; i < metrics.length; i++)
      {
        int metric = metrics[i];
        // The label key is the int sum of the group's baseId and the metric id, autoboxed. For
        // example, baseId 100 and metric 3 look up key 103. A metric without a label is skipped in
        // both header and row, so the columns stay aligned.
        String label = (String)readable.get(group.baseId + metric);
        if (label != null)
        {
          header.append(',');
          header.append(label);
          row.append(',');
          row.append(span.getValue(group.baseId, metric).longValue());
        }
      }
    }
    // The settings' request flag is cleared right after it is honoured, so a single request
    // produces exactly one extra label line.
    if ((headerPending) || (alwaysUseHeader))
    {
      output.append(header.toString());
      output.append(NEWLINE);
      settings.setHeaderRequested(false);
      headerPending = false;
    }
    output.append(row.toString());
    output.append(NEWLINE);
    return output.toString();
  }
  
  @Override
  public boolean ignoresThrowable()
  {
    return false;
  }
  
  public void activateOptions() {}
  
  @Override
  public String getHeader()
  {
    headerPending = false;
    return "";
  }
  
  @Override
  public String getFooter()
  {
    return "";
  }
  
  public String getContentType()
  {
    return contentType;
  }
}
