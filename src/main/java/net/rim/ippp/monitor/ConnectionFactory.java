package net.rim.ippp.monitor;

import java.util.Properties;

import net.rim.ippp.monitor.stats.MonitorConnection;
import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.ippp.pool.ManagementException;

/**
 * This object is responsible for creating new connections as needed.
 */

public class ConnectionFactory implements ManagedObjectFactory {

    private Properties properties;

    public ConnectionFactory(Properties props) {
        properties = props;
    }

    /**
     * Uses the properties given at construction.
     */
    public ManagedObject create() throws ManagementException {
        return create(properties);
    }

    /**
     * Creates a connection and sets it up with the given properties.
     */

    public ManagedObject create(Properties props) throws ManagementException {
        try {
            MonitorConnection connection = new MonitorConnection();
            connection.setup(props);
            return connection;
        }
        catch (Exception e) {
            // Any setup failure becomes a ManagementException carrying only the message; the
            // original exception type and stack trace are dropped.
            throw new ManagementException(e.getMessage());
        }
    }

}
