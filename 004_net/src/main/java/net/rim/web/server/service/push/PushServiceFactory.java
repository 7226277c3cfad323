package net.rim.web.server.service.push;

/**
* Creates the Push service.
*
*/
public class PushServiceFactory implements net.rim.shared.management.ManagedObjectFactory
{
    
    /**
     * Shared by all factory instances; set by the first successful null check and never cleared
     * here.
     */
    static private PushService s_instance = null;

    /**
     * Constructor
     */
    public PushServiceFactory()
    {
    }

  /**
  * Create the service.
  * 
  * @return the new service. 
  */
  public net.rim.shared.management.ManagedObject createManagedObject() throws net.rim.shared.management.ManagementException
  {
    // Public properties are read only when no service exists yet; afterwards the stored one is
    // returned.
    try
    {
      // if instance hasn't been created
      if ( s_instance == null )
      {
	      // get public properties 
	      java.util.Properties props = net.rim.application.ipproxyservice.RimPublicProperties.getInstance();
	      
	      // create the new push service
 	      s_instance = (PushService) createManagedObject( props );
      }
      
      return s_instance;
    }
    catch ( Exception ex )
    {
      throw new net.rim.shared.management.ManagementException( net.rim.shared.SharedLogger.getResource( "PUSHSERVICEFACTORY_FAILED" ) + " " + ex.toString() ); 
    }
  }

  /**
  * Create the service.
  * 
  * @param props the service's properties. 
  * @return the new service. 
  */
  public net.rim.shared.management.ManagedObject createManagedObject( java.util.Properties props ) throws net.rim.shared.management.ManagementException
 {
    // The props argument only matters on the first call; later calls ignore it.
    try
    {
      // if instance hasn't been created
      if ( s_instance == null )
	{
	  // create the new push service
	  PushService service = new PushServiceImpl();

	  // initialize the service
	  service.init( props );
	  
	  // start the service
	  service.start();

	  s_instance = service;
      }

      return s_instance;
    }
    catch ( Exception ex )
    {
      // The cause is not attached; only its toString text is appended to the resource message.
      throw new net.rim.shared.management.ManagementException( net.rim.shared.SharedLogger.getResource( "PUSHSERVICEFACTORY_FAILED" ) + " " + ex.toString() ); 
    }
  }
}
