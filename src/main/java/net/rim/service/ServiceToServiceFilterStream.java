/*
 * Builds filter stream objects that sit on the pipe between a service and one of its neighbours.
 * create forms a key from the source service id, the destination id, the direction and the filter
 * index, and looks up a class in a table built once by loadClasses. It then instantiates that
 * class and gives it the input or output stream of the pipe end the source service holds towards
 * the destination. If the class is missing, no pipe exists or the type is wrong, the error is
 * printed and null is returned instead of being thrown.
 */
package net.rim.service;

import java.util.Hashtable;

import net.rim.service.logging.ServiceControlManagerLogger;

public  abstract class ServiceToServiceFilterStream
{
	/**
	 * Filled on the first lookup and kept for every later call.
	 */
	private static Hashtable serviceToServiceFilterStreamClasses;

	protected static ServiceToServiceFilterStream create(Service sourceService, Object destinationServiceId, boolean isInbound, int filterIndex) {
		ServiceToServiceFilterStream serviceToServiceFilterStream = null;
		try {
			Class	serviceToServiceFilterStreamClass = getClassServiceToServiceFilterStream(sourceService, destinationServiceId, isInbound, filterIndex);
			if (serviceToServiceFilterStreamClass == null) {
				throw new Throwable(" " + ServiceControlManagerLogger.getResource("FILTERSERVICE_NOT_DEFINED"));
			}
			// newInstance needs an accessible no-argument constructor, and a class that is not a
			// filter stream fails this cast with a ClassCastException, which the catch below turns
			// into null.
			serviceToServiceFilterStream  = (ServiceToServiceFilterStream)serviceToServiceFilterStreamClass.newInstance();
			if (serviceToServiceFilterStream instanceof ServiceToServiceFilterInputStream) {
				PipeEnd	pipeEnd = null;
				// The pipe end comes from the lower-service map when the destination is below the
				// source and from the higher-service map otherwise.
				if (sourceService.isServiceLower(destinationServiceId)) {
					pipeEnd = sourceService.getPipeEndOfLowerService(destinationServiceId);
				}
				else {
					pipeEnd = sourceService.getPipeEndOfHigherService(destinationServiceId);
				}
				if (pipeEnd != null) {
					((ServiceToServiceFilterInputStream)(serviceToServiceFilterStream)).setServiceToServicePipedInputStream(pipeEnd.getServiceToServicePipedInputStream());
					pipeEnd = null;
					serviceToServiceFilterStreamClass = null;
				}
				else {
					throw new Throwable(ServiceControlManagerLogger.getResource("PIPE_BETWEEN_SERVICE_1") + " " + sourceService.getServiceID() + " " + ServiceControlManagerLogger.getResource("PIPE_BETWEEN_SERVICE_2") + " " + destinationServiceId + " " + ServiceControlManagerLogger.getResource("DOES_NOT_EXIST"));
				}
			}
			else if (serviceToServiceFilterStream instanceof ServiceToServiceFilterOutputStream) {
				PipeEnd	pipeEnd = null;
				if (sourceService.isServiceLower(destinationServiceId)) {
					pipeEnd = sourceService.getPipeEndOfLowerService(destinationServiceId);
				}
				else {
					pipeEnd = sourceService.getPipeEndOfHigherService(destinationServiceId);
				}
				if (pipeEnd != null) {
					((ServiceToServiceFilterOutputStream)(serviceToServiceFilterStream)).setServiceToServicePipedOutputStream(pipeEnd.getServiceToServicePipedOutputStream());
					pipeEnd = null;
					serviceToServiceFilterStreamClass = null;
				}
				else {
					throw new Throwable(ServiceControlManagerLogger.getResource("PIPE_BETWEEN_SERVICE_1") + " " + sourceService.getServiceID() + " " + ServiceControlManagerLogger.getResource("PIPE_BETWEEN_SERVICE_2") + " " + destinationServiceId + " " + ServiceControlManagerLogger.getResource("DOES_NOT_EXIST"));
				}
			}
			else {
				throw new Throwable(ServiceControlManagerLogger.getResource("INSTANCE_FILTER_STREAM"));
			}
		}
		catch (Throwable throwable) {
			throwable.printStackTrace();
			serviceToServiceFilterStream = null;
		}
		return serviceToServiceFilterStream;
	}

	private static Class getClassServiceToServiceFilterStream(Service sourceService, Object destinationServiceId, boolean isInbound, int filterIndex) {
		// If loading fails it is only logged and the table stays null, so the next call tries to
		// load it again.
		if (serviceToServiceFilterStreamClasses == null) {
			try {
				serviceToServiceFilterStreamClasses = loadClasses();
			}
			catch (Throwable throwable) {
				ServiceControlManagerLogger.logStackTraceOfThrowable(throwable);
			}
		}
		StringBuffer	stringBuffer = new StringBuffer();
		// For source "A", destination "B", inbound and index 2 the key is "ABIN2", and the cast
		// requires the destination id to be a String.
		stringBuffer.append(sourceService.getServiceID()).append((String)destinationServiceId).append(isInbound ? "IN" : "OUT").append(filterIndex);
		Class	serviceToServiceFilterStreamClass = (Class)serviceToServiceFilterStreamClasses.get(stringBuffer.toString());
		return serviceToServiceFilterStreamClass;
	}

	/**
	 * Each call returns a new table, and the cached copy is kept only in the field above.
	 */
	protected static synchronized Hashtable loadClasses(){
		return new net.rim.service.FiltersClasses();
	}
}
