/*
 * Lifecycle for managed objects: setup and reconfigure take Properties, getProperties reports them
 * so policies can match cached objects, and destroy ends the object.
 */
package net.rim.ippp.pool;

import java.util.Properties;

public interface ManagedObject {
    public void setup(Properties properties) throws ManagementException;

    public void reconfigure(Properties properties) throws ManagementException;

    public Properties getProperties();

    public void destroy() throws ManagementException;
}
