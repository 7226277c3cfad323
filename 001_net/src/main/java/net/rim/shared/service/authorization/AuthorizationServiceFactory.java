/*
 * Supplies the authorization service in two ways: getService lazily builds one shared instance
 * from the application-wide public properties, while createService builds a new, unshared instance
 * from the given configuration on every call. Either way a failed initialization is reported as a
 * BrokerException.
 */
package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.internal.base.core.broker.BaseService;
import net.rim.ippp.internal.base.core.broker.BrokerException;
import net.rim.ippp.internal.base.core.broker.ServiceFactory;
import net.rim.shared.SharedLogger;

public class AuthorizationServiceFactory implements ServiceFactory
{
  private static AuthorizationServiceImpl instance;

  public BaseService 
    getService()
    throws BrokerException
  {
    try
    {
      synchronized (AuthorizationServiceFactory.class)
      {
        if (instance == null)
        {
           final AuthorizationServiceImpl service = new AuthorizationServiceImpl();
           service.initialize(RimPublicProperties.getInstance());   
           // Assigned only after initialize succeeds, so a failure leaves it null and the next
           // call retries under the same class lock.
           instance = service;
        }
        return instance;
      }
    }
    catch (
      final Exception e)
    {
      throw new BrokerException(" " 
        + SharedLogger.getResource("AUTHORIZATIONSERVICE_CREATION") + " " + e.toString());
    }
  }

  public BaseService
    createService(
      final Properties config)
    throws BrokerException
  {
    try
    {
      final AuthorizationServiceImpl service = new AuthorizationServiceImpl();
      service.initialize(config);
      return service;
    }
    catch (
      final Exception e)
    {
      throw new BrokerException(e.getMessage());
    }
  }
}
