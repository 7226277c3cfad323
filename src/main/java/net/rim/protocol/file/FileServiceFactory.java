/*
 * Creates file service objects for an object pool: each call builds a new FileServiceImpl and
 * initializes it with properties, using the properties given to the constructor when none are
 * passed. Any exception during construction or initialization is wrapped in ObjectPoolException,
 * so pool callers see a single failure type.
 */
package net.rim.protocol.file;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

/**
 * The FileServiceFactory provides mechanisms to hold and instantiate new FileService objects
 *
 */
public class FileServiceFactory implements ManagedObjectFactory {
    private final Properties properties;

    /**
     * C'tor with configuration properties.
     * 
     * @param properties File service initialization parameters.  
     */
    public FileServiceFactory(Properties properties) {
        this.properties = properties;
    }

    /**
     * Create an instance of the ManagedObject
     * @see net.rim.shared.core.ManagedObjectFactory#createManagedObject()
     */
    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        return createManagedObject(properties);
    }

    /**
     * Create an instance of the ManagedObject
     * @see net.rim.shared.core.ManagedObjectFactory#createManagedObject(Properties)
     */
    @Override
    public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
        FileService fs;
        try {
            fs = new FileServiceImpl();
            // A service whose initialization throws is never returned to the pool.
            fs.initialize(properties);
        } catch (Exception e) {
            throw new ObjectPoolException(e);
        }
        return fs;
    }
}
