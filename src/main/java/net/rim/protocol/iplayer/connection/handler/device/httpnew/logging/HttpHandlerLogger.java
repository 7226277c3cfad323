package net.rim.protocol.iplayer.connection.handler.device.httpnew.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * HttpHandlerLogger is an extension of HandlerLogger.  The HttpHandlerLogger is a convenient
 * way to do log without having to sort through the shear number of overloaded parameters.<BR>
 * <UL>
 * <LI><A HREF="#log(java.lang.String)">log(String)</A> - see JavaDoc
 * <LI><A HREF="#log(int, PaneLogAttribtue)">log(int, PaneLogAttribute)</A> - see JavaDoc
 * <LI><A HREF="#log(int, String, HttpTransmission, String, int)">log(int, String, HttpTransmission, String, int)</A> - see JavaDoc
 * <LI><A HREF="#logStackTraceOfThrowable(Throwable)">logStackTraceOfThrowable(Throwable)</A> - see JavaDoc
 * </UL>
*/ 
public class HttpHandlerLogger extends HandlerLogger
{
  /**
   * Passed with every entry so that these lines can be told apart from those of other handlers.
   */
  private static final String thisHandlerName = "HTTPNEW";
  private static final String authHeaderPattern = "authorization:";

  /**
   * The log(String) method is used to simply send a string to many outputs.  As such, most of the information
   * is default.  Use PaneLogAttributes, however, to provide granular logging support.
   * @param message the message to show up in the PaneLog
   */
  public static void log(String message)
  {
    // Always logged at level 4.
    log(LogService.LEVEL_DEBUG, thisHandlerName, message);
  }

  /**
   * This log method splits the HttpTransmission into lines and logs each line together with the event,
   * device PIN and connection ID.  As such, many of the parameters are still passed in as standalone variables.
   * @param logLevel the log level to control the content of the PaneLog
   * @param event the String to show up in the Event field of the PaneLog
   * @param http the HttpTransmission to parse and add into the PaneLog
   * @param deviceID the PIN of the device
   * @param connectionID the ID of the connection
   */
  public static void log(int logLevel, String event, HttpTransmission http, String deviceID, int connectionID)
  {
    
    PaneLogAttribute paneLog = new PaneLogAttribute();
    // Splits on CR and LF characters. Blank lines vanish because runs of delimiters are skipped.
    StringTokenizer st = new StringTokenizer(http.toString(), "\r\n");

    while(st.hasMoreTokens())
    {  
      // Event, PIN and connection ID are repeated on every line so that each line stands alone in
      // the log.
      paneLog.append(HttpHandlerLogConstants.Attribute_EVENT, event);
      paneLog.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceID);
      paneLog.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, connectionID);
      
      // Authorization lines are logged only up to the first space so the credentials stay out of the log
      String read = st.nextToken();
      
      if(read.toLowerCase().startsWith(authHeaderPattern))
      {
        // For "Authorization: Basic xyz" the first space follows the colon, so only
        // "Authorization:" is logged. For "Authorization:Basic xyz" the cut falls after "Basic".
        int index = read.indexOf(' ');
        if (index < 0)
        {
          // With no space at all, the cut is made at the prefix length, so only the header name
          // and colon remain.
          index = authHeaderPattern.length();
        }
        paneLog.append(HttpHandlerLogConstants.Attribute_HTTPTRANSMISSION, read.substring(0,index));
      }
      else
      {
        paneLog.append(HttpHandlerLogConstants.Attribute_HTTPTRANSMISSION, read);
      }
      
      paneLog.newLine();
    }

    // All lines are joined and written as a single log entry.
    StringBuffer log = new StringBuffer();

    paneLog.appendTo(log);
    
    log(logLevel, thisHandlerName, log.toString());   
  }
  
  /**
   * The logStackTraceOfThrowable method simply takes a throwable, extracts the stack from it and
   * writes it out to the PaneLog.
   * @param throwable to extract stack and write to PaneLog
   */
  public static void logStackTraceOfThrowable(Throwable throwable)
  {
    logStackTraceOfThrowable(thisHandlerName, throwable);
  }

  /**
   * The log method takes a log level and a PaneLogAttribute and writes to the PaneLog
   * @param logLevel to control the PaneLog content
   * @param paneLog to write to the PaneLog
   */
  public static void log(int logLevel, PaneLogAttribute paneLog)
  {
    log(logLevel, thisHandlerName, paneLog);
  }

}
