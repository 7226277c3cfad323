package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
  * Descr
  * @Description: default object management policy class.
  *
  */
public class DefaultObjectManagementPolicy implements ObjectManagementPolicy, LogCode 
{
    private ManagedObjectFactory managedObjectFactory;

    public DefaultObjectManagementPolicy() 
    {
        super();
    }
    
    /**
      * Descr
      * @Description: acquire managed object.
      */
    public ManagedObject aquireManagedObject(Properties props) throws ManagementException 
    {
        // Without an assigned factory, acquiring always fails with FACTORY_NULL_MESSAGE instead of
        // returning null.
        if (this.managedObjectFactory == null) 
        {
            throw new ManagementException(ManagementMessages.FACTORY_NULL_MESSAGE);
        } 
        else 
        {
            // Each call goes to the factory, which decides whether a new or shared object comes
            // back.
            return this.managedObjectFactory.createManagedObject(props);
        }
    }
    
    /**
      * Descr
      * @Description: acquire managed object.
      */
    public ManagedObject aquireManagedObject() throws ManagementException 
    {
        if (this.managedObjectFactory == null) 
        {
            throw new ManagementException(ManagementMessages.FACTORY_NULL_MESSAGE);
        } 
        else 
        {
            return this.managedObjectFactory.createManagedObject();
        }
    }
    
    /**
      * Descr
      * @Description: assign a managed object creator.
      */
    public void assignManagedObjectCreator(ManagedObjectFactory mofac) throws ManagementException 
    {
        // Null is accepted here; later acquire calls then throw.
        this.managedObjectFactory = mofac;
    }
    
    /**
      * Descr
      * @Description: release managed object.
      */
    public void releaseManagedObject(ManagedObject object) throws ManagementException 
    {
        // A null object throws NullPointerException here.
        object.finalizeObject();
        object = null;
    }
    
    /**
     * Removing does exactly what releasing does.
     */
    public void removeManagedObject(ManagedObject object) throws ManagementException
    {
        releaseManagedObject(object);
    }
    
    /**
      * Descr
      * @Description: clear the assigned managed object factory.
      */
    public void clear() 
    {
        this.managedObjectFactory = null;
    }
    
    /**
      * Descr
      * @Description: get object type.
      */
    public int getType() 
    {
        return 1;
    }
}
