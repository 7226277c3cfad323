package net.rim.shared.management;

/**
  * Descr
  * @Description: managed object or object factory not assign error messages.
  *
  */
public interface ManagementMessages 
{
    /**
      * Descr
      * @Description: error message that should be used when a Managed Object Factory has not been assigned.
      */
    String FACTORY_NULL_MESSAGE = "A ManagedObjectFactory was found null. A ManagedObjectFactory"
        + " has to be assigned to this ObjectManagementPolicy";
    /**
      * Descr
      * @Description: error message that should be used when an Object Pool has not been assigned.
      */
    String POOL_NULL_MESSAGE = "AnObjectPool was found null. An ObjectPool has to be assigned to this"
        + " PoolManagementPolicy";
}
