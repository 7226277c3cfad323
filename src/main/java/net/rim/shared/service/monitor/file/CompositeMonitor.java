/*
 * Fans each monitoring call out to a list of sub-sinks that the constructor builds once, from the
 * improxy.monitoringClient.names property and a located central client. Every log method, start
 * and stop walks that list in the order it was built and passes on the same arguments. The
 * composite's own running flag is kept apart from the states of the sub-sinks.
 */
package net.rim.shared.service.monitor.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.monitor.MonitorClientLocator;
import net.rim.shared.service.monitor.MonitorSink;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;

/**
 * This creates a group of sub-MonitorSink based on the configuration.
 */
public class CompositeMonitor implements net.rim.shared.service.monitor.MonitorSink {

    /**
     * Holds MonitorSink objects in the order added: bisb composites first, then the central
     * client. The list is raw, so each element is cast on use, and it is only filled in the
     * constructor.
     */
    private final List monitors;
    private boolean running = false;

    /**
     * Creates the sub-monitors named by the improxy.monitoringClient.names property; "bhs" and "bisb"
     * each add a net.rim.shared.service.monitor.bisb.CompositeMonitor. The central monitor's client
     * (net.rim.monitor.MonitorClient) is added where it can be loaded.
     */
    public CompositeMonitor() {
        String monitorNames = RimPublicProperties.getInstance().getProperty( "improxy.monitoringClient.names", "file" );
        // Splitting an empty property gives one empty entry, which matches no name.
        String monitorTypes[] = monitorNames.split( "," );
        monitors = new ArrayList();
        for ( int i = 0; i < monitorTypes.length; i++ ) {
            String type = monitorTypes[i].trim();
            // Matching is exact and case-sensitive after trimming. Each occurrence adds a new
            // instance, so "bhs,bisb" adds two. Any other name, including the default "file", adds
            // nothing.
            if ( "bhs".equals( type ) || "bisb".equals( type ) ) {
                monitors.add( new net.rim.shared.service.monitor.bisb.CompositeMonitor() );
            }
        }
        // the central monitor's client posts to CentralizedMonitor.URL; left out where it is absent
        Object central = MonitorClientLocator.getInstance().getMonitorClient();
        // instanceof is false for null and for objects that aren't MonitorSink, so in either case
        // the list stays as it is.
        if ( central instanceof MonitorSink ) {
            monitors.add( central );
        }
    }

    /*
     * log an event
     */
    @Override
    public void logConnectionEvents( ServiceType p_serviceType, String p_uId, OperationResult p_event, int value1, String value2 ) {
        // Forwards to each sub-sink in list order. An exception from one sink stops the rest from
        // receiving the event. With an empty list the call does nothing.
        Iterator it = monitors.iterator();
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            monitor.logConnectionEvents( p_serviceType, p_uId, p_event, value1, value2 );
        }
    }

    @Override
    public void logValue( String p_name, double p_value ) {
        Iterator it = monitors.iterator();
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            monitor.logValue( p_name, p_value );
        }
    }

    @Override
    public void logMessage( String message ) {
        Iterator it = monitors.iterator();
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            monitor.logMessage( message );
        }
    }

    @Override
    public void logEvent( String name, String[] parameters ) {
        Iterator it = monitors.iterator();
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            monitor.logEvent( name, parameters );
        }
    }

    @Override
    public void logText( String type, String p_text ) {
        Iterator it = monitors.iterator();
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            monitor.logText( type, p_text );
        }
    }

    @Override
    public void start() {
        Iterator it = monitors.iterator();
        // start only the sub-monitors that are not running yet
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            // Checking isRunning first means repeated calls don't start an already running
            // sub-sink again.
            if ( !monitor.isRunning() ) {
                monitor.start();
            }
        }
    }

    @Override
    public void stop() {
        Iterator it = monitors.iterator();
        while ( it.hasNext() ) {
            MonitorSink monitor = (MonitorSink)it.next();
            // Unlike start, stop goes to every sub-sink whatever its running state.
            monitor.stop();
        }
    }

    @Override
    public boolean isRunning() {
        // Returns the flag last stored by setRunning, false until then; start and stop here never
        // change it.
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }
}
