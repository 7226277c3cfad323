/*
 * Builds one protocol monitor chosen by a configuration property and forwards every MonitorSink
 * call to it. The constructor first starts a BootService from the public properties, then reads
 * the component type and creates the matching monitor through its create method, seeding a service
 * id where needed. The log methods fan out to the list in order; start starts only monitors that
 * are not running, and stop stops all of them and then shuts the boot service down.
 */
package net.rim.shared.service.monitor.bisb;

import com.rim.framework.BootService;
import com.rim.framework.service.ServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.shared.service.monitor.MonitorSink;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;

/**
 * Implements an abstraction layer around the various protocol monitors that
 * currently exist.
 */
public class CompositeMonitor implements MonitorSink
{
    /**
     * Values of the component type property read in the constructor.
     */
    public  static final int COMPONENT_TYPE_CORE       = 1;
    public  static final int COMPONENT_TYPE_MESSAGING  = 2;
    public  static final int COMPONENT_TYPE_BBAUTH     = 3;

    /**
     * Monitor ids handed to the monitors' constructors; IMMonitor uses 129 and BBAuthMonitor uses
     * 131.
     */
    public  static final int MONITOR_ID_RESERVED       = 128;
    public  static final int MONITOR_ID_IM             = 129;
    public  static final int MONITOR_ID_BBM            = 130;
    public  static final int MONITOR_ID_BBAUTH         = 131;

    public static final int  BBM_SERVICE_ID_VALUE      = 99;

    /**
     * Static, so each new instance replaces the service held here, and stop on any instance shuts
     * down the most recent one.
     */
    private static BootService bootService;

    private final List monitors;

    /**
     * Changed only by setRunning; start and stop leave it as it is.
     */
    private boolean running = false;

    public CompositeMonitor()
    {
        RimPublicProperties rimProperties = RimPublicProperties.getInstance();
        BootConfig          bootCfg       = new BootConfig( rimProperties );
        bootService                       = new BootService( bootCfg );

        try
        {
            bootService.startup();
        }
        catch( ServiceException e )
        {
            // A failed startup shuts the service down and construction carries on; the exception
            // is not rethrown.
            bootService.shutdown();
        }

        this.monitors = new ArrayList();

        // A missing property gives 0, which matches no case, so the list stays empty and every
        // forwarded call does nothing.
        switch( rimProperties.getIntProperty( "bhs.com.rim.framework.compTypeId", 0 ) )
        {
            case COMPONENT_TYPE_CORE:
                monitors.add( BisbMonitor.create() );
                break;

            case COMPONENT_TYPE_MESSAGING:
                if( Features.hasFeature( "bbm" ) )
                {
                    BBMMonitor bbmMonitor = BBMMonitor.create();
                    // Reports 99 under the name "bbmServiceId".
                    bbmMonitor.logValue( "bbmServiceId", BBM_SERVICE_ID_VALUE );

                    monitors.add( bbmMonitor );
                }
                else
                {
                    IMMonitor imMonitor = IMMonitor.create();
                    // Reports the id of the first registered service's lowercased type under
                    // "imServiceId", which IMMonitor maps to key 0; this needs at least one
                    // registered service.
                    imMonitor.logValue( "imServiceId", ServiceRegistry.getServiceId( ServiceRegistry.getServices()[ 0 ].getType().toLowerCase() ) );

                    monitors.add( imMonitor );
                }
                break;

            case COMPONENT_TYPE_BBAUTH:
                monitors.add( BBAuthMonitor.create() );
                break;
        }
    }

    @Override
    public void logConnectionEvents( ServiceType serviceType, String serverAddress, OperationResult status, int serverPort, String type )
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();
            monitor.logConnectionEvents( serviceType, serverAddress, status, serverPort, type );
        }
    }

    @Override
    public void logValue( String name, double value )
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();
            monitor.logValue( name, value );
        }
    }

    @Override
    public void logMessage( String message )
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();
            monitor.logMessage( message );
        }
    }

    @Override
    public void logEvent( String name, String[] parameters )
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();
            monitor.logEvent( name, parameters );
        }
    }

    @Override
    public void logText( String name, String text )
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();
            monitor.logText( name, text );
        }
    }

    @Override
    public void start()
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();

            // AbstractMonitor.isRunning always returns false, so its subclasses are started on
            // every call.
            if( !monitor.isRunning() )
            {
                monitor.start();
            }
        }
    }

    @Override
    public void stop()
    {
        Iterator iter = monitors.iterator();
        while( iter.hasNext() )
        {
            MonitorSink monitor = (MonitorSink) iter.next();
            monitor.stop();
        }

        // Runs only after every monitor has been stopped.
        if( bootService != null )
        {
            bootService.shutdown();
        }
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void setRunning( boolean running )
    {
        this.running = running;
    }
}
