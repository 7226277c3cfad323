package net.rim.shared.service.authorization;

import net.rim.application.ipproxyservice.IPProxyServiceConstants;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * 
 * This class handles the AD action
 * 
 *
 */
public class ADProperties implements IPProxyServiceConstants
{   
    /**
     * Set only by the static initializer. Every public method returns early when it is false, so
     * callers need not check enabled() first.
     */
    private static boolean _libLoaded = false;
    private static String domainName = null;
    
    /**
     * Tries three locations in order and stops at the first that loads: the library path by name,
     * then ADA.dll in "bin" two levels above the working directory, then ADA.dll in "bin" under
     * the working directory.
     */
    static 
    {
        try
        {
            System.loadLibrary("ADA");
            _libLoaded = true;
        }
        catch ( UnsatisfiedLinkError e )
        {
            _libLoaded = false;
        }
        
        if( !_libLoaded )
        {
            try
            {
                // user.dir is the JVM's working directory, so this path is relative to where the
                // process was started.
                String binDir = System.getProperty( "user.dir" ) + "/../../bin";
                System.load( binDir + "/ADA.dll" );
                _libLoaded = true;
            }
            catch ( UnsatisfiedLinkError e )
            {
                _libLoaded = false;
            }
        }
        
        if( !_libLoaded )
        {
            try
            {
                String binDir = System.getProperty( "user.dir" ) + "/bin";
                System.load( binDir + "/ADA.dll" );
                _libLoaded = true;
            }
            catch ( UnsatisfiedLinkError e )
            {
                _libLoaded = false;
            }
        }
        
        if( !_libLoaded )
        {
            SharedLogger.log( LogService.LEVEL_WARN, "Cannot load ADA library" );
        }
    }

    /**
     * native method; must be implemented in ADA .dll
     *                
     * @param domainNameStr domain name
     * @return domain information (server and port) of the DC server
     */
    private static synchronized native String getDomainControllerInfo(String domainNameStr);
    
    /**
     * native method; must be implemented in ADA .dll
     * 
     * @param accountSidStr accountSID
     * @return user associated with the accountSID
    */
    private static synchronized native String getUserByAccountSid(String accountSidStr);

    /**
     * 
     * @return true if library is loaded, false otherwise
     */
    public static boolean enabled()
    {
        // True only if one of the three load attempts in the static initializer succeeded.
        return _libLoaded;
    }
    
    /**
     * Updates domain controller info; sets these properties:
     *   application.handler.ldap.dcserver
     *   application.handler.ldap.dcport
     *   
     * The properties are set upon the first request and are updated when the domain name changes.
     * @param userName String containing the domain name
     */
    public static void updateDomainController( String userName )
    {
        // make sure we got the argument and there is the native library
        if( userName == null )
        {
            return;
        }
        if( !enabled() )
        {
            return;
        }
        
        // check if domain has changed
        if( domainName == null || !domainName.equals( userName ) )
        {
            // The name is recorded before the native call. If that call throws or returns nothing,
            // the same name is not looked up again; only a different name triggers a new lookup.
            domainName = userName;
            
            // make a call to get domain controller info
            String dcInfo = null;
            try
            {
                // The native methods are static synchronized, so native calls run one at a time on
                // the class lock.
                dcInfo = getDomainControllerInfo( domainName );
            }
            catch ( Throwable t )
            {
                // Catching Throwable keeps native failures, including link errors for a missing
                // entry point, from reaching the caller.
                SharedLogger.log( LogService.LEVEL_WARN, "Exception caught when calling getDCInfo in ADA dll, t=" + t.toString() );
                return;
            }

            // did we get some serious response from the ADA library?
            if( dcInfo == null || dcInfo.equals( "" ) )
            {
                return;
            }

            // split by ";", first part is server, second is port
            String[] dcs = dcInfo.split( ";" );
            // A reply without ';' gives one part and sets nothing, and parts after the second are
            // ignored. For example, "\\dc1;3268" gives server "dc1" and port "3268".
            if( dcs != null && dcs.length > 1 )
            {
                // strip leading backslashes from the server
                int pos = 0;
                // Stops at the first character that is not a backslash, so a server value made
                // only of backslashes becomes the empty string.
                while( pos < dcs[0].length() && dcs[0].charAt(pos) == '\\' )
                {
                    pos++;
                }
                String server = dcs[0].substring(pos);
                // The standard LDAP port, used when the returned port does not parse as an
                // integer.
                String port = "389";

                // if there is a port, we better make sure it is numeric
                try 
                {
                    // This only checks that the value parses. The value is not range-checked, so
                    // "0" is accepted.
                    Integer t_port = new Integer( dcs[1] );
                    // using the number as string is ok, we could have used t_port.toString()
                    port = dcs[1];
                }
                catch( NumberFormatException nfe )
                {
                    SharedLogger.log( LogService.LEVEL_TRACE, "Expected LDAP port was not numeric, port='" + dcs[1] + "' use default" );
                }

                // finally, set the two properties
                RimPublicProperties.getInstance().setProperty( "application.handler.ldap.dcserver", server );
                RimPublicProperties.getInstance().setProperty( "application.handler.ldap.dcport", port );                
                SharedLogger.log( LogService.LEVEL_ALL, "Domain Controller server is=" + server + " port is=" + port );
                SharedLogger.log( LogService.LEVEL_ALL, "service domain is=" + domainName );
            }
        }
    }     

    /**
     * Returns "" for a null sid, when the library is not loaded, or when the native call throws. A
     * null returned by the native side is passed through as null.
     */
    public static String resolveUserName( String sid )
    {
        String userName = "";

        if( sid == null )
        {
            return userName;
        }
        if( !enabled() )
        {
            return userName;
        }

        try
        {
            userName = getUserByAccountSid( sid );
        }
        catch ( Throwable t )
        {
            SharedLogger.log( LogService.LEVEL_WARN, "Exception caught when calling getUserByAccountSid in ADA dll, t=" + t.toString() );
        }
        return userName;
    }
}
