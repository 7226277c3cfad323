package net.rim.protocol.http.content.transcoder.vnd.wap.wml.wmllog;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Static facade that tags every WML transcoder log entry with the "vnd.wap.wml" name through the
 * inherited TranscoderLogger overloads.
 */
public class WmlLogger extends TranscoderLogger
{
   /////////////////////////////////////////////////////////////////////////////
   //  Constants
   // ////////////////////////////////////////////////////////////////////////

   private static final String transcoderName = "vnd.wap.wml";

   /**
    * Protected because every method is static; only subclasses and this package can create
    * instances.
    */
   protected WmlLogger()
   {
      super();
   }

   // ////////////////////////////////////////////////////////////////////////
   //  Logging functions
   // ////////////////////////////////////////////////////////////////////////

   /**
    * Logs the specified message using the transcoder name as specified above.
    */
   public static void log(final String message)
   {
      log(transcoderName, message);
   }
   
   /**
    * Logs the specified attribute using the transcoder name as specified
    * above.
    * 
    * @param paneLogAttribute
    *           The attribute to log.
    */
   public static void logAttribute(final PaneLogAttribute paneLogAttribute)
   {
      log(transcoderName, paneLogAttribute);
   }

   /**
    * Logs the stack trace of the specified throwable using the transcoder
    * name as specified above.
    * 
    * @param throwable
    *           The throwable whose stack is to be logged.
    */
   public static void logStackTraceOfThrowable(final Throwable throwable)
   {
      // Resolves to the inherited two-argument overload, so this does not recurse.
      logStackTraceOfThrowable(transcoderName, throwable);
   }

}
