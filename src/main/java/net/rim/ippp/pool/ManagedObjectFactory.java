/*
 * Creates managed objects, either with no arguments or from a given Properties set.
 */
package net.rim.ippp.pool;

import java.util.Properties;

public interface ManagedObjectFactory {

    public ManagedObject create() throws ManagementException;

    public ManagedObject create(Properties props) throws ManagementException;


}
