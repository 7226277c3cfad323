/*
 * Supplies AuthorizationService objects in two ways. The Properties overload builds and
 * initializes a new instance on every call. The no-argument overload lazily builds one shared
 * instance from RimPublicProperties and returns it on later calls. Both rewrap any failure as a
 * ManagementException.
 */
package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
  * Descr
  * @Description: authorization object management.
  *使用单例模式创建AuthorizationService
  */
public class AuthorizationObjectFactory implements ManagedObjectFactory 
{
    private static AuthorizationService service = null;
    
    public AuthorizationObjectFactory()
    {
        super();
    }
    
    public ManagedObject createManagedObject(Properties props) throws ManagementException
    {
        try 
        {
            AuthorizationService instance = new AuthorizationService();
            instance.init(props);
            return instance;
        } 
        catch (Exception e) 
        {
            throw new ManagementException(e.getMessage());
        }
    }
    
    public ManagedObject createManagedObject() throws ManagementException 
    {
        try 
        {
            // Holding the class lock makes the null check and the assignment one step, so
            // concurrent first callers get the same instance. Because service is set only after
            // init succeeds, a failed init leaves it null and the next call tries again.
            synchronized (AuthorizationObjectFactory.class)
            {
                if (service == null) 
                {
                    AuthorizationService instance = new AuthorizationService();
                    instance.init(RimPublicProperties.getInstance());
                    service = instance;
                }
                return service;
            }
        } 
        catch (Exception e) 
        {
            throw new ManagementException(new StringBuilder().append("AuthorizationService creation: ").append(e.toString()).toString());
        }
    }
}
