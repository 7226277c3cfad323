package net.rim.shared.service.admin;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * Creates AdminServices
 */
public class AdminServiceFactory implements ManagedObjectFactory
{
    // the properties to use when creating the admin services
    private Properties properties;
    
    // Create the factory with the default properties for new admin services
    public AdminServiceFactory(Properties properties)
    {
        // Kept as given and used for every no-argument creation, so later changes to this object
        // affect admin services created afterwards.
        this.properties = properties;    
    }
    
    /**
     * @see net.rim.shared.management.ManagedObjectFactory.createManagedObject()
     */
    public ManagedObject createManagedObject() throws ManagementException 
    {
        return createManagedObject(properties);
    }
    
    /**
     * @see net.rim.shared.management.ManagedObjectFactory.createManagedObject(Properties)
     */        
    public ManagedObject createManagedObject(Properties properties)
            throws ManagementException
    {
        try
        {    
            // Each call builds and initializes a new instance. Any reuse of instances is up to the
            // management policy.
            AdminServiceImpl admin = new AdminServiceImpl();
            admin.init(properties);
            return admin;
        }
        catch(Exception e)
        {   
            // Any failure, including a runtime exception from init, is rethrown as a
            // ManagementException with only its message.
            throw new ManagementException(e.getMessage());
        }
    }
}
