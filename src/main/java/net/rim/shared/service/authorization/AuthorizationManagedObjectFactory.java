package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * AuthorizationManagedObjectFactory serves as a ManagedObject builder for AuthorizationService
 * implementation.
 */

public class AuthorizationManagedObjectFactory implements ManagedObjectFactory {

  /* singleton instance of the ManagedObject */
  private static AuthorizationServiceImpl authorizationService = null;

  /**
   * method signature from ManagedObjectFactory.
   * Use the RimPublicProperties to initialize the shared AuthorizationServiceImpl object.
   *
   * @return  the shared AuthorizationServiceImpl object
   *
   * @exception ManagementException
   */
  public ManagedObject createManagedObject() throws ManagementException {
    // only one instance of this service is created
    try {
      // Only the first call builds the instance and initializes it from RimPublicProperties; every
      // later call returns that same object.
      if (authorizationService == null) {
        AuthorizationServiceImpl service = new AuthorizationServiceImpl ();
        service.init (RimPublicProperties.getInstance());
        authorizationService = service;
      }
  
      return (authorizationService);
    }
    catch (Exception e) {
      // Any failure is rethrown as ManagementException, and the original exception survives only
      // as text in the message.
      throw new ManagementException (" " + SharedLogger.getResource ("AUTHORIZATIONSERVICE_CREATION") + " " + e.toString());
    }
  }

  /**
   * method signature from ManagedObjectFactory.
   * Use the passed in properties to initialize a AuthorizationServiceImpl object.
   *
   * @return  a new AuthorizationServiceImpl object
   *
   * @exception ManagementException
   */
  public ManagedObject createManagedObject(Properties properties) throws ManagementException {
    try {
      // Unlike the no-argument version, this always builds a new instance and leaves the shared
      // one untouched.
      AuthorizationServiceImpl paService = new AuthorizationServiceImpl();
      paService.init(properties);

      return paService;
    } catch( Exception e ) {
      throw new ManagementException (e.getMessage ());
    }
  }

}
