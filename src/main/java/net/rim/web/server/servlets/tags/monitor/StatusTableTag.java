/*
 * Renders a table that compares several status maps, with one column per map and one row per key
 * found in any of them. doEndTag gathers every key into a sorted set and writes a heading row of
 * each map's "MDSName" value. Then, for each other key, it writes a row holding a label and each
 * map's escaped value. The row label comes from StatisticsRegistry or from the shared resources.
 * statusMaps must be set before the end tag, and it is cleared afterwards along with the title.
 */
package net.rim.web.server.servlets.tags.monitor;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.rim.ippp.monitor.StatisticsRegistry;
import net.rim.shared.SharedLogger;

public class StatusTableTag extends BodyTagSupport {

   /**
    * List of Map objects, one per column. It is read only in doEndTag and set to null there.
    */
   private List statusMaps;
   private String title = "";
   
    public int doStartTag() throws JspException {
        return javax.servlet.jsp.tagext.Tag.SKIP_BODY;
    }

    public int doEndTag() throws JspException {
    
      JspWriter out = pageContext.getOut();

      // A TreeSet sorts the keys and drops duplicates, so a key present in several maps gives a
      // single row. The String[] conversion below requires every key to be a String.
      Set keyset = new TreeSet();

      for(Iterator iter = statusMaps.iterator(); iter.hasNext();) {
         Map map = (Map)(iter.next());
         keyset.addAll(map.keySet());
      }

      String[] statkeys = (String[]) keyset.toArray(new String[keyset.size()]);
      
      StatisticsRegistry sregistry = StatisticsRegistry.getInstance(); 
      
    
      try {
         out.write("<table cellspacing=\"1\" cellpadding=\"4\" BORDER=\"0\"><tr class=\"titleRow\">");
         // One label column plus one per map. For example, two maps give a colspan of 3.
         out.write("<td class=\"tableTitle\" colspan=\"" + (statusMaps.size() + 1) + "\">"); 
         out.write(title + "</td></tr><tr class=\"headingRow\">");
      
         //For each MDS
         
         out.write("<td>" + SharedLogger.getResource("MONITOR_JSPPAGE_MDS_NAME") + "</td>");
    
         for(int i=0; i < statusMaps.size(); i++) {
            Map currentmap = (Map)(statusMaps.get(i));
      		// escapeHtml uses String.valueOf, so a map without "MDSName" shows the text "null".
      		out.write("<td class=\"columnHeading\">" + escapeHtml(currentmap.get("MDSName")) + "</td>");
         }

			out.write("</tr>");
      
         boolean altcolor = true;
         
         for(int i=0; i < statkeys.length; i++) {
            String key = statkeys[i];
            // The name key already forms the column headings. Skipping it happens before the
            // stripe flag flips, so the striping stays unbroken.
            if("MDSName".equals(key)) continue;
            
            String rowclass = (altcolor ? "evenRow" : "oddRow");
            altcolor = !(altcolor);
            
            // The label lookup order is: the registry's label passed through the shared resources,
            // then the key itself as a resource name, then the escaped raw key.
            String name = sregistry.getLabel(key);
            String value = "";

            if(name != null)
               name = SharedLogger.getResource(name);
            else {
               name = SharedLogger.getResource(key);
               if(name == null)
                  name = escapeHtml(key);
            }
            
            
            out.write("<tr class=\"" + rowclass +"\">");
            out.write("<td class=\"rowHeading\">" + name + "</td>");
            
            for(int j=0; j < statusMaps.size(); j++) {
               Map currentmap = (Map)(statusMaps.get(j));
               out.write("<td class=\"dataValue\">"); 
               
               // A map that lacks this key shows the not-found text in its column.
               Object objvalue = currentmap.get(key);

               if(objvalue != null) {
                  value = objvalue.toString();
                  
                  if(isValidLink(value)) {
                     String encoded = escapeHtml(value);
                     out.write("<a class=\"dataLink\" href=\"" + encoded + "\">" + encoded + "</a>");
                  } else {
                     out.write(escapeHtml(value));
                  }
               } else {
                  out.write(SharedLogger.getResource("MONITOR_JSPTAGS_MV_NOT_FOUND"));
               }
               
         	   out.write("</td>");
            }
            out.write("</tr>");
         }

         out.write("</table>");
      } catch(IOException ioex) {
      }

      statusMaps = null;    
      title = "";
        
      return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
    }

    public void setStatusMaps(List status) {
      this.statusMaps = status;
    }

    public List getStatusMaps() {
      return statusMaps;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
      return title;
    }

    private static final boolean isValidLink(String url) {
       return (url != null && (url.startsWith("http://") || url.startsWith("https://")));
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. All other characters pass through unchanged.
     */
    private static String escapeHtml(Object obj) {
       String s = String.valueOf(obj);
       StringBuffer sb = new StringBuffer(s.length());
       for(int i=0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch(c) {
             case '&': sb.append("&amp;"); break;
             case '<': sb.append("&lt;"); break;
             case '>': sb.append("&gt;"); break;
             case '"': sb.append("&quot;"); break;
             case '\'': sb.append("&#39;"); break;
             default: sb.append(c);
          }
       }
       return sb.toString();
    }

}
