package net.rim.shared.service;

import net.rim.shared.broker.BrokerException;
import net.rim.shared.broker.ObjectManagementPolicy;
import net.rim.shared.broker.ServiceFactory;

/**
 * One of the pairs present in the ServiceBroker. Represents association between a service (reprensented by
 * name only) and how to pool the service (via an instance of an ObjectManagementPolicy and a
 * ServiceFactory). This class is not meant to be used by other objects other than those that have
 * complete understanding over the ServiceBroker.
 */
class ServiceRecord {

  /** Name of the service to be paired to its ObjectManagementPolicy */
  private final String name;

  /** The management policy to use in this pair */
  ObjectManagementPolicy policy = null;

  /** The factory to construct service objects for management in pool. */
  ServiceFactory factory;

  /**
   * @param name unique name of the service
   * @param policyClass class name (needs to be reachable) of the object management policy
   * @param factoryClass class name (needs to be reachable) of the factory.
   * @see ObjectManagementPolicy#setFactory(ServiceFactory)
   * @throws ServiceException2 if something is wrong during the creation of the policy or factory
   */
  ServiceRecord(String name, String policyClass, String factoryClass)
      throws ServiceException2 {
    this.name = name;

    try {
      // Both classes need an accessible no-argument constructor. Loading and instantiation
      // failures become ServiceException2 carrying only the message. A class of the wrong type
      // raises ClassCastException, which is not converted.
      this.policy = (ObjectManagementPolicy)Class.forName(policyClass).newInstance();
      this.factory = (ServiceFactory)Class.forName(factoryClass).newInstance();
      // The policy receives the factory only after both exist; a BrokerException from setFactory
      // becomes ServiceException2.
      this.policy.setFactory(this.factory);
    } catch (BrokerException e) {
      throw new ServiceException2(e.getMessage());
    } catch (ClassNotFoundException e) {
      throw new ServiceException2(e.getMessage());
    } catch (InstantiationException e) {
      throw new ServiceException2(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new ServiceException2(e.getMessage());
    }

  }

  /**
   * @param name unique name of the service
   * @param policy object management policy to use
   * @param factory service object factory to use
   * @throws ServiceException2 if the policy cannot be enabled for some reason.
   */
  ServiceRecord(String name, ObjectManagementPolicy policy,
      ServiceFactory factory) throws ServiceException2 {
    try {
      this.name = name;
      this.policy = policy;
      this.factory = factory;
      // publishService rejects a null policy and factory before this constructor runs.
      this.policy.setFactory(this.factory);
    } catch (BrokerException e) {
      throw new ServiceException2(e.getMessage());
    }
  }

  /**
   * @return name of the service in record
   */
  String getName() {
    return this.name;
  }

  /**
   * @return the policy of the record
   */
  ObjectManagementPolicy getPolicy() {
    return this.policy;
  }

  /**
   * @return the factory registered for this record
   */
  ServiceFactory getFactory() {
    return this.factory;
  }

  /**
   * Called when shutting down a service. Should contain cleanup methods.
   */
  void clear() {
    // Clear the policy first, then drop the references to the policy and the factory.
    this.policy.clear();
    // After clear, getPolicy and getFactory return null, so the record can no longer hand out
    // services.
    this.policy = null;

    this.factory = null;
  }
}
