package net.rim.protocol.im.service;

import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.groupwise.GroupwiseService;
import net.rim.protocol.im.service.ocwa.OcwaService;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.protocol.im.service.xmpp.jabber.JabberService;
import net.rim.protocol.im.service.xmpp.lcs.LcsService;
import net.rim.utility.IntHashtable;

/**
 * Factory that creates instances of a given IMService object
 */
public class IMServiceFactory {

  /**
   * Numeric service ids 1 to 5 map to names. Id 0 is reserved for the feature-based default in
   * getService(int).
   */
  public static IntHashtable mapping = new IntHashtable();
  /**
   * Names allowed for explicit ids. The list starts empty, so every non-zero id is rejected until
   * names are inserted.
   */
  public static Vector<String> services = new Vector<String>();
    
    static {
        mapping.put( 1, "sametime" );
        mapping.put( 2, "lcs" );
        mapping.put( 3, "groupwise" );
        mapping.put( 4, "ocwa" );
        mapping.put( 5, "jabber" );
    }
    
    /**
     * Inserts all the service types into the vector to check
     */
    public static void insertAllServices() {
        // Calling this twice adds duplicates. That is harmless because the list is only checked
        // with contains.
        services.add( "sametime" );
        services.add( "lcs" );
        services.add( "groupwise" );
        services.add( "ocwa" );
        services.add( "jabber" );
    }
    
    /**
     * Inserts the specified service if it is a known service name
     */
    public static void insertService( String service ) {
        if ( mapping.contains( service ) )
            services.add( service );
    }
    
    /**
     * Gets the service for the first enabled feature
     * @return the default service, or null if no service feature is enabled
     * @throws ServerException the ServerException
     */
    public static IMService getService() throws ServerException {
		// Priority order is sametime, groupwise, lcs, ocwa, jabber, which is not the id order.
		// Callers must handle a null result.
		if ( Features.hasFeature( "sametime" ) ) {
           return SametimeService.getInstance();
		} else if ( Features.hasFeature( "groupwise" ) ) {
            return GroupwiseService.getInstance();
        } else if ( Features.hasFeature( "lcs" ) ) {
            return LcsService.getInstance();
        } else if ( Features.hasFeature( "ocwa" ) ) {
            return OcwaService.getInstance();
        } else if ( Features.hasFeature( "jabber" ) ) {
            return JabberService.getInstance();
        } else {
            return null;
        }
    }

    
    /**
     * Gets the service with the specified id
     * @param serviceID - the requested service's ID
     * @return the requested service
     * @throws ServerException if the service is not implemented
     * or not supported
     */
    public static IMService getService( int serviceID )
            throws ServerException {

        // if the ID is zero then return the default
        // service
        if ( serviceID == 0 ) {
            // The default path checks enabled features only. It does not consult the services
            // list.
            return getService();
        } else {
            String serviceName  = (String) mapping.get( serviceID );
            
            // An id must both map to a name and have that name enabled through insertService or
            // insertAllServices.
            if ( serviceName == null || !services.contains( serviceName ) )
                throw new ServerException( "IM Service ID not implemented" );
            
            if ( serviceName.equalsIgnoreCase("sametime") ) {
                return SametimeService.getInstance();
            } else if ( serviceName.equalsIgnoreCase("groupwise") ) {
                return GroupwiseService.getInstance();
            } else if ( serviceName.equalsIgnoreCase("lcs") ) {
                return LcsService.getInstance();
            } else if ( serviceName.equalsIgnoreCase("ocwa") ) {
                return OcwaService.getInstance();
            } else if ( serviceName.equalsIgnoreCase("jabber") ) {
                return JabberService.getInstance();
            } else {
                // Reached only if mapping gains a name that has no branch above.
                throw new ServerException( IMLogger.getResource(
                        "IM_PROXY_SERVICE_NOT_SUPPORTED" ) );
            }

        }

    }

}
