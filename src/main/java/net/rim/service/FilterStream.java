package net.rim.service;

import net.rim.service.support.ServiceLogger;
import net.rim.shared.service.log.LogService;

/**
 * This class has the static method <code>create(Service, Object,
 * boolean, int)</code>, which creates instances of FilterStream subclasses.
 * The subclass is looked up in a registry by the service id, the upstream or
 * downstream service, the stream direction and the pipe number. The new
 * instance is then given the piped input or output stream of the pipe between
 * the two services. This forms a piped structure that allows data flow
 * between services.
 * 
 */
public abstract class FilterStream {

	/**
	 * Built once when this class is initialized and shared by all callers.
	 */
	private static final FilterStreamRegistry registry = new FilterStreamRegistry();

	/**
	 * Creates a FilterInputStream or FilterOutputStream subclass for the given
	 * source, sink, and stream type.
	 * 
	 * @param aService -
	 *            the Service that filters the input or output stream of an
	 *            upstream or downstream service.
	 * @param strUp_Down -
	 *            the name of the upstream or downstream service that aService
	 *            filters.
	 * @param input - true if an input filter stream is requested, false for
	 *            an output filter stream.
	 * @param pipeNumber - the version of the filter stream mapping.
	 * 
	 * @return a FilterInputStream or FilterOutputStream instance, or null if
	 *         none could be created
	 */
	protected static FilterStream create(Service aService, Object strUp_Down, boolean input, int pipeNumber) {
		// Every failure, including a thrown exception, ends in a null return, so callers must
		// check the result.
		FilterStream aFilterStream;

		try {
			Class cc = getStreamType(aService, strUp_Down, input, pipeNumber);
			if (cc == null) {
				ServiceLogger.log(LogService.LEVEL_ERROR, ServiceLogger.getResource("FILTERSERVICE_NOT_DEFINED"));
				return null;
			}
			// The registered class needs an accessible no-argument constructor.
			aFilterStream = (FilterStream) cc.newInstance();

			PipeEnd aPipe;
			// get the pipe between this service, and the service down/up from this service
			if (aService.containsDownstream(strUp_Down)) {
        		aPipe = aService.getDownstreamPipe(strUp_Down);
			}
			else {
        		aPipe = aService.getUpstreamPipe(strUp_Down);
			}
        	// The filter is created before the pipe is checked, so a missing pipe discards the new
        	// instance.
        	if (aPipe == null) {
				ServiceLogger.log(LogService.LEVEL_ERROR, ServiceLogger.getResource("PIPE_BETWEEN_SERVICE_1") + " " + aService.getServiceId() + " " + ServiceLogger.getResource("PIPE_BETWEEN_SERVICE_2") + " " + strUp_Down + " " + ServiceLogger.getResource("DOES_NOT_EXIST"));
        		return null;
        	}

			// check whether the created filterstream is an input or an output filterstream

			if (aFilterStream instanceof ServiceToServiceFilterInputStream) {

				// if the processor filter is an input filterstream, then get the piped input stream from the pipe, and set it as the inputstream of the filterstream
				((ServiceToServiceFilterInputStream) aFilterStream).setServiceToServicePipedInputStream(aPipe.getServiceToServicePipedInputStream());
			} else if (aFilterStream instanceof ServiceToServiceFilterOutputStream) {

				// if the processor filter is an output filterstream, then get the piped output stream from the pipe, and set it as the outputstream of the filterstream
				((ServiceToServiceFilterOutputStream) aFilterStream).setServiceToServicePipedOutputStream(aPipe.getServiceToServicePipedOutputStream());
			} else {

				// the filterstream must be an instance of filterinputstream or filteroutputstream - if it is neither of these, then
				// this filterstream does not have methods that can access the pipes
				ServiceLogger.log(LogService.LEVEL_ERROR, ServiceLogger.getResource("INSTANCE_FILTER_STREAM"));
				// Which pipe end gets wired depends on the instance's type. The registry derives
				// IN or OUT from that same type, so the requested direction and the wiring agree.
				return null;
			}

			return aFilterStream;

		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up the filter stream class registered for the given service,
	 * target, direction and pipe number.
	 * 
	 * @param a -
	 *            the service who's pipes are being set up
	 * @param target -
	 *            the upstream or downstream service
	 * @param isInput -
	 *            if true then an input filter stream is looked up, otherwise
	 *            an output filter stream
	 * @param pipeNum -
	 *            the version of the mapping
	 * 
	 * @return the registered class, or null if none is registered
	 */
	private static Class getStreamType(Service a, Object target, boolean isInput, int pipeNum) {
		// target's toString must give the peer's service id. A null target throws here, and create
		// then returns null.
		String key = FilterStreamRegistry.buildKey(a.getServiceId(), target.toString(), isInput, pipeNum);
		return registry.findStreamClass(key);
	}
}
