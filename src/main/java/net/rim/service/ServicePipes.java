package net.rim.service;

/**
 * Creates 'piped' streams for connecting ipplayer services based on the
 * pairing between the services
 * 
 * @see Service
 */
public class ServicePipes {
	/**
	 * The service whose pipe ends are used.
	 */
	final private Service service;

	/**
	 * The input stream reference.
	 */
	private final ServiceToServiceFilterInputStream inputStream;

	/**
	 * The output stream reference.
	 */
	private final ServiceToServiceFilterOutputStream outputStream;

	/**
	 * Whether the named service is an upstream service of the service.
	 */
	private final boolean isLocal;

	/**
	 * The service name.
	 */
	private final String serviceName;

	/**
	 * Creates a service pipe with a multiplicity of 1.
	 * 
	 * @param service
	 *            Service
	 * @param serviceName
	 *            Name of the service
	 */
	public ServicePipes( Service service, String serviceName )
    {
        this( service, serviceName, 1 );
    }

    /**
     * Creates a service pipe.
     * 
     * @param service
     *            Service
     * @param serviceName
     *            Name of the service
     */
    public ServicePipes ( Service service, String serviceName, int multiplicity )
    {
        super();
        this.service = service;
        this.serviceName = serviceName;
        // The input factory returns null when the created stream has the wrong type. The output
        // factory throws in that case.
        this.inputStream = ServiceToServiceFilterInputStream.create( service,
                serviceName, multiplicity );
        this.outputStream = ServiceToServiceFilterOutputStream.create( service,
                serviceName, multiplicity );
        // Computed once. An upstream link added after construction does not change which map
        // getVirtualPipeEnd uses.
        this.isLocal = this.service.containsUpstream( serviceName );
    }

    /**
	 * Returns the filtered input stream.
	 * 
	 * @return service to service pipe streams.
	 */
	public ServiceToServiceFilterInputStream getServicetoServiceFilterInputStream ( )
	{
		return this.inputStream;
	}

	/**
	 * Returns the filtered output stream.
	 * 
	 * @return service to service pipe streams.
	 */
	public ServiceToServiceFilterOutputStream getServiceToServiceFilterOutputStream ( )
	{
		return this.outputStream;
	}

	/**
	 * The virtual pipe end for two-way communications. This method always
	 * returns the specific pipe end relative to this service.
	 * 
	 * @param channel
	 *            The channel name.
	 * @return The multiplexed pipe end.
	 */
	public synchronized PipeEnd getVirtualPipeEnd( String channel )
	{
           // Both branches block until the "serviceName:channel" end has been registered.
           if( this.isLocal )
           {
               return this.service.getInputPipeEnd( this.serviceName, channel );
           }
           else
           {
               return this.service.getOutputPipeEnd( this.serviceName, channel );
           }
	}
}
