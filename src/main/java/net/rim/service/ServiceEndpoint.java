package net.rim.service;

/**
 * Holds the filter input and output streams between a local service and a remote service.
 */
public class ServiceEndpoint {

	/**
	 * This constructor calls <code>ServiceEndpoint(Service, String, int)</code>
	 * with a <code>filterNumber</code> of 1.
	 *
	 * @param localService
	 *            The local end of the provided communication channel.
	 * @param remoteServiceId
	 *            Represents the remote service.
	 * @throws Throwable
	 *             Is thrown if the constructor could not succssfully set this
	 *             object </br> to a ready to use state.
	 */
	public ServiceEndpoint(final Service localService, final String remoteServiceId) throws Throwable {
		this(localService, remoteServiceId, 1);
	}

	/**
	 * Creates the filter input and output streams between the local and the
	 * remote service.
	 *
	 * See <code>create</code> methods inside
	 * <code>ServiceToServiceFilterInputStream</code> and
	 * <code>ServiceToServiceFilterOutputStream</code> for further information.
	 *
	 * @param localService
	 *            The local end of the provided communication channel.
	 * @param remoteServiceId
	 *            Represents the remote service.
	 * @param filterNumber
	 *            <code>filterNumber</code> identifies the filter used for the
	 *            piped output (and input) stream.
	 *
	 * @throws Throwable
	 *             Is thrown if the constructor could not succssfully set this
	 *             object </br> to a ready to use state.
	 */
	public ServiceEndpoint(final Service localService, final String remoteServiceId, final int filterNumber)
			throws Throwable {
		this.setRemoteServiceId(remoteServiceId);
		this.setService(localService);
		// The input stream is created first. Its create returns null on failure, and that null is
		// stored unchecked. The output create below throws instead, which aborts this constructor.
		this.setInputStream(ServiceToServiceFilterInputStream.create(this.getService(), this.getRemoteServiceId(),
				filterNumber));
		this.setOutputStream(ServiceToServiceFilterOutputStream.create(this.getService(), this.getRemoteServiceId(),
				filterNumber));
		// higher stays false unless the remote service reports as higher. getVirtualPipeEnd then
		// uses the lower-service pipe end.
		if (this.getService().isServiceHigher(this.getRemoteServiceId())) {
			this.setHigher(true);
		}
	}

	public Service getService() {
		return service;
	}

	public ServiceToServiceFilterInputStream getInputStream() {
		return inputStream;
	}

	public ServiceToServiceFilterOutputStream getOutputStream() {
		return outputStream;
	}

	public String getRemoteServiceId() {
		return remoteServiceId;
	}

	/**
	 * Returns the virtual pipe end with the given name between the local
	 * service and the remote service.
	 *
	 * @param pipeName
	 *            The name of the virtual pipe.
	 * @return The pipe end of the higher service if the remote service is
	 *         higher, else the pipe end of the lower service.
	 */
	public synchronized PipeEnd getVirtualPipeEnd(String pipeName) {
		// Uses the flag fixed at construction rather than asking the service again, so the
		// direction chosen then holds for this endpoint's lifetime.
		if (isHigher()) {
			return getService().getVirtualPipeEndOfHigherService(getRemoteServiceId(), pipeName);
		} else {
			return getService().getVirtualPipeEndOfLowerService(getRemoteServiceId(), pipeName);
		}
	}

	public boolean isHigher() {
		return higher;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public void setHigher(boolean higher) {
		this.higher = higher;
	}

	public void setInputStream(ServiceToServiceFilterInputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setOutputStream(ServiceToServiceFilterOutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setRemoteServiceId(String remoteServiceId) {
		this.remoteServiceId = remoteServiceId;
	}

	private ServiceToServiceFilterInputStream inputStream;
	private ServiceToServiceFilterOutputStream outputStream;
	private Service service;
	private String remoteServiceId;
	private boolean higher;
	private PipeEnd pipeEnd;
}
