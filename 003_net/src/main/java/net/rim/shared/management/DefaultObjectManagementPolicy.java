/*
 * Creates managed objects through a factory that must be assigned first, and ends them by calling
 * finalizeObject. Calling clear drops the factory, so acquisition fails again until a new one is
 * assigned.
 */
package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

public class DefaultObjectManagementPolicy implements ObjectManagementPolicy, LogCode {

	private ManagedObjectFactory factory;

	public ManagedObject aquireManagedObject(Properties prop) throws ManagementException {
		// Fails with the shared factory-null message instead of a NullPointerException.
		if (factory == null) {
			throw new ManagementException(ErrorMessages.factoryNullMessage);
		}
		return factory.createManagedObject(prop);
	}

	public ManagedObject aquireManagedObject() throws ManagementException {
		if (factory == null) {
			throw new ManagementException(ErrorMessages.factoryNullMessage);
		}
		return factory.createManagedObject();
	}

	public void assignManagedObjectCreator(ManagedObjectFactory factory) throws ManagementException {
		this.factory = factory;
	}

	public void releaseManagedObject(ManagedObject obj) throws ManagementException {
		obj.finalizeObject();
		obj = null;
	}

	/**
	 * Under this policy, removal is handled exactly as release.
	 */
	public void removeManagedObject(ManagedObject obj) throws ManagementException {
		releaseManagedObject(obj);
	}

	public void clear() {
		factory = null;
	}

	public int getType() {
		return PolicyTypes.typeDefault;
	}
}
