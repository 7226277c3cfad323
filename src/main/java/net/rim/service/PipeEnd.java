package net.rim.service;

import java.io.IOException;

/**
 * The pipe end which can connect to another pipe end to form a
 * two-way communication path between two services.
 * 
 */
public class PipeEnd {
	/**
	 * A small value to identify the PipeEnd which is helpful for debugging.
	 */
	private String name;

	/**
	 * The typical Piped input stream.
	 */
	private ServiceToServicePipedInputStream pipedInputStream;

	/**
	 * The typical Piped output stream.
	 */
	private ServiceToServicePipedOutputStream pipedOutputStream;

	/**
	 * Boolean indicating whether this pipe already connected to another pipe
	 * end.
	 */
	private boolean connected;

	/**
	 * The prefix to be used with the pipeEnd.
	 */
	private static final String PIPE_END_PREFIX = "PipeEnd ";

	/**
	 * Constructs the pipe end with the specified name.
	 * 
	 * @param pipeEndName
	 *            Name of the pipe end.
	 */
	public PipeEnd( String pipeEndName )
    {
        super();
        setName(pipeEndName);
        // A pipe end named "svc:x" gets streams named "PipeEnd svc:xin" and "PipeEnd svc:xout",
        // with no separator before the suffix.
        setServiceToServicePipedInputStream(
          new ServiceToServicePipedInputStream(PIPE_END_PREFIX + getName() + "in"));
        setServiceToServicePipedOutputStream(
          new ServiceToServicePipedOutputStream(PIPE_END_PREFIX + getName() + "out"));
        setConnected(false);
    }

    /**
	 * Connects to the specified pipe end.
	 * 
	 * @param pipeEnd
	 *            Pipe end to which this pipe should be connected.
	 * @throws IOException
	 *             If any exception occurs while connecting input and output
	 *             streams.
	 */
	public synchronized void connectTo( PipeEnd pipeEnd ) throws IOException
    {
        // Cross-connects the two ends so each one's output feeds the other's input, giving two
        // one-way channels. Only this end's monitor is held during the connection.
        getServiceToServicePipedInputStream().connect(pipeEnd
                .getServiceToServicePipedOutputStream());
        getServiceToServicePipedOutputStream().connect(pipeEnd
                .getServiceToServicePipedInputStream());
        // Both flags are set here, so connectTo must not also be called on the other end. If a
        // connect throws, both flags stay false.
        setConnected(true);
        pipeEnd.setConnected(true);
    }

    /**
	 * Returns the name of the pipe end.
	 * 
	 * @return this pipe end name.
	 */
	public String getName ( )
	{
		return this.name;
	}

	/**
	 * Returns the input stream of the pipe end.
	 * 
	 * @return piped input stream.
	 */
	public ServiceToServicePipedInputStream getServiceToServicePipedInputStream ( )
	{
		return this.pipedInputStream;
	}

	/**
	 * Returns the output stream of the pipe end.
	 * 
	 * @return piped output stream.
	 */
	public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream ( )
	{
		return this.pipedOutputStream;
	}

	/**
	 * Checks whether pipe end is connected.
	 * 
	 * @return True when it is connected. False otherwise.
	 */
	public boolean isConnected ( )
	{
		return this.connected;
	}

	/**
	 * Indicates whether this pipe end is connected with the other pipe end.
	 * 
	 * @param connected
	 *            boolean connected
	 */
	public void setConnected ( boolean connected )
	{
		// Sets only the flag and does not connect any streams.
		this.connected = connected;
	}

	/**
	 * Sets the name of the pipe end
	 * 
	 * @param pipeEndName
	 *            pipe end name
	 */
	public void setName ( String pipeEndName )
	{
		this.name = pipeEndName;
	}

	/**
	 * Sets the pipe input stream.
	 * 
	 * @param serviceToServicePipedInputStream
	 *            Piped input stream.
	 */
	public void setServiceToServicePipedInputStream (
			ServiceToServicePipedInputStream serviceToServicePipedInputStream )
	{
		this.pipedInputStream = serviceToServicePipedInputStream;
	}

	/**
	 * Sets the pipe output stream.
	 * 
	 * @param serviceToServicePipedStream
	 *            Piped output stream.
	 */
	public void setServiceToServicePipedOutputStream (
			ServiceToServicePipedOutputStream serviceToServicePipedStream )
	{
		this.pipedOutputStream = serviceToServicePipedStream;
	}
}
