/*
 * Creates AuthorizationServiceImpl instances for the management layer. The no-argument method
 * lazily builds one shared instance, initialized from the public properties, and returns it on
 * every later call. The Properties overload builds and initializes a new, unshared instance on
 * each call. Both wrap any initialization failure in a ManagementException.
 */
package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * @see AuthorizationService
 */
public class AuthorizationServiceFactory implements ManagedObjectFactory {

  // MEMBERS

  // Shared instance returned by createManagedObject().
  //
  private static AuthorizationServiceImpl instance = null;

  /** Constructor */
  public AuthorizationServiceFactory( )
  {
    super( );
  }

  /**
   * @see ManagedObjectFactory#createManagedObject()
   */
  public ManagedObject createManagedObject( ) throws ManagementException
  {
    try {
      if ( instance == null ) {
        // Instantiate and init the shared instance with the public properties.
        //
        AuthorizationServiceImpl impl = new AuthorizationServiceImpl( );
        impl.init( RimPublicProperties.getInstance( ) );
        // The field is assigned only after init succeeds, so a failed init leaves it null and the
        // next call tries again.
        instance = impl;
      }
    } catch ( Exception e ) {
      throw new ManagementException( " " + SharedLogger.getResource( "AUTHORIZATIONSERVICE_CREATION" ) 
                                            + " " + e.toString( ) );
    }
    return instance;
  }

  /**
   * Create a managedObject with Properties object.
   *
   * @see ManagedObjectFactory#createManagedObject()
   */
  public ManagedObject createManagedObject( Properties props ) throws ManagementException
  {
    try {
      AuthorizationServiceImpl auth = new AuthorizationServiceImpl( );
      auth.init( props );
      return auth;
    } catch ( Exception e ) {
      // Only the cause's message is kept here, whereas the shared path also adds a resource text
      // and the full toString of the cause.
      throw new ManagementException( e.getMessage( ) );
    }
  }
}
