/*
 * Objects set up from properties and ended with finalizeObject when a policy releases them.
 */
package net.rim.shared.management;

import java.util.Properties;

public interface ManagedObject {

	public void init(Properties prop) throws ManagementException;

	public Properties getProperties();

	public void finalizeObject() throws ManagementException;

}
