/*
 * Hands out, from a single shared factory, the backend that stores the Admin configuration,
 * choosing by the "db" feature.
 */
package net.rim.shared.service.admin;

import net.rim.application.ipproxyservice.Features;

/**
 * Creates the backend that keeps the Admin service's configuration: the configuration database
 * when the "db" feature is present, else none.
 */
public class ServiceFactory
{
    private static ServiceFactory instance;

    public static synchronized ServiceFactory getInstance()
    {
        if( instance == null )
        {
            instance = new ServiceFactory();
        }
        return instance;
    }

    private ServiceFactory()
    {
    }

    /**
     * @return a new backend, or null without the "db" feature.
     */
    public AdminBackend createAdminService()
    {
        // Without the "db" feature there is no backend, and callers get null.
        if( !Features.hasFeature( "db" ) )
        {
            return null;
        }
        // A new loader is made on every call; nothing is cached here.
        return new MdsDatabaseConfigLoader();
    }
}
