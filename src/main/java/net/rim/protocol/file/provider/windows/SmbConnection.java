/*
 * Per-connection holder of a jcifs SMB authenticator, obtained at construction from the
 * authorization service for the connect ID and the smb URL built from the connect string.
 * WinProvider.connectFor creates it. openFile turns WinPath values into WinFile objects bound to
 * it, and each WinFile reads getAuthenticator when it opens its SmbFile. destroy drops the
 * authenticator, suspend and resume only report true, and one ConnectionDomain instance is shared
 * by every connection.
 */
package net.rim.protocol.file.provider.windows;

import jcifs.smb.SmbExtendedAuthenticator;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkDomain;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.ProviderMismatchException;
import net.rim.protocol.file.common.FileServiceException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.authorization.AuthorizationService;

import org.ietf.jgss.GSSException;

/**
 * Obtains a Kerberos authenticator from the authorization service
 * for use with the jcifs SMB classes.
 */
public class SmbConnection implements NetworkConnection
{
    private SmbExtendedAuthenticator authenticator;
    private static final NetworkDomain domain = new ConnectionDomain();
   
   
    public SmbConnection( String connectID, String connectString)
        throws FileServiceException
    {
    	DeviceMappings.getInstance().lookup(connectID, false);
    	
    	//set authenticator to null in case we get an exception
    	authenticator = null;
    	
    	AuthorizationService auth = null;
    	// If the service cannot be acquired, the error is logged and construction goes on with
    	// auth null, so the connection ends up with a null authenticator instead of failing.
    	try{
    		auth = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
    	}catch( ServiceException2 e ){
    		if(SharedLogger.isEnabled( 2 )){
    	        SharedLogger.log( 2, "FileService: Failed to load authorization service" );
    	        SharedLogger.log( 2, e.getMessage() );
    	    }
    		auth = null;
    	}

    	try{
    		if( null != auth){
		    	// A reachable service that returns no authenticator is treated as an error, unlike
		    	// a missing service. Both this case and a GSSException reach the caller as
		    	// FileServiceException.
		    	authenticator = auth.getSmbAuthenticator(connectID, "smb:/" + connectString);

				if(null == authenticator){
					if( SharedLogger.isEnabled( 4 ) )
					{
						SharedLogger.log( 4, "FileService: Failed to get Kerberos Authentication" );
					}
					throw new FileServiceException("Failed to get Kerberos Authentication");
				}
    		}    	
    	}catch(GSSException e){
    		if( SharedLogger.isEnabled( 4 ) )
			{
				SharedLogger.log( 4, "FileService: Failed to get Kerberos Authentication" );
				SharedLogger.log( 4, e.getMessage() );
			}
    		throw new FileServiceException(e);
    	}

    }

	/**
	 * @see net.rim.protocol.file.NetworkConnection#destroy()
	 */
	@Override
	public void destroy()
	{
	    authenticator = null;
	}
    
    /**
     * @see net.rim.protocol.file.NetworkConnection#getDomain()
     */
    @Override
    public NetworkDomain getDomain()
    {
        return domain;
    }

    /**
     * @see net.rim.protocol.file.NetworkConnection#getLastException()
     */
    @Override
    public Exception getLastException() {
        return null;
    }

    /**
     * @see net.rim.protocol.file.NetworkConnection#openFile(NetworkPath)
     */
    @Override
    public NetworkFile openFile(NetworkPath path)
    {
        if( !(path instanceof WinPath) )
        {
            if( SharedLogger.isEnabled( 4 ) )
                SharedLogger.log( 4, "FileService: NetworkPath is incorrect type" );
            throw new ProviderMismatchException();
        }
        // Each call builds a new WinFile that reads the authenticator at that moment, so files
        // opened after destroy get null, while earlier ones keep their SmbFile.
        return new WinFile( (WinPath)path, this );
    }

    /**
     * @see net.rim.protocol.file.NetworkConnection#resume()
     */
    @Override
    public boolean resume()
    {
        return true;
    }

    /**
     * @see net.rim.protocol.file.NetworkConnection#suspend()
     */
    @Override
    public boolean suspend()
    {
        return true;
    }
	
    //public methods
    public SmbExtendedAuthenticator getAuthenticator()
    {
        return authenticator;
    }
}
