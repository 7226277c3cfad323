/*
 * Creates and initializes the log service handed to an object pool, choosing the implementation
 * from the logger type property.
 */
package net.rim.shared.service.log;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

public class LogServiceFactory implements ManagedObjectFactory, LoggingConfigKeys {

    private Properties properties;


    public LogServiceFactory(Properties properties) {
        super();
        this.properties = properties;
    }

    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        // Uses the properties given at construction or by the latest call of the overload.
        return this.createManagedObject(this.properties);
    }

    @Override
    public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
        try {

            // Replaces the stored properties, so later no-argument calls use these.
            this.properties = properties;
            LogService logService = null;
            // Only the exact, case-sensitive value "log4j" selects the shared MdsLogService
            // instance; a missing or other value gets a new LogService2.
            if(("log4j".equals(this.properties.getProperty(loggerTypeKey)))) {
                logService = MdsLogService.getInstance();

            } else {
                logService = new LogService2();

            }
            logService.initialize(this.properties);

            return logService;

        }catch(Exception ex) {
            // Any failure, including one from initialize, reaches the pool wrapped in
            // ObjectPoolException.
            throw new ObjectPoolException(ex);

        }
    }
}
