package net.rim.protocol.gpaklayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.proxy.core.service.relay.ServiceRegistry;
import net.rim.ippp.proxy.common.layer.gpak.logging.LogKeys;
import net.rim.ippp.logging3.Logger2;
import net.rim.ippp.proxy.core.service.relay.workers.InboundWorker;
import net.rim.ippp.proxy.core.service.relay.workers.OutboundWorker;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Proxy service that moves information between the higher layer services
 * and the lower layer services through outbound and inbound worker threads.
 */
public class GpakLayer extends ProxyService
{
    /**
     * <code>ThreadGroup</code> for all the worker threads maintained by the
     * ProxyService. This will be assigned during the call to initialize.
     */
    private ThreadGroup threadGroup;

    /**
     * Attribute-Oriented Logging member variable.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();


    /**
     * Registers this layer with the ServiceRegistry.
     */
    public GpakLayer()
    {
        // sets ServiceRegistry to singleton GpakLayer
        ServiceRegistry.setService( this );
    }

    /**
     * Returns no higher layer service names
     *
     * @return <code>null</code>
     */
    @Override
    public Vector getHigherLayerNames()
    {
        // Returns null rather than an empty Vector, so callers must handle null.
        return null;
    }

    /**
     * Returns the thread group <code>ThreadGroup</code>
     *
     * @return <code>ThreadGroup</code> - the thread group
     */
    public ThreadGroup getThreadGroup()
    {
        return threadGroup;
    }

    /**
     * Returns no lower layer service names
     *
     * @return <code>null</code>
     */
    @Override
    public Vector getLowerLayerNames()
    {
        return null;
    }

    /**
     * Sets up the request and response tables and workers
     *
     * @throws Throwable
     */
    public void initialize() throws Throwable
    {
        // Create name for the local service
        LogKeys.defaultValue = getName().toString();

        // Get the names of the higher and lower layer services
        Enumeration upperLayerNames = getHigherLayers().keys();
        // Enumerations are consumed as they are read. Both key sets are fetched again further down
        // to build the worker tables.
        Enumeration lowerLayerNames = getLowerLayers().keys();

        try
        {
            // Reads <name>.logging, which defaults to false. If the call throws, the throwable is
            // logged and the registry keeps whatever logging value it already had.
            ServiceRegistry.setLogging( Boolean.valueOf(
                getProperties().getProperty( getName() + ".logging", "false" ) ).booleanValue() );
        } // if logging isn't set, we're okay with it being false
        catch( Throwable t )
        {
            Logger2.logThrowable( t );
        }
        try
        {
            // Works the same way for <name>.loadtest.
            ServiceRegistry.setLoadTest( Boolean.valueOf(
                getProperties().getProperty( getName() + ".loadtest", "false" ) ).booleanValue() );
        } // if loadtest isn't set, we're okay with it being false
        catch( Throwable t )
        {
            Logger2.logThrowable( t );
        }

        // Must be set before the workers below are created, because each worker is constructed
        // with getThreadGroup().
        setThreadGroup( new LoggingThreadGroup( getName().toString() ) );

        // Build up the request ports from the higher layer service names
        Hashtable requestPorts = new Hashtable();
        while( upperLayerNames.hasMoreElements() )
        {
            String name = (String) upperLayerNames.nextElement();
            // Holds one ServiceConnection per higher-layer name. These connections are separate
            // objects from the workers created later.
            requestPorts.put( name, new ServiceConnection( this, name ) );
        }

        // Place the request ports in ServiceRegistry
        ServiceRegistry.setRequestTable( requestPorts );

        // Build up the response ports from the lower layer service names
        Hashtable responsePorts = new Hashtable();
        while( lowerLayerNames.hasMoreElements() )
        {
            String name = (String) lowerLayerNames.nextElement();
            responsePorts.put( name, new ServiceConnection( this, name ) );
        }

        // Place the response ports in ServiceRegistry
        ServiceRegistry.setSessionTable( responsePorts );

        // Creates a hashtable of OutboundWorkers keyed by the higher layer
        // service names and registers it in ServiceRegistry
        upperLayerNames = getHigherLayers().keys();
        // Holds OutboundWorker threads keyed by higher-layer name, not connections.
        Hashtable requestPorts2 = new Hashtable();
        while( upperLayerNames.hasMoreElements() )
        {
            String name = (String) upperLayerNames.nextElement();

            // The thread name is the fixed prefix plus the service name, e.g. name "X" gives
            // "GpakLayerHigherLayerListeningThread:X".
            OutboundWorker sendOperator = new OutboundWorker( getThreadGroup(),
                "GpakLayerHigherLayerListeningThread:" + name );

            // Connect the send operator to the specified higher layer service
            sendOperator.connect( name );

            // place send operator request worker in hash table keyed in by
            // their
            // service name
            requestPorts2.put( name, sendOperator );
        }

        // Place the send workers in ServiceRegistry
        ServiceRegistry.setPipelineTable( requestPorts2 );

        // Creates a hashtable of InboundWorkers keyed by the lower layer
        // service names
        lowerLayerNames = getLowerLayers().keys();
        // Holds InboundWorker threads keyed by lower-layer name.
        Hashtable routingPorts = new Hashtable();

        while( lowerLayerNames.hasMoreElements() )
        {
            String name = (String) lowerLayerNames.nextElement();

            InboundWorker routeOperator = new InboundWorker( getThreadGroup(),
                "GpakLayerLowerLayerListeningThread:" + name );

            // Associated the route operator with the specified lower layer
            // service
            routeOperator.connect( name );

            // Place route operator response worker in hash table keyed by their
            // service names
            routingPorts.put( name, routeOperator );
        }

        // Place the route workers in ServiceRegistry
        ServiceRegistry.setRouteTable( routingPorts );

        // Initialize the response table in ServiceRegistry
        ServiceRegistry.setResponseTable( new Hashtable() );

        // Logged only after every registry table has been replaced.
        logAttribute.setAttribute( LogKeys.eventKey, LogKeys.initializationKey );
        // Attempting to place logged information into log buffer
        Logger2.logAttribute( logAttribute );
        // The attribute object is reused by every event method, so it is cleared after each log to
        // keep keys from leaking into the next entry.
        logAttribute.clear();
    }

    /**
     * Logs that the thread has paused, then call stopAll on the thread group
     * 
     * @throws Throwable
     */
    @Override
    public void pauseService() throws Throwable
    {
        logAttribute.setAttribute( LogKeys.eventKey, LogKeys.pausedKey );
        // Attempting to place logged information into log buffer
        Logger2.logAttribute( logAttribute );
        logAttribute.clear();

        // Stops every thread in the group. resumeService resets the group instead of restarting
        // these workers.
        ThreadGroupUtils.stopAll( getThreadGroup() );
    }

    /**
     * Logs that the thread has resumed, then reset the thread group
     * 
     * @throws Throwable
     */
    @Override
    public void resumeService() throws Throwable
    {
        // Logging that the thread has been resumed
        logAttribute.setAttribute( LogKeys.eventKey, LogKeys.resumedKey );
        // Attempting to place logged information into log buffer
        Logger2.logAttribute( logAttribute );
        logAttribute.clear();

        // Only resets the group. Worker threads are created and started only by startService.
        ThreadGroupUtils.resetGroup( getThreadGroup() );
    }

    /**
     * Sets the thread group for the proxy layer
     * 
     * @param threadGroup
     *            the thread group
     */
    public void setThreadGroup( ThreadGroup threadGroup )
    {
        this.threadGroup = threadGroup;
    }

    /**
     * Initializes the ProxyService workers and starts them
     * 
     * @throws Throwable
     */
    @Override
    public void startService() throws Throwable
    {

        // Cleared before initialize and before any worker starts, so new workers do not see a
        // stale stopped flag.
        ServiceRegistry.setStopped( false );

        // Replaces every ServiceRegistry table with new ports and workers. Each Thread object
        // below is therefore started only once.
        initialize();

        logAttribute.setAttribute( LogKeys.eventKey, LogKeys.startedKey );
        // Attempting to place logged information into log buffer
        Logger2.logAttribute( logAttribute );
        logAttribute.clear();

        // Start the outbound workers
        Enumeration sendOperatorEnum = ServiceRegistry.getPipelineTable().elements();
        // Each pipeline table entry must be a Thread, or the cast throws. Outbound workers start
        // before inbound ones.
        while( sendOperatorEnum.hasMoreElements() )
        {
            ((Thread) sendOperatorEnum.nextElement()).start();
        }
        // Start the inbound workers
        Enumeration routeOperatorEnum = ServiceRegistry.getRouteTable().elements();
        while( routeOperatorEnum.hasMoreElements() )
        {
            ((Thread) routeOperatorEnum.nextElement()).start();
        }
    }

    /**
     * Marks <code>ServiceRegistry</code> as stopped and then calls
     * <code>releaseGroup()</code> on the <code>ThreadGroup</code>.
     * 
     * @throws Throwable
     */
    @Override
    public void stopService() throws Throwable
    {
        // sets stopped to true at ServiceRegistry
        ServiceRegistry.setStopped( true );
        // The stopped flag is set before the group is released, so workers that check it during
        // shutdown see true.
        logAttribute.setAttribute( LogKeys.eventKey, LogKeys.stoppedKey );
        // Attempting to place logged information into log buffer
        Logger2.logAttribute( logAttribute );
        logAttribute.clear();
        // Releases the group that the last initialize assigned through setThreadGroup.
        ThreadGroupUtils.releaseGroup( getThreadGroup() );
    }
}
