package net.rim.protocol.im.connection;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.im.connection.handler.ConnectionHandler;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.authorization.AuthorizationService;

/**
The top level class for all connections.  All connections
will either be a device connection or a server connection.
*/
public abstract class Connection 
{

    // Caches connection handler classes by their fully qualified name so that the
    // class lookup is done only once per handler.
    static Hashtable connectionHandlers         = new Hashtable();
    
    static AuthorizationService authorizationService = null;    
    
    /**
    Instantiate the local service
    */     
    static
    {    
        // Acquire the authorization service
        try
        {   
            try
            {                
                authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
            }
            catch (Exception he)
            {               
                authorizationService = null;
            }
        }
        catch (Exception ce) {throw new RuntimeException(ce.getMessage());}
    } 

    // Connection handler for this connection
    protected ConnectionHandler            connectionHandler              = null;
    protected String                       connectionHandlerName;
    
    
    /**
    Lazy loads a connection handler which will be used to handle the connection
    @return a connectionHandler
    @throws IOException if the connection handler cannot be created
    */
    public ConnectionHandler getConnectionHandler() throws IOException
    {
		if (null == connectionHandler)
		{
				    
		    try
		    {
		    	
		        String     handlerName    = getConnectionHandlerName().toLowerCase();
		        String     handlerCategory = getConnectionHandlerCategory().toLowerCase();
		        Class      cls            = null;

		        if (handlerName.equals(""))
		        {
		            // By default the connection handler should be tcp unless otherwise specified
		            handlerName = "tcp";
		        }
			    
                // Create the connection handler signature
                StringBuffer sb = new StringBuffer(126);
                sb.append("net.rim.protocol.im.connection.handler").append('.').append(handlerCategory).append('.').append(handlerName).append('.').append("Handler");
                
                // Create the connection handler based on the category and name
                String connectionSignature      = (sb.toString());
		        
				// See if the connectionHandler class is already in the hashtable
				cls = ((Class) connectionHandlers.get(connectionSignature));
				
				// If it's not in the hashtable load the class
				if (cls == null)
				{
				    // Load the class as specified by the classpath
				    cls = (Class.forName(connectionSignature));
	                
				    // Put the loaded class in the hashtable for future use 
	                connectionHandlers.put(connectionSignature, cls);
				}
				
	            // Instantiate the specific connection handler
	            connectionHandler = (ConnectionHandler) cls.newInstance();			    
			    
		    }		    
		    catch (Throwable t) {throw new IOException(t.toString());}        
		}     
        
        return connectionHandler;
    }
        
    /**
    Returns the category of the connection handler for this connection
    @return the category of the connection handler that should be employed for this connection
    */
    abstract public String getConnectionHandlerCategory();
    
        
    /**
    Returns the name of the connection handler for this connection
    @return the name of the connection handler that should be employed for this connection
    */
    public String getConnectionHandlerName()
    {
        return connectionHandlerName;
    }
        
    /**
    Assigns the connection handler name
    @param connectionHandlerName the desired name of the connection handler
    */
    public void setConnectionHandlerName(String connectionHandlerName)
    {
        this.connectionHandlerName = connectionHandlerName;
    }

    /**
     * Checks that the user is allowed IM traffic.
     * @param user - the identity of the user 
     * @throws SecurityException if the user is not allowed or the check fails
     */    
    public void defaultAllowUser(String user) throws SecurityException
    {        
        if (authorizationService != null && user != null)
        {
            try
            {
                if (! (authorizationService.isPrincipalInRole(user, "im")) )
                {
                    throw new SecurityException (Logger2.getResource("NOT_ALLOWED") + user);
                }             
            }
            catch (Exception e)
            {
                throw new SecurityException(e.getMessage());
            }
        }        
    }    
    
}
