/*
 * Renders an HTML table of monitored statistics from the definitions gathered by the enclosing
 * StatisticsTableTag. The interval and variable tags nested earlier in that table must have closed
 * before this tag ends, because doEndTag reads their lists. It queries the monitor service once
 * per interval for all variables together and stores the results in a grid with one row per
 * variable and one column per interval. It then writes a title row, a heading row of interval
 * names, and one alternating-colour row per variable.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.monitor.MonitorService;
import net.rim.shared.SharedLogger;

/**
 * Writes out a table in a consistent format.  The colors are determined
 * by CSS classes.
 */
public class StandardTableLayoutTag extends TagSupport {
	
	/**
	 * Inserted into the title cell exactly as given. It is reset to empty after a completed table
	 * write.
	 */
	private String title = "";
	
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
	
	public void setTitle(String t) {
		title = t;
	}
	public String getTitle() {
		return title;
	}
	
    public int doEndTag() throws JspException { 	
    	JspWriter out = pageContext.getOut();
    	
	    // Collect up all the variable and interval tags from the shared table tag
	    // and build the statistics table.
		StatisticsTableTag ancestorTag = (StatisticsTableTag) findAncestorWithClass(this, StatisticsTableTag.class);
		
		// Not nested inside a StatisticsTableTag; the exception carries no message.
		if (ancestorTag == null) {
	        throw new JspException();
	    }

        // If acquisition fails, dataLogger stays null. The query loop then never runs, and every
        // cell prints the not-found resource text.
        MonitorService dataLogger = null;
        try {
            dataLogger = (MonitorService) IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
        } catch (ServiceException e) {        	
        }
	    	     
	    List variableDefinitionList = ancestorTag.getVariableDefinitions();
	    
	    // Get the variables as an array so that we can execute a query
	    int numVariables = variableDefinitionList.size();
	    // These are parallel arrays: index idx holds the name, field and operation of the same
	    // variable, in list order, which is the order the query expects.
	    String variableNames[] = new String[numVariables];
	    int fields[] = new int[numVariables];
	    String operations[] = new String[numVariables];        
	    for (int idx = 0; idx < variableDefinitionList.size(); idx++) {
	        StatisticsVariableTag.VariableInfo definition = (StatisticsVariableTag.VariableInfo) variableDefinitionList.get(idx); 
	        variableNames[idx] = definition.getName();
	        fields[idx] = definition.getField();
	        operations[idx] = definition.getOperation();
	    }
	    
	    List intervalDefinitionList = ancestorTag.getIntervalDefinitions();
	    
	    // Query all variables for each time interval
	    Number[][] statisticsValues = new Number[variableDefinitionList.size()][intervalDefinitionList.size()];
	    // Each interval fills column idx. For example, with 3 variables and 2 intervals the grid
	    // is 3×2, and each query fills the three cells of one column.
	    for (int idx = 0; dataLogger != null && idx < intervalDefinitionList.size(); idx++) {
	        IntervalInfo interval = (IntervalInfo) intervalDefinitionList.get(idx);
	        try {
	            // Result position rowIdx is written to grid row rowIdx. A ServiceException leaves
	            // that whole column null.
	            Number[] values = dataLogger.query(variableNames, fields, operations, interval.getStartTime(), interval.getEndTime());
	            for (int rowIdx = 0; rowIdx < values.length; rowIdx++) {
	                statisticsValues[rowIdx][idx] = values[rowIdx];
	            }
	        } catch (ServiceException e) {
	        }
	    }
	    
	    // Lay out the new table as formatted html     
	    try {
	        
		    ancestorTag.getIntervalDefinitions().iterator();	    
	        out.write("<table cellspacing=\"1\" cellpadding=\"4\" BORDER=\"0\">" + 
	            "<tr class=\"titleRow\">");
	        // The colspan equals the interval count plus one, so the title spans the name column
	        // as well. For example, 2 intervals give colspan 3.
	        out.write("<td class=\"tableTitle\" colspan=\"" + (ancestorTag.getIntervalDefinitions().size() + 1) + 
	            "\">" + title + "</td></tr>" +
	            "<tr class=\"headingRow\"><td class=\"columnHeading\">" + "Statistic name" + "</td>");
	        for (int idx = 0; idx < intervalDefinitionList.size(); idx++) {
				IntervalInfo interval = (IntervalInfo) intervalDefinitionList.get(idx);
	            out.write("<td class=\"columnHeading\">" + interval.getName() + "</td>");
	        }
	        out.write("</tr>");
	        // The first data row gets evenRow; the flag flips after every row.
	        boolean useEvenColor = true;
			for (int idx = 0; idx < variableDefinitionList.size(); idx++) { 
	            StatisticsVariableTag.VariableInfo variable = (StatisticsVariableTag.VariableInfo) variableDefinitionList.get(idx);
	            String colorClass = (useEvenColor) ? "evenRow" : "oddRow";
	            useEvenColor = useEvenColor == false;
	            out.write("<tr class=\"" + colorClass + "\"><td class=\"rowHeading\">" +
	            	variable.getDescription() + "</td>");
                for (int intervalIdx = 0; intervalIdx < intervalDefinitionList.size(); intervalIdx++) {
                    out.write("<td class=\"dataValue\">");
                    // At most two fraction digits are shown, with grouping from the default
                    // locale. For example, 1234.567 prints as 1,234.57 in an English locale.
                    NumberFormat formatter = NumberFormat.getInstance();
                    formatter.setMaximumFractionDigits(2);
                    Number value = statisticsValues[idx][intervalIdx];
                    if (value != null) {
                        out.write(formatter.format(value));
                    } else {                        
                        // A null cell means there was no service, the query failed, or the query
                        // returned no value for that row.
                        out.write(SharedLogger.getResource("MONITOR_JSPTAGS_MV_NOT_FOUND"));
                    }
                    out.write("</td>");
                }
	            out.write("</tr>");
	        }        	            	            
            out.write("</table>");
            // The title is cleared only on this path; an IOException skips it.
            title = "";
	    } catch (IOException e) {
	    }
				
	    return EVAL_PAGE;
	}
}
