package net.rim.service;

import java.util.Hashtable;

import net.rim.service.logging.ServiceLog;

/**
 * Helper class for loading service filter stream classes.
 * 
 */
public abstract class ServiceFilterStream {
	private static Hashtable classes;

	/**
	 * Creates a Service Filter Stream and returns the Object as Filter.
	 * 
	 * @param service
	 * @param otherserviceid
	 * @param flag
	 *            In/Out
	 * @param index
	 *            Filter Index
	 * @return ServiceFilterStream fltr
	 */
	protected static ServiceFilterStream create(Service service,
			Object otherserviceid, boolean flag, int index) {

		try {
			Object fltr;
			Object serviceid;
			ServicePipe pipe;
			Class class_ = getClassServiceToServiceFilterStream(service,
					otherserviceid, flag, index);
			if (class_ != null) {
				// newInstance needs an accessible no-argument constructor; without one, the
				// failure lands in the catch below.
				fltr = class_.newInstance();
			} else {
				throw new Throwable(" "
						+ ServiceLog.getResource("FILTERSERVICE_NOT_DEFINED"));
			}
			// Both filter kinds take the pipe stored under the other service's id, from the output
			// pipes if present, else from the input pipes. An input filter then reads the pipe's
			// input stream, and an output filter writes its output stream.
			if (fltr instanceof ServiceToServiceFilterInputStream) {
				pipe = service.containsOutputPipe(otherserviceid) ? service
						.getOutputPipe(otherserviceid) : service.getInputPipe(otherserviceid);
				if (pipe == null) {
					throw new Throwable(
							ServiceLog.getResource("PIPE_BETWEEN_SERVICE_1")
									+ " " + service.getServiceId() + " "
									+ ServiceLog
											.getResource("PIPE_BETWEEN_SERVICE_2")
									+ " " + otherserviceid + " "
									+ ServiceLog.getResource("DOES_NOT_EXIST"));
				}

				((ServiceToServiceFilterInputStream) fltr)
						.setServiceToServicePipedInputStream(pipe
								.getServiceToServicePipedInputStream());
			} else if (fltr instanceof ServiceToServiceFilterOutputStream) {
				pipe = service.containsOutputPipe(otherserviceid) ? service
						.getOutputPipe(otherserviceid) : service.getInputPipe(otherserviceid);
				if (pipe == null) {
					throw new Throwable(
							ServiceLog.getResource("PIPE_BETWEEN_SERVICE_1")
									+ " " + service.getServiceId() + " "
									+ ServiceLog
											.getResource("PIPE_BETWEEN_SERVICE_2")
									+ " " + otherserviceid + " "
									+ ServiceLog.getResource("DOES_NOT_EXIST"));
				}

				((ServiceToServiceFilterOutputStream) fltr)
						.setServiceToServicePipedOutputStream(pipe
								.getServiceToServicePipedOutputStream());
			} else {
				throw new Throwable(
						ServiceLog.getResource("INSTANCE_FILTER_STREAM"));
			}
			serviceid = null;
			pipe = null;
			return (ServiceFilterStream) fltr;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return null;
	}

	/**
	 * Helper method to find Stream class.
	 * 
	 * @param service
	 * @param otherserviceid
	 * @param flag
	 *            In/Out
	 * @param index
	 *            Filter Index
	 * @return the registered filter stream class, or null
	 */
	private static Class getClassServiceToServiceFilterStream(
			Service service, Object otherserviceid, boolean flag, int index) {
		Class class_;
		// The null check runs outside the lock, so two first callers may each build a table, and
		// the later assignment wins. If building fails, classes stays null and the lookup below
		// throws.
		if (classes == null) {
			try {
				classes = loadClasses();
			} catch (Throwable throwable) {
				ServiceLog.logStackTraceOfThrowable(throwable);
			}
		}
		StringBuffer stringbuffer = new StringBuffer();
		// For example service id "GME", other id "SRP", flag true and index 1 give "GMESRPIN1".
		// otherserviceid must be a String.
		stringbuffer.append(service.getServiceId()).append((String) otherserviceid).append(flag ? "IN" : "OUT").append(index);
		
		class_ = (Class) classes.get(stringbuffer.toString());
		return class_;
	}

	/**
	 * synchronized method to load the Stream Class Hashtable.
	 * 
	 * @return Hashtable
	 */
	protected static synchronized Hashtable loadClasses() {
		return new FilterStreamRegistry();
	}
}
