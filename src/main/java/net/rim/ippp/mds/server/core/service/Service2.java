package net.rim.ippp.mds.server.core.service;

import net.rim.ippp.pool.ManagedObject;
import net.rim.shared.service.ServiceBroker;

/**
 * The Service2 interface defines the basic life cycle methods that must be implemented 
 * by all installed services. 
 *
 */
public interface Service2 extends ManagedObject {
  public String getName();
  /**
   * The registry calls attach before initialize, and calls initialize only when isRunning is
   * false.
   */
  public void initialize() throws PushServiceException;
  public void shutdown() throws PushServiceException;
  public boolean isRunning();
  public void attach(ServiceBroker broker);
  public ServiceBroker getBroker();
}
