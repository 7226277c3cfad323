/*
 * Builds AuthorizationServiceImpl objects for the pool layer in one of two ways. The no-argument
 * create returns one lazily built, shared instance that is set up from the global public
 * properties. The Properties variant returns a fresh instance, set up from the supplied
 * properties, on every call.
 */
package net.rim.shared.service.authorization;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.shared.SharedLogger;

public class AuthorizationServiceFactory implements ManagedObjectFactory
{
    /**
     * Holds the shared result of the no-argument create; once it is set, later calls return it
     * without calling setup again.
     */
    private static AuthorizationServiceImpl instance;

    public AuthorizationServiceFactory()
    {
    }

    public ManagedObject create() throws ManagementException
    {
        try
        {
            // Instantiate the AuthorizationService if needed.
            if (instance == null)
            {
                AuthorizationServiceImpl service = new AuthorizationServiceImpl();
                // setup runs before the field is assigned, so a setup that throws leaves instance
                // null and the next call tries again.
                service.setup(RimPublicProperties.getInstance());
                instance = service;
            }
            return instance;
        }
        catch (Exception e)
        {
            // Any failure, including a ManagementException from setup, is rewrapped with a
            // localized creation message followed by the original exception's text.
            throw new ManagementException(
                " " + SharedLogger.getResource("AUTHORIZATIONSERVICE_CREATION")
                    + " "
                    + e.toString());
        }
    }

    public ManagedObject create(Properties props) throws ManagementException
    {
        try
        {
            // Each call yields a new, unshared service and leaves the cached instance untouched.
            AuthorizationServiceImpl authorizationService = new AuthorizationServiceImpl();
            authorizationService.setup(props);
            return authorizationService;
        }
        catch (Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }
}
