package net.rim.shared.service;

/**
 * <p>Objects that can provide a reference to a <code>ServiceBroker</code> management Object.</p>
 */
public interface ServiceBrokerProvider {

  /**
   * Retrieve the <code>ServiceBroker</code> reference managed by this Object.
   * 
   * @return The <code>ServiceBroker</code> Object.
   */
  public ServiceBroker getServiceBroker();
}
