/*
 * Message texts for ManagementException when a policy is used before its pool or factory has been
 * assigned.
 */
package net.rim.shared.management;

/**
* ErrorMessages contains string constants used to create exceptions
*/
public interface ErrorMessages {
	public final static String poolNullMessage = "AnObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy";
	public final static String factoryNullMessage =
		"A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy";

}
