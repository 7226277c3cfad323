package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

import net.rim.ippp.app.core.management.service.ManagedService;

/**
 * Service that pushes service book records; defines the constant for the service name.
 *
 */
public interface ServiceBookService extends ManagedService
{
    /**
     * name of this service
     */
    public static final String SERVICE_BOOK_NAME = "SERVICE_BOOK";
    
}
