/*
 * Gates PKCS10 debug logging on a static flag, read once at class load from the
 * application.handler.pkcs10.logging property and changeable later through setLogging; messages go
 * to HandlerLog's tagged log under the PKCS10 tag.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

public class Pkcs10Log extends HandlerLog
{
    private static boolean logging;
    private static final String TAG = "PKCS10";

    private static final String LOGGING_PROPERTY = "application.handler.pkcs10.logging";

    static
    {
        boolean v = false;

        // Any failure while reading the property, including a missing properties instance, leaves
        // logging off.
        try
        {
            v = RimPublicProperties.getInstance().getBooleanProperty( LOGGING_PROPERTY, false );
        }
        catch( Throwable tmp )
        {
        }
        logging = v;
}

    public static void log( String aLogString )
    {
        log( LogService.LEVEL_DEBUG, aLogString );
    }

    public static void log( int s, String aLogString )
    {
        if( logging )
        {
            log( s, TAG, aLogString );
        }
    }

    /**
     * Stack traces are written whatever the logging flag says.
     */
    public static void logStackTraceOfThrowable( Throwable t )
    {
        logStackTraceOfThrowable( TAG, t );
    }

    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging( boolean logging )
    {
        Pkcs10Log.logging = logging;
    }
}
