package net.rim.service;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.iplayer.response.ServiceStartException;

/**
 * Base class used by every service.
 * addUpstream/addDownstream are used to establish the hierarchy graph
 * of the services.
 *
 */
public abstract class Service {
    /**
     * The id of the service.
     */
    private String serviceId;

    /**
     * Pipe ends to the upstream services, keyed by service id.
     */
    private final Hashtable upstreamPipes = new Hashtable();

    /**
     * Pipe ends to the downstream services, keyed by service id.
     */
    private final Hashtable downstreamPipes = new Hashtable();

    /**
     * Input pipe ends for the upstream pipes....
     */
    private final Map inputPipeEnds = new ConcurrentHashMap();

    /**
     * output pipe ends for the downstream pipes....
     */
    private final Map outputPipeEnds = new ConcurrentHashMap();

    /**
     * The properties of this Service instance.
     */
    private Properties properties;

    /**
     * Lock shared by all services while they are linked to each other.
     */
    private static final Object LINK_LOCK = new Object();


    /**
     * Adds the specified input pipe end to this service.  This input pipe end should be
     * used for pipes between this service and an upstream service.  The key is strictly
     * a User friendly name to identify the pipe end.
     *
     * @param key - Name of the pipe end.
     * @param pipeEnd - Piped end to be added.
     */
    public void addInputPipeEnd ( String key, PipeEnd pipeEnd )
    {
        // putPipeEnd notifies on this, which wakes threads blocked in waitForPipeEnd for the key.
        putPipeEnd(key, pipeEnd, this.inputPipeEnds);
    }

    /**
     * Similar to addInputPipeEnd, this should be for use between this service and
     * a downstream service
     *
     * @param key - key name to be used.
     * @param pipeEnd - Piped end to be added.
     */
    public void addOutputPipeEnd ( String key, PipeEnd pipeEnd)
    {
        putPipeEnd(key, pipeEnd, this.outputPipeEnds);
    }

    /**
     * Simply returns the Upstream services.
     *
     * @return - The upstream services.
     */
    public Hashtable getUpstreamPipes ( )
    {
        return this.upstreamPipes;
    }

    /**
     * Returns the input names for the Service.
     *
     * @return - List of strings
     */
    public abstract List getInputNames ( );

    /**
     * Simply returns the downstream services.
     *
     * @return - The downstream services.
     */
    public Hashtable getDownstreamPipes ( )
    {
        return this.downstreamPipes;
    }

    /**
     * Returns the output names for the Service.  Similar to the getInputNames,
     * but on the output side.
     *
     * @return - List of strings
     */
    public abstract List getOutputNames ( );

    /**
     * Get the upstream pipe, waiting until it is present.
     * @param upstreamServiceId
     * @return Upstream pipe of this service.
     */
    public PipeEnd getUpstreamPipe ( Object upstreamServiceId )
       {
        // Blocks until addUpstream has stored a pipe under this id. It waits until then unless the
        // thread is interrupted.
        return waitForPipeEnd(upstreamServiceId, this.upstreamPipes);
       }

    /**
     * Get the downstream pipe, waiting until it is present.
     * @param downstreamServiceId - the service id
     * @return Downstream pipe of this service.
     */
    public PipeEnd getDownstreamPipe ( Object downstreamServiceId )
    {
        return waitForPipeEnd(downstreamServiceId, this.downstreamPipes);
    }

    /**
     * Get properties of the Service.
     * @return Properties of the Service.
     * @see ServiceDefinition
     */
    public Properties getProperties ( )
    {
        return this.properties;
    }

    /**
     * Get the serviceId of the Service.
     * @return serviceId of the Service.
     */
    public String getServiceId ( )
    {
        return this.serviceId;
    }

    /**
     * Get the input pipe end stored under <code>name:directionName</code>, waiting
     * until it is present.
     * @param name name of the service.
     * @param directionName name of the direction.
     * @return PipeEnd to send messages.
     */
    public PipeEnd getInputPipeEnd( Object name, Object directionName )
    {
        // A name of "svcA" with direction "in" gives the key "svcA:in". ServiceGraphLoader stores
        // ends under the same "serviceId:pipeName" form.
        return waitForPipeEnd(name.toString() + ':' + directionName, this.inputPipeEnds);
    }

    /**
     * Get the output pipe end stored under <code>name:socket</code>, waiting
     * until it is present.
     * @param name name of the service.
     * @param socket name of the channel.
     * @return PipeEnd to send messages.
     */
    public synchronized PipeEnd getOutputPipeEnd( Object name, Object socket )
    {
        return waitForPipeEnd(name.toString() + ':' + socket, this.outputPipeEnds);
    }

    /**
     * Checks to see if the service is correctly connected to
     * its upstream service.
     * @param upstreamService
     * @return boolean indicating if connected to upstream service.
     */
    public boolean hasUpstream(Service upstreamService)
    {
        return containsUpstream(upstreamService.getServiceId());
    }

    /**
     * Checks to see if the service is correctly connected to
     * its downstream service.
     * @param downstreamService
     * @return boolean value indicating if connected to a downstream service
     */
    public boolean hasDownstream(Service downstreamService)
    {
        return containsDownstream(downstreamService.getServiceId());
    }

    /**
	 * Checks to see if a service name is already assigned as an upstream
	 * service. Returns true if the name is found.
	 *
	 * @param upstreamServiceId The name of
	 *            a potential upstream service.
	 */
	protected boolean containsUpstream( Object upstreamServiceId )
    {
		return this.upstreamPipes.containsKey(upstreamServiceId);
    }

    /**
	 * Checks to see if a service name is already assigned as a downstream
	 * service. Returns true if the name is found.
	 *
	 * @param downstreamServiceId The name of
	 *            a potential downstream service.
	 */
	protected boolean containsDownstream( Object downstreamServiceId )
    {
		return this.downstreamPipes.containsKey(downstreamServiceId);
    }

    /**
     * Adds the specified Service as an upstreamService. Reciprocally, this service
     * too is added as a downstreamService to the upstreamService.
     *
     * @param upstreamService
     *            The upstream service.
     */
	public void addUpstream( Service upstreamService ) throws IOException
    {
		synchronized( LINK_LOCK ) {
		// addUpstream and addDownstream call each other. This check ends the recursion once the
		// pipe is stored.
		if( upstreamService != null && !hasUpstream( upstreamService ) ) {
			// Create a piped stream between between the upstream and this service.
			PipeEnd upper = new PipeEnd( "[L:" + getServiceId() + " H:"
					+ upstreamService.getServiceId() + "]" );
			// Must be stored before the reciprocal call, so the callback finds it through
			// hasUpstream and returns at once.
			this.upstreamPipes.put(upstreamService.getServiceId(), upper);
			upstreamService.addDownstream( this );
			PipeEnd lower = upstreamService
					.getDownstreamPipe( this.getServiceId() );
			// The reciprocal addDownstream has already connected the pair, so this is normally
			// skipped and the pair is connected only once.
			if( !lower.isConnected() ) {
				upper.connectTo( lower );
			} // end if
		} // end if
		} // end synchronized
		// Wakes threads waiting in waitForPipeEnd on this service.
		synchronized( this ) {
			this.notifyAll();
		}
    }

    /**
	 * Adds the specified service as a downstream service.
	 *
	 * @param downstreamService
	 *            The downstream service.
	 */
	public void addDownstream( Service downstreamService ) throws IOException
    {
        synchronized( LINK_LOCK ) {
        try
        {
		if( downstreamService != null && !hasDownstream( downstreamService ) )
		{
			// Create a piped stream between the downstream and this service.
			PipeEnd upper = new PipeEnd( "[H:" + getServiceId() + " L:"
					+ downstreamService.getServiceId() + "]" );
			this.downstreamPipes.put(downstreamService.getServiceId(), upper);
			downstreamService.addUpstream( this );
			PipeEnd lower = downstreamService.getUpstreamPipe( this
					.getServiceId() );
			if( !lower.isConnected() ) {
				upper.connectTo( lower );
			} // end if
		} // end if
        } catch (Throwable t)
        {
            // Replaces the recorded stack trace with this frame before rethrowing. Throwing a
            // Throwable compiles because the try body only throws IOException or unchecked types.
            t.fillInStackTrace();
            throw t;
        }
        } // end synchronized
		synchronized( this ) {
			this.notifyAll();
		}
    }

    /**
     * Sets the serviceid.
     *
     * @param serviceId
     */
    public void setServiceId ( String serviceId ){
        this.serviceId = serviceId;
    }

    /**
     * This method will be called when a service is to be started.
     * @throws ServiceStartException
     * @throws IOException
     */
    public abstract void start ( ) throws IOException, ServiceStartException;


    /**
    * This method will be called to pause the service.
    */
    public abstract void pause();

   	/**
      * This method will be called to resume a paused service.
   */
   public abstract void resume();

    /**
     * Stops the service.
     * @throws InterruptedException
     */
    public abstract void stop() throws InterruptedException;

    /**
     * Sets the properties of this service.
     *
     * @see ServiceDefinition
     *
     * @param properties
     *            The properties of this service.
     */
    public void setProperties ( Properties properties )
    {
        this.properties = properties;
    }

	/**
	 * This returns a primitive int which is the priority.
	 *
	 * @return The priority of the service.
	 */
	public abstract int getPriority ( );

	/**
	 * Private method for performing the storing of PipeEnd.
	 *
	 * @param key - String key
	 * @param pipeEnd - PipeEnd to be stored
	 * @param map - Map to store the pipeEnd
	 */
	private synchronized void putPipeEnd ( String key, PipeEnd pipeEnd, Map map )
	{		
		map.put(key, pipeEnd);
		this.notifyAll();
	}

	/**
	 * Private method used for getting a pipe end.
	 * If the requested Pipe End has not been set yet, the caller waits.
	 *
	 * @param key - Key to find the PipeEnd
	 * @param map - Map to look for the PipeEnd
	 *
	 * @return PipeEnd, should NEVER be null,
	 */
	private synchronized PipeEnd waitForPipeEnd ( Object key, Map map )
	{
		    // Loops because notifyAll also fires for unrelated keys. An interruption ends the wait
		    // with an exception; any other exception from wait is swallowed. The maps reject null
		    // values, so the result is never null.
		    while( ! map.containsKey( key ) ) {
                        try {
			this.wait();
                        } catch (InterruptedException e)
                        {
                            Thread.currentThread().interrupt();
                            throw new IllegalStateException( "Interrupted while waiting for pipe end " + key, e );
                        } catch (Throwable t)
                        {

                        }
		}

		return ( PipeEnd ) map.get( key );
	}

}
