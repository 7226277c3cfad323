/*
 * Routes named metric values to numeric report keys for a monitor registered through
 * MonitorTemplate. The constructor builds a reporter that wraps this instance and then calls the
 * subclass's registerVariables, which fills the name-to-emitter map through addByteVariable or
 * addVariable. logValue looks a name up in that map and hands the value and the reporter to the
 * emitter, which calls back through MonitorReporter into reportDouble and then the inherited
 * report. The other MonitorSink methods do nothing, and isRunning always answers false.
 */
package net.rim.shared.service.monitor.bisb;

import com.rim.framework.monitor.support.MonitorTemplate;

import java.util.HashMap;
import java.util.Map;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.monitor.MonitorSink;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.shared.service.monitor.bisb.metric.MetricEmitter;
import net.rim.shared.service.monitor.bisb.metric.SingleMetric;
import net.rim.shared.service.monitor.bisb.metric.StatsSink;

public abstract class AbstractMonitor extends MonitorTemplate implements MonitorSink
{
    /**
     * Passed to every emitter in logValue; it calls back into reportDouble on this monitor with a
     * null name.
     */
    private final StatsSink reporter;

    /**
     * Maps a variable name to its MetricEmitter; lookups are exact, case-sensitive string matches.
     */
    private final Map       variables;

    private final String    monitorName;

    @Override
    public void logConnectionEvents( ServiceType serviceType, String serverAddress, OperationResult status, int serverPort, String type )
    {
        // This implementation intentionally left blank.
    }

    @Override
    public void logValue( String name, double value )
    {
        MetricEmitter metric = (MetricEmitter) variables.get( name );

        // Unknown names are dropped, with a message only when LEVEL_ALL logging is on.
        if( metric == null )
        {
            if( SharedLogger.isEnabled( LogService.LEVEL_ALL ) )
            {
                SharedLogger.log( LogService.LEVEL_ALL, monitorName + " - Variable name: " + name + " does not exist." );
            }

            return;
        }

        metric.emit( value, reporter );
    }

    @Override
    public void logMessage( String message )
    {
        // This implementation intentionally left blank.
    }

    @Override
    public void logEvent( String name, String[] parameters )
    {
        // This implementation intentionally left blank.
    }

    @Override
    public void logText( String name, String text )
    {
        // This implementation intentionally left blank.
    }

    @Override
    public void start()
    {
        // This implementation intentionally left blank.
    }

    @Override
    public void stop()
    {
        // This implementation intentionally left blank.
    }

    @Override
    public boolean isRunning()
    {
        // Because this is always false, CompositeMonitor.start calls start on these monitors every
        // time it runs.
        return false;
    }

    @Override
    public void setRunning( boolean running )
    {
        // This implementation intentionally left blank.
    }

    /**
     * Keeps a rejected value from reaching the caller; the log message is built only when
     * LEVEL_ALL is enabled.
     */
    protected void reportDouble( byte key, double value, String name )
    {
        try
        {
            report( key, value );
        }
        catch( IllegalArgumentException e )
        {
            if( SharedLogger.isEnabled( LogService.LEVEL_ALL ) )
            {
                // With no name, the key's decimal text is used instead, so key 11 logs as "11".
                if( name == null )
                {
                    name = Byte.toString( key );
                }
                SharedLogger.log( LogService.LEVEL_ALL, "Illegal argument for report() - name: " + name + " value: " + value );
            }
        }
    }

    /**
     * Same handling as reportDouble for long values; BBAuthMonitor uses it for the connection
     * state.
     */
    protected void reportLong( byte key, long value, String name )
    {
        try
        {
            report( key, value );
        }
        catch( IllegalArgumentException e )
        {
            if( SharedLogger.isEnabled( LogService.LEVEL_ALL ) )
            {
                if( name == null )
                {
                    name = Byte.toString( key );
                }
                SharedLogger.log( LogService.LEVEL_ALL, "Illegal argument for report() - name: " + name + " value: " + value );
            }
        }
    }

    protected AbstractMonitor( int monitorId, String name )
    {
        super( monitorId, name );

        this.monitorName = name;

        reporter = new MonitorReporter( this );

        // The map must exist before registerVariables runs below. That call happens inside this
        // constructor, before any subclass field initializers, so an implementation may use only
        // constants and static state.
        this.variables = new HashMap();

        registerVariables();
    }

    protected void addByteVariable( String variableName, byte key )
    {
        addVariable( variableName, new SingleMetric( key ) );
    }

    protected void addVariable( String variableName, MetricEmitter metric )
    {
        // The first registration for a name wins; a later one with the same name is ignored
        // silently.
        if( variables.containsKey( variableName ) )
        {
            return;
        }

        variables.put( variableName, metric );
    }

    protected abstract void registerVariables();
}
