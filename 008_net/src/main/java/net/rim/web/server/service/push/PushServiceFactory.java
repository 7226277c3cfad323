package net.rim.web.server.service.push;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * Provides the single instance of the Push service.
 */
public class PushServiceFactory implements ManagedObjectFactory {

  /**
   * The single instance of the PushService
   */
  private static PushService pushServiceInstance = null;

  /**
   * Public constructor
   */
  public PushServiceFactory() { }

  /**
   * Returns the manageable object and initializes it using the public properties; if the object has already
   * been instantiated, it simply returns it.
   * @throws ManagementException if there is an error during retrieval of the Push service object.
   * @return the Push service ManagedObject
   */
  public ManagedObject createManagedObject() throws ManagementException {
    try {
      if (pushServiceInstance == null) {
        // Delegates to the properties form with the public properties; the null check there
        // repeats this one.
        pushServiceInstance = (PushService)createManagedObject(RimPublicProperties.getInstance());
      }
    } catch (Exception e) {
      throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
    }

    return pushServiceInstance;
  }

  /**
   * Returns the manageable object; if the object has not already been instantiated, it is created,
   * initialized with the specified properties and started.
   * @param properties the properties to initialize the service with
   * @return the Push service ManagedObject
   */
  public ManagedObject createManagedObject(Properties properties) throws ManagementException {
    try {
      // Properties only take effect on first creation; once an instance exists, later calls return
      // it and ignore the argument.
      if (pushServiceInstance == null) {
        // The field is set only after init and start succeed, so if either throws, later calls
        // create and initialize a new instance.
        PushService service = new PushServiceImpl();
        service.init(properties);
        service.start();
        pushServiceInstance = service;
      }
    } catch (Exception e) {
      throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
    }

    return pushServiceInstance;
  }

}
