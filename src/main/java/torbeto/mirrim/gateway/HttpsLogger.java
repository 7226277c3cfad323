/*
 * Static helpers send debug messages, stack traces, attribute sets and HTTP transmissions to
 * HandlerLogger under the "HTTPS" tag, always at debug level. logTransmission splits the
 * transmission text on CR and LF. For each line it appends the event, the device pin and user id
 * looked up through DeviceMappings, and the connection id. It then appends the line, with
 * Authorization values cut off, and logs everything in one call.
 */
package torbeto.mirrim.gateway;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * A logger tagged "HTTPS".
 */
public class HttpsLogger extends HandlerLogger {

    /**
     * Tag passed to every HandlerLogger call in this class.
     */
    private static final String LOG_TAG = "HTTPS";

    /**
     * Logs a message
     * @param msg
     */
    public static void logMessage(String msg){
        try{
            HandlerLogger.log(LogService.LEVEL_DEBUG, LOG_TAG, msg);
        }catch(IndexOutOfBoundsException e){
            throw e;
        }catch(IllegalArgumentException e){
            throw e;
        }
    }


    /**
     * Logs the http transmission
     * @param taskName main task name of the transmission
     * @param transmission HTTP transmission
     * @param deviceId devicePin Id
     * @param connUid the connection Id associated with this transmission
     */
    public static void logTransmission(String taskName, HttpTransmission transmission, String deviceId, int connUid)
    {
        try{
           PaneLogAttribute logAttribute = new PaneLogAttribute();
           String data = transmission.toString();
           // CR and LF are separate delimiters and empty tokens are skipped, so blank lines are
           // never logged.
           StringTokenizer st = new StringTokenizer( data, "\r\n" );
           while ( st.hasMoreTokens() )
           {
               logAttribute.append( HttpLogConstants.Attribute_EVENT,   taskName        );
               // Lookups run inside the loop, so a transmission of n lines makes 2n DeviceMappings
               // queries. With a null or empty deviceId, the pin and user attributes are left out
               // entirely.
               if (deviceId != null && deviceId.length () > 0){
                   DeviceMappings deviceMappings = DeviceMappings.getInstance ();
                   String deviceName = deviceMappings.getPin (deviceId, false);
                   // A pin or user id is appended only when the lookup returns a non-empty value.
                   if (deviceName != null && deviceName.length () > 0){
                       logAttribute.append( HttpLogConstants.Attribute_DEVICEPIN, deviceName );
                   }
                   String userName = deviceMappings.getUserId (deviceId, false);
                   if (userName != null && userName.length () > 0){
                       logAttribute.append( HttpLogConstants.Attribute_USERID, userName );
                   }
               }

               logAttribute.append( HttpLogConstants.Attribute_CONNECTIONID, connUid   );
               String s = st.nextToken( );
               // keep Authorization credentials out of the log
               if (s.toLowerCase().startsWith("authorization:")) {
                   int sp = s.indexOf(' ');
                   // The header name holds no space, so sp is at least 14 when found.
                   // "authorization: Bearer t" keeps "authorization:". With no space, the first 14
                   // characters are kept.
                   s = s.substring(0, sp != -1 ? sp : "authorization:".length());
               }
               logAttribute.append( HttpLogConstants.Attribute_HTTPTRANSMISSION, s    );
               logAttribute.newLine();

           }
           StringBuffer sb = new StringBuffer();
           logAttribute.appendTo(sb);
           // The level is fixed at debug, unlike HttpNewLogger, which takes it from the caller.
           HandlerLogger.log(LogService.LEVEL_DEBUG, LOG_TAG, sb.toString());
        }catch(IndexOutOfBoundsException e){
            throw e;
        }catch(NullPointerException e){
            throw e;
        }
    }

    /**
     * Logs the given attributes
     * @param attributes
     */
    public static void logAttribute(PaneLogAttribute attributes)
    {
        try{
            // Hands the attribute object over unrendered.
            HandlerLogger.log(LogService.LEVEL_DEBUG, LOG_TAG, attributes);
        }catch(IndexOutOfBoundsException e){
            throw e;
        }catch(IllegalArgumentException e){
            throw e;
        }
    }
    /**
     * Logs the stack trace of a throwable
     * @param x
     */
    public static void logThrowable(Throwable x)
    {
        try{
            // Writes the throwable's stack trace under the same tag.
            HandlerLogger.logStackTraceOfThrowable(LOG_TAG,x);
        }catch(IndexOutOfBoundsException e){
            throw e;
        }catch(NullPointerException e){
            throw e;
        }
    }
}
