package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * Creates a Management object backed by a Authorization Service.
 */
public class AuthorizationServiceFactory implements ManagedObjectFactory {
  /**
   * Shared by every call to createManagedObject() with no arguments. It is not used by the
   * Properties overload.
   */
  private static AuthorizationServiceImpl instance;
  
  /**
   * @see ManagedObjectFactory#createManagedObject()
   */
  public ManagedObject createManagedObject() throws ManagementException {
    try {
      // The instance is created and initialized from RimPublicProperties until a call succeeds. Later
      // calls return it without re-reading properties.
      if (instance == null) {
        AuthorizationServiceImpl created = new AuthorizationServiceImpl();
        created.init(RimPublicProperties.getInstance());
        instance = created;
      }
      
      return instance;
    } catch (Exception e) {
      throw new ManagementException("AuthorizationService creation: " + e.toString());
    }
  }
  
  /**
   * @see ManagedObjectFactory#createManagedObject(Properties)
   */
  public ManagedObject createManagedObject(Properties properties) throws ManagementException {
    try {
      // Each call builds a separate, unshared instance initialized from the given properties.
      AuthorizationServiceImpl as = new AuthorizationServiceImpl();
      as.init(properties);
      return as;
    } catch (Exception e) {
      // Only the message is kept. The exception type and stack trace are dropped.
      throw new ManagementException(e.getMessage());
    }
  }
}
