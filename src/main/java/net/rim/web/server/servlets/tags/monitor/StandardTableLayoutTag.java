/*
 * Renders an HTML table of monitor statistics, with one row per variable definition and one column
 * per interval definition that sibling tags have added to the enclosing statistics table tag.
 * Values come from the "Monitor" service through one computeStatistics call per interval, which
 * covers every variable at once. The tag must be nested in that table tag, and it does all its
 * work at its end tag. Any cell without a value prints a localized not-found text.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.monitor.MonitorService;

/**
 * This tag is responsible for building stats table. It picks up the interval
 * and variable definitions from the enclosing statistics table tag.
 *
 */
public class StandardTableLayoutTag extends TagSupport {

    /** stats table title */
    private String title = "";

    /**
     * Constructor.
     */
    public StandardTableLayoutTag() {
    }

    /**
      * Implements doStartTag.
      *
      * @return SKIP_BODY
      */
    public int doStartTag() {
         return SKIP_BODY;
    }

    /**
     * Set table title
     * @param title table title
     */
    public void setTitle(final String title) {
        this.title = title;
    }
    
    /**
     * Get table title
     * @return table title
     */
    public String getTitle() {
        return title;
    }
    
    /**
      * Implements doEndTag.
      *
      * @return EVAL_PAGE
      */
    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();
        // Without the enclosing table tag there are no definitions to lay out, so the tag fails
        // with a JspException that carries no message.
        final StatisticsTableTag statisticsTableTag = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
        if (statisticsTableTag == null) {
            throw new JspException();
        }
        // Get Monitor Service.
        MonitorService monitorService = null;
        // A failure to acquire the service is swallowed and monitorService stays null. The
        // interval loop below then never runs, and every cell prints the not-found text.
        try {
            monitorService = (MonitorService)
                IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
        } catch (Exception e) {
        }
        
        // Loop through the intervals gettting stats for each variable.
        List stats = statisticsTableTag.getVariableDefinitions();
        // The variable definitions are split into three parallel arrays that share one index,
        // which is the form computeStatistics takes them in.
        final int nStats = stats.size();
        String[] varNames = new String[nStats];
        int[] fields = new int[nStats];
        String[] operations = new String[nStats];
        for (int i = 0; i < stats.size(); i++) {
            StatisticsVariableTag.VariableInfo var =  (StatisticsVariableTag.VariableInfo) stats.get(i);
            varNames[i] = var.getName();
            fields[i] = var.getField();
            operations[i] = var.getOperation();
        }
        List intervals = statisticsTableTag.getIntervalDefinitions();
        // statsValues is indexed as [variable][interval], so each inner array becomes one row of
        // the output table; every cell starts as null.
        Number[][] statsValues = new Number[stats.size()][intervals.size()];
        for (int i = 0; monitorService != null && i < intervals.size(); i++) {
            IntervalInfo interval = (IntervalInfo) intervals.get(i);
            try {
                // Start and end times are computed at this call, so an interval without a
                // reference date is placed relative to the current time. A ServiceException2
                // leaves that interval's whole column null.
                Number[] results = monitorService.computeStatistics(varNames, fields, operations, 
        				interval.getStartTime(), interval.getEndTime());
                for (int j = 0; j < results.length; j++)
                    statsValues[j][i] = results[j];
            } catch (ServiceException2 e) {
                // Leave null values
            }
        }

        try {
            final Iterator intervalIter = statisticsTableTag.getIntervalDefinitions().iterator ();
            
            // Table header
            out.write("<table cellspacing=\"1\" cellpadding=\"4\" BORDER=\"0\">" +
                    "<tr class=\"titleRow\">");
            // The title cell spans one column per interval plus the statistic-name column; for
            // example, three intervals give colspan 4.
            out.write("<td class=\"tableTitle\" colspan=\"" + 
            		  (statisticsTableTag.getIntervalDefinitions().size () + 1) + 
            		  "\">" + title + "</td></tr>" + 
                      "<tr class=\"headingRow\"><td class=\"columnHeading\">" + 
            			"Statistic name" + "</td>");
            for (int i = 0; i < intervals.size (); i++) {
                IntervalInfo nextInterval = (IntervalInfo) intervals.get(i);
                out.write ("<td class=\"columnHeading\">" + nextInterval.getName() + 
                		"</td>");
            }
            out.write("</tr>");

            // Row classes alternate starting from evenRow, so the first variable row is evenRow
            // and the second is oddRow.
            boolean isEvenRow = true;
        	for (int varIndex = 0; varIndex < stats.size(); varIndex++) {
                StatisticsVariableTag.VariableInfo var = (StatisticsVariableTag.VariableInfo) stats.get(varIndex);
                String rowClass = (isEvenRow ? "evenRow" : "oddRow");
                isEvenRow = !isEvenRow;
                out.write ("<tr class=\"" + rowClass + "\"><td class=\"rowHeading\">" +  
                		var.getDescription() + "</td>");
                for (int intIndex = 0; intIndex < intervals.size (); intIndex++) {
                    out.write("<td class=\"dataValue\">"); 
                    // Values are formatted in the default locale with at most two fraction digits,
                    // so 3.14159 prints as 3.14.
                    final NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(2);
                    Number statVal = statsValues[varIndex][intIndex];
                    if (statVal != null) {
                    	out.write(format.format(statVal));
                    } else {
                        out.write (SharedLogger.getResource("MONITOR_JSPTAGS_MV_NOT_FOUND"));
                    }
                    out.write("</td>");
                }
                out.write("</tr>");
           }

            out.write("</table>");
            // The title is cleared once the table is written, so a reused tag instance does not
            // carry it into a later table unless it is set again.
            title = "";
        } catch (IOException e) {
        }

        return EVAL_PAGE;
    }
}
