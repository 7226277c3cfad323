/*
 * Creates JdbcConnection objects for the object pool, each bound to the JdbcPoolService given at
 * construction. The no-argument createManagedObject uses the Properties stored by setProperties,
 * so setProperties must be called first, and any failure, such as null properties, comes back as
 * ObjectPoolException.
 */
package net.rim.shared.service.jdbc2;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

public class JdbcConnectionFactory implements ManagedObjectFactory {

    /**
     * Handed to every JdbcConnection created here, which use it for data source lookup and pool
     * logging.
     */
    final JdbcPoolService connectionManager;

    private Properties properties;

    /**
     * Creates a factory for JDBC connections.
     * 
     * @param service the JdbcPoolService whose data sources the created
     *            connections use.
     */
    public JdbcConnectionFactory(final JdbcPoolService service) {
        connectionManager = service;
    }

    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        try {
            return createManagedObject(properties);
        } catch (final Exception e) {
            throw new ObjectPoolException(e);
        }
    }

    @Override
    public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
        JdbcConnection conn = null;
        try {

            // Database.URL becomes the URL used in connection statistics, and
            // Database.DatabaseName names the data source that each getConnection looks up.
            String sourceID = properties.getProperty("Database.URL");
            String dataSourceName = properties.getProperty("Database.DatabaseName");
            String userId = properties.getProperty("Database.UserID");
            String password = properties.getProperty("Database.Password");
            conn = new JdbcConnection(connectionManager, sourceID, dataSourceName, userId, password);

        } catch (Exception e) {
            throw new ObjectPoolException(e);
        }

        return conn;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
