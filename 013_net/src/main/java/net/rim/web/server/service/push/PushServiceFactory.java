/*
 * Keeps a single push service in a static field and returns it from both factory methods once it
 * is built. The no-argument form builds it from RimPublicProperties.getInstance(). The Properties
 * form creates a PushServiceImpl, initializes it with the properties, starts it, and only then
 * stores it. An exception in either path is rethrown as a ManagementException whose text joins the
 * PUSHSERVICEFACTORY_FAILED resource text with the cause's toString.
 */
package net.rim.web.server.service.push;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

public class PushServiceFactory implements ManagedObjectFactory {

    private static PushService service = null;

    public PushServiceFactory() {
        super();
    }

    @Override
    public ManagedObject createManagedObject() throws ManagementException {
        try {
            if (service == null) {
                service = (PushService) createManagedObject(RimPublicProperties.getInstance());
            }
            return service;
        } catch (Exception ex) {
            throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " "
                    + ex.toString());
        }
    }

    @Override
    public ManagedObject createManagedObject(Properties properties) throws ManagementException {
        try {
            // Once a service exists, later calls return it and ignore whatever properties they
            // pass in.
            if (service == null) {
                // service is assigned only after init and start succeed. If either throws, the
                // next call builds a new instance.
                PushService created = new PushServiceImpl();
                created.init(properties);
                created.start();
                service = created;
            }
            return service;
        } catch (Exception ex) {
            throw new ManagementException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " "
                    + ex.toString());
        }
    }
}
