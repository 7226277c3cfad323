package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

/**
 * Implements the ManagedObjectFactory for the AuthorizationService
 * implementation.
 * 
 *
 */
public class AuthorizationServiceFactory implements ManagedObjectFactory
{
    /**
     * Shared by every call to the no-argument createManagedObject. The Properties overload always
     * builds a fresh instance and never touches this field.
     */
    private static AuthorizationServiceImpl instance = null;
    
    /**
     * Creates the AuthorizationService instance
     * 
     * @return the AuthorizationService instance
     * @exception ObjectPoolException thrown if there was an error in creating the ManagedObject
     */
    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException
    {   
        try
        {
            synchronized ( AuthorizationServiceFactory.class )
            {
                if ( instance == null )
                {
                    AuthorizationServiceImpl service = new AuthorizationServiceImpl();
                    // The shared instance is configured from the global RimPublicProperties, and
                    // kept only once that succeeded.
                    service.initialize( RimPublicProperties.getInstance() );
                    instance = service;
                }
                return instance;
            }
        }
        catch ( Exception e )
        {
            // Any exception from construction or initialize is wrapped with the resource message
            // for this service.
            throw new ObjectPoolException( SharedLogger.getResource( "AUTHORIZATIONSERVICE_CREATION" ), e );
        }
    }
    
    /**
     * Creates the AuthorizationService instance using the specified properties
     *
     * @param properties 
     * @return the instance of ManagedObject
     * @exception ObjectPoolException thrown if there was an error in creating the ManagedObject
     */
    @Override
    public ManagedObject createManagedObject( Properties properties ) throws ObjectPoolException
    {
        try
        {   
            AuthorizationServiceImpl mco = new AuthorizationServiceImpl();
            mco.initialize( properties );
            return mco;
        }
        catch (Exception e)
        {
            // Wrapped without a message, unlike the no-argument variant.
            throw new ObjectPoolException( e );
        }
    }

}
