package net.rim.service;

/**
 *  This is a helper class. 
 *  Each Service should use this class to prepare a secondary service/service channel(s)
 *  with other services.
 */
public class PipeEnd {

	/**
	 * It is the name of a PipeEnd
	 */
	private String name;
	/**
	 * ServiceToServicePipedInputStream associate with a PipeEnd
	 */
	private ServiceToServicePipedInputStream serviceToServicePipedInputStream;
	/**
	 * ServiceToServicePipedOutputStream associate with a PipeEnd
	 */
	private ServiceToServicePipedOutputStream serviceToServicePipedOutputStream;

	/**
	 * It indicates if a PipeEnd has connect to another PipeEnd
	 */
	private boolean connected;
	
	private static final String PIPEEND = "PipeEnd "; //$NON-NLS-1$
	
	/**
	 * The constructor
	 * @param name
	 *  								The name of a PipeEnd
	 * @throws Throwable
	 */
	public PipeEnd(String name) throws Throwable {
		// The name must be set first because both stream names are built from getName(). For
		// example, "chat" gives "PipeEnd chatin" and "PipeEnd chatout", with no separator before
		// in/out.
		setName(name);

		setServiceToServicePipedInputStream(new ServiceToServicePipedInputStream(
				PIPEEND + getName() + "in")); //$NON-NLS-1$
		setServiceToServicePipedOutputStream(new ServiceToServicePipedOutputStream(
				PIPEEND + getName() + "out")); //$NON-NLS-1$
		setConnected(false);
	}
	/*
	 * connect a PipeEnd to another PipeEnd(peer)
	 * @param the PipeEnd of a peer service
	 */
	public synchronized void connectTo(PipeEnd peer) throws Throwable {
		// Wiring is crosswise: this input reads from the peer's output, and this output feeds the
		// peer's input.
		getServiceToServicePipedInputStream()
				.connect(peer.getServiceToServicePipedOutputStream());
		getServiceToServicePipedOutputStream()
				.connect(peer.getServiceToServicePipedInputStream());
		// Both flags change only after both connects return. If the second connect throws, the
		// first link stays made but neither end is flagged. Only this end's monitor is held, not
		// the peer's.
		setConnected(true);
		peer.setConnected(true);
	}

	/*
     *  
     * standard getter defined below	 * 
     *	 */
	public String getName() {
		return name;
	}

	public ServiceToServicePipedInputStream getServiceToServicePipedInputStream() {
		return serviceToServicePipedInputStream;
	}

	public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream() {
		return serviceToServicePipedOutputStream;
	}

	public boolean isConnected() {
		return connected;
	}

	/*
	 * 
	 * standard setter defined below	 * 
	 * 
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServiceToServicePipedInputStream(
			ServiceToServicePipedInputStream serviceToServicePipedInputStream) {
		this.serviceToServicePipedInputStream = serviceToServicePipedInputStream;
	}

	public void setServiceToServicePipedOutputStream(
			ServiceToServicePipedOutputStream serviceToServicePipedOutputStream) {
		this.serviceToServicePipedOutputStream = serviceToServicePipedOutputStream;
	}
}
