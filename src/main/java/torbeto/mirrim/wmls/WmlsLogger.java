/*
 * Forwards strings, pane attributes and throwables to the transcoder logger, always under the
 * fixed tag "wmls", through static methods.
 */
package torbeto.mirrim.wmls;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class WmlsLogger
extends TranscoderLogger
{
    private static final String TAG = "wmls";
	
    /**
     * Being protected, this constructor can only be reached from subclasses or this package.
     */
    protected WmlsLogger() {
    
    }
    
    public static void logWmlString( String string )
    {
        TranscoderLogger.log( TAG, string );
    }
    
    public static void logWmlAttribute( PaneLogAttribute attribute )
    {
        TranscoderLogger.log( TAG, attribute );
    }
    
    public static void logWmlThrowable( Throwable throwable )
    {
        // Throwables go through the stack-trace logging call, not plain log.
        TranscoderLogger.logStackTraceOfThrowable( TAG, throwable );
    }
}
