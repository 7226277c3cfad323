/*
 * Builds DatabaseConfig objects from three connection properties. Settings come either from a
 * config stored through setConfig or from a Properties argument. Any failure is rethrown as a
 * ManagementException that carries only the original message.
 */
package torbeto.mirrim.gateway;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

public class DatabaseManagedObjectFactory implements ManagedObjectFactory {

	private Properties config;
	
	public ManagedObject createManagedObject() throws ManagementException {

		try {
			// If setConfig was never called, config is null, so the call below throws
			// NullPointerException. That exception is turned into a ManagementException.
			return createManagedObject(config);
		} catch (Exception e) {
			throw new ManagementException(e.getMessage());
		}
	}

	public ManagedObject createManagedObject(Properties config) throws ManagementException {

		try {
			// A missing key yields null, which is passed to DatabaseConfig unchanged.
			String url = config.getProperty("Database.URL");
			String user = config.getProperty("Database.UserID");
			String passwd = config.getProperty("Database.Password");

			return new DatabaseConfig(url, user, passwd);

		} catch (Exception e) {
			throw new ManagementException(e.getMessage());
		}

	}

	public void setConfig(Properties config) {
		this.config = config;
	}

	public Properties getConfig() {
		return config;
	}
}
