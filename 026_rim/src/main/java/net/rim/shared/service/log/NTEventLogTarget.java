package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.MDSType;

/**
 * A log target for writing to the Windows Event Log.  This uses a JNI wrapper to perform its actions
 * <p>
 * If the DLL cannot be found %currentDirectory%/../../bin will be searched for it's location
 * <p>
 * The event source depends on the service type:
 * <ul>
 * <li>MDSCS or MDS Connection Service logs against the "BlackBerry MDS Connection Service"
 * <li>BBIM or Collaboration Service logs against the "BlackBerry Collaboration Service"
 * <li>BBSIP or SIP Connector Service logs against the "BlackBerry SIP Connector Service"
 * </ul>
 *
 */
public class NTEventLogTarget
extends AbstractLogSink

{
    private static final String MDS_SOURCE_NAME = "BlackBerry MDS Connection Service";
    private static final String BBIM_SOURCE_NAME = "BlackBerry Collaboration Service";
    private static final String SIP_SOURCE_NAME = "BlackBerry SIP Connector Service";
    int handle;
    /**
     * Stays false when neither load attempt succeeds; start then does nothing and every write is
     * dropped.
     */
    static boolean nativeLoaded = false;

    static 
    {
        try 
        {
            System.loadLibrary( "NTEventLogger" );
            nativeLoaded = true;
        }
        catch( UnsatisfiedLinkError e )
        {
            /* 
             * Fall back to the bin directory two levels above the working directory
             */
            String rootDir = System.getProperty( "user.dir" );
            rootDir = rootDir + "/../../bin";
            try
            {
                // Second attempt loads the DLL by absolute path from user.dir/../../bin; any
                // UnsatisfiedLinkError here leaves nativeLoaded false.
                System.load( rootDir + "/NTEventLogger.dll" );
                nativeLoaded = true;
            }
            catch( UnsatisfiedLinkError err )
            {
                nativeLoaded = false;
            }
        }
    }

    /**
     * Constructs an <code>NTEventLogTarget</code>
     */
    public NTEventLogTarget( int level )
    {
        super( level );
        // Stays zero until start registers an event source, and stays zero for a service type that
        // start does not list.
        handle = 0;
        if( formatter == null )
        {
            formatter = new MdsLogFormatter(  );
        }
        running = false;
    }

    @Override
    public void start(  )
    {
        // Registers only once between shutdowns. If registration throws, running stays false and
        // later writes are silently dropped.
        if( nativeLoaded && !running )
        {
            try
            {
                switch( MDSType.getType() )
                {
                    case MDSCS : 
                        handle = registerEventSource( MDS_SOURCE_NAME );
                        break;
                    case BBIM : 
                        handle = registerEventSource( BBIM_SOURCE_NAME );
                        break;
                    case BBSIP : 
                        handle = registerEventSource( SIP_SOURCE_NAME );
                        break;
                    default :
                       break;
                }
                // running becomes true even when the service type matched no case, so writes then
                // go to handle 0.
                running = true;
            }
            catch( Throwable t )
            {
                // don't use logging...
            }
        }
    }

    @Override
    public synchronized void shutdown(  )
    {
        if( running )
        {
            try
            {
                // Deregistration errors are swallowed so that running is always cleared and start
                // can register again.
                deregisterEventSource( handle );
            }
            catch ( Throwable t )
            {
                // don't use logging
            }
            running = false;
        }
    }

    @Override
    synchronized void writeEvent( LogMessage2 event )
    {
        if( running )
        {
            // An event is reported only when its numeric level is at or below this target's level.
            if( level >= event.getLevel (  ) )
            {
                if( formatter == null )
                {
                    formatter = new MdsLogFormatter(  );
                }
                try
                {
                    reportEvent( 
                        handle, 
                        formatter.format ( event ).toString (  ), 
                        event.getLevel (  ),
                        event.getId() );
                }
                catch( Throwable t )
                {
                    // Any native failure switches the target off until start is called again.
                    running = false;
                }
            }
        }
    }

    /**
     * Wraps RegisterEventSource from the Win32 API
     * 
     * @param eventSourceName
     * @return handle to the registered event source
     */
    private native int registerEventSource( String eventSourceName );
    /**
     * Reports an event with the Win32 API.
     *
     * @param handle the handle to the event source we're reporting
     * @param description the description string for the log event
     * @param level the level of the event
     * @param eventId the id of the event
     */
    private native void reportEvent( int handle, String description, int level, int eventId );
    /**
     * Wraps DeregisterEventSource from the Win32 API
     * @param handle
     */
    private native void deregisterEventSource( int handle );

    /**
     * Manual check: registers as the MDSCS source, writes events at levels 1, 2 and 3 to a level-4
     * target, then deregisters.
     */
    public static void main( String[] args )
    {
        MDSType.setType( MDSType.MDSCS );
        NTEventLogTarget targ = new NTEventLogTarget( 4 );
        targ.start(  );
        String desc = "MDS NTEventLogger test - English \u4e2d\u6587 \u3042\u3044\u3046\u3048\u304a";
        targ.writeEvent( new LogMessage2( 1, desc + "#09" ) );
        targ.writeEvent( new LogMessage2( 2, desc + "#59" ) );
        targ.writeEvent( new LogMessage2( 3, desc + "#99" ) );
        targ.shutdown(  );
    }
}
