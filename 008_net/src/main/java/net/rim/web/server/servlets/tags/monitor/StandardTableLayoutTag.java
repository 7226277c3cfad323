/*
 * Draws a statistics table when the tag ends, using the variable and interval definitions
 * collected by the enclosing StatisticsTableTag. It acquires the "Monitor" service from the
 * service broker and asks it once per interval for every variable's value between that interval's
 * start and end times. The answers are stored in a variable-by-interval grid. It then writes a
 * title row spanning all columns, a heading row of interval names, and one row per variable with
 * values shown to at most two fraction digits. The body is skipped, so all work happens in
 * doEndTag.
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
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.monitor.StatisticsMonitor;
import net.rim.shared.SharedLogger;

public class StandardTableLayoutTag extends TagSupport {

    /**
     * Text for the table's top row. It is reset to the empty string after each render.
     */
    private String title = "";

    public StandardTableLayoutTag() {
    }

    public int doStartTag() throws JspException {
        return javax.servlet.jsp.tagext.Tag.SKIP_BODY;
    }

    public void setTitle(String title) {
        this.title = title;
     }
     
     public String getTitle() {
        return title;
    }

    public int doEndTag() throws JspException {

        JspWriter out = pageContext.getOut();
        // The tag must be nested inside a StatisticsTableTag. Otherwise a JspException with no
        // message is thrown before anything is written.
        StatisticsTableTag parentTag = (StatisticsTableTag) (findAncestorWithClass(this, net.rim.web.server.servlets.tags.monitor.StatisticsTableTag.class));
        if(parentTag == null) 
            throw new JspException();

        StatisticsMonitor monitor = null;
        
         
        try {
            // If the service cannot be acquired, monitor stays null, the data loop below never
            // runs, and every cell shows the not-found text.
            monitor = (StatisticsMonitor) IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
        } catch(PushServiceException pex) {
        }
        
        
        //Get data

        // Retrieve information about getting the correct statsitics data
        List statvartags = parentTag.getVariableDefinitions();
        // Three parallel arrays, indexed by variable position, give each statistic's name, field
        // and operation in the form the monitor query takes them.
        String statvarname[] = new String[statvartags.size()];
        int statvartype[] = new int[statvartags.size()];
        String statvarphase[] = new String[statvartags.size()];

        for (int i=0; i < statvartags.size(); i++) {
         StatisticsVariableTag.VariableInfo svinfo = (StatisticsVariableTag.VariableInfo)statvartags.get(i);
         
         statvarname[i] = svinfo.getName();
         statvartype[i] = svinfo.getField();
         statvarphase[i] = svinfo.getOperation(); 
      }
      
      //Time interval information
      List intervaltags = parentTag.getIntervalDefinitions();
      
      // Grid indexed [variable][interval]. A cell stays null wherever no value arrives for it.
      Number[][] values = new Number[statvartags.size()][intervaltags.size()];
   
      //Retrieve data for each interval, store in values
      for (int i=0; monitor != null && i < intervaltags.size(); i++) {
         IntervalInfo interval = (IntervalInfo) intervaltags.get(i);
         
         // A PushServiceException for one interval leaves that whole column null and moves on to
         // the next interval.
         try {
            Number[] statisticvalues = monitor.getStatisticValues(statvarname,
                                          statvartype, statvarphase, interval.getStartTime(), 
                                          interval.getEndTime());
          
            for(int j=0; j < statisticvalues.length; j++) {
               // Result j belongs to variable j, so it goes into row j of column i.
               values[j][i] = statisticvalues[j];    
            }
   
         } catch(PushServiceException pex) {
         }
       
      }


		try {
		
		   Iterator intervalt = parentTag.getIntervalDefinitions().iterator();

         // One name column plus one per interval. For example, three intervals give a colspan of
         // "4".
         String colspan = parentTag.getIntervalDefinitions().size() + 1 + "";
         
         out.write("<table cellspacing=\"1\" cellpadding=\"4\" BORDER=\"0\"><tr class=\"titleRow\">");
         out.write("<td class=\"tableTitle\" colspan=\"" + colspan + "\">"); 
         out.write(title + "</td></tr><tr class=\"headingRow\"><td class=\"columnHeading\">");
         out.write("Statistic name" + "</td>");

			while(intervalt.hasNext()) {
            IntervalInfo cinfo = (IntervalInfo)intervalt.next();	
				out.write("<td class=\"columnHeading\">" + cinfo.getName() + "</td>");
			}

			out.write("</tr>");

         // Starts true so that the first data row is styled "evenRow".
         boolean altcolor = true;
      
         for(int i=0; i < statvartags.size(); i++) {
            String rowclass = (altcolor ? "evenRow" : "oddRow");
            altcolor = !(altcolor);
            
            StatisticsVariableTag.VariableInfo vinfo = (StatisticsVariableTag.VariableInfo)(statvartags.get(i));

            out.write("<tr class=\"" + rowclass +"\">");
            out.write("<td class=\"rowHeading\">" + vinfo.getDescription() + "</td>");
            
            for(int j=0; j < intervaltags.size(); j++) {
               out.write("<td class=\"dataValue\">");
               
               // The formatter uses the default locale with at most two fraction digits. For
               // example, 3.14159 prints as 3.14.
               NumberFormat nf = NumberFormat.getInstance();
               nf.setMaximumFractionDigits(2);
               Number num = values[i][j];
               
               if(num != null) {
                  out.write(nf.format(num));
               } else {
                  // A cell with no value shows the localized not-found text instead of a number.
                  out.write(SharedLogger.getResource("MONITOR_JSPTAGS_MV_NOT_FOUND"));
               }
               
               
         	   out.write("</td>");
            }

            out.write("</tr>");
         }


         out.write("</table>");
         // Clearing the title keeps a reused tag instance from carrying it into the next table.
         title = "";
		} catch(IOException ex) {
        }
   
       return javax.servlet.jsp.tagext.Tag.EVAL_PAGE; 
    }
}
