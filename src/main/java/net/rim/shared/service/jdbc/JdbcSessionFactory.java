/*
 * Creates JDBC service objects for an object pool: each create call chooses one of two service
 * implementations from a configuration flag, initializes it with the properties and returns it as
 * a managed object.
 */
package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.jdbc2.JdbcPoolService;

public class JdbcSessionFactory implements ManagedObjectFactory {
    private Properties properties;

    public JdbcSessionFactory(Properties properties) {
        this.properties = properties;
    }

    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        return createManagedObject(this.properties);
    }

    @Override
    public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
        // The given properties replace the stored ones, so later no-argument calls reuse the
        // latest set.
        this.properties = properties;
        JdbcService jdbcService;
        // A missing key defaults to "false", selecting JdbcServiceImpl; only "true" in any case
        // selects JdbcPoolService.
        if (properties.getProperty("Database.Oracle.use.datasource", "false").equalsIgnoreCase("true")) {
            jdbcService = new JdbcPoolService();
        } else {
            jdbcService = new JdbcServiceImpl();
        }
        try {
            jdbcService.initialize(properties);
        } catch (Exception e) {
            // Any initialization failure reaches callers as ObjectPoolException.
            throw new ObjectPoolException(e);
        }
        return jdbcService;
    }
}
