package torbeto.mirrim.protocol;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * Factory that creates and starts the Push service.
 *
 */
public class PushServiceFactory implements ManagedObjectFactory {
	private static PushService service;

    /**
     * Create a new instance of the protocol service object.
     * @return the service object
     * @throws ManagementException an error has occurred
     */
    public ManagedObject createManagedObject() throws ManagementException {
        try {
            final PushService service =
                new PushService();
            // init must come before start; this overload reads the global public properties.
            service.init(RimPublicProperties.getInstance());
            service.start();
            // Every call builds and starts a new service; nothing is cached or reused.
            return service;
        }
        catch (Exception e) {
            // Any Exception from construction, init or start is reported only through its toString
            // text, and its stack trace is not kept. Errors pass through unwrapped.
            throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
        }
    }

    /**
     * Create a new instance of the protocol service object.
     * @param properties the service properties
     * @return the service object
     * @throws ManagementException an error has occurred
     */
    public ManagedObject createManagedObject(final Properties properties) throws ManagementException {
        try {
            final PushService service =
                new PushService();
            // The same as the no-argument overload, but init reads the caller's properties.
            service.init(properties);
            service.start();
            return service;
        }
        catch (Exception e) {
            throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString());
        }
    }
}
