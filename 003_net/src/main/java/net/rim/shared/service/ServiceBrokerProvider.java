package net.rim.shared.service;

/**
 * Provider that returns the Service Broker for the caller.
 */
public interface ServiceBrokerProvider {
	/**
	 * returns the ServiceBroker for an application.
	 * 
	 */
	public ServiceBroker getServiceBroker();
}
