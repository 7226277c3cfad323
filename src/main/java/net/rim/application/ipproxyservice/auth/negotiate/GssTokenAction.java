/*
 * Builds a Base64-encoded Kerberos client token for one user toward one target, wrapped as a
 * privileged action. The constructor only stores the two names. run() resolves both names through
 * GSSManager, gets initiate-only credentials for the user and makes a single context step without
 * mutual authentication. The static mechanism array is filled once at class load, before any run()
 * call can read it.
 */
package net.rim.application.ipproxyservice.auth.negotiate;

import java.security.PrivilegedExceptionAction;

import org.apache.commons.codec.binary.Base64;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GssTokenAction implements PrivilegedExceptionAction
{
    private String userName;
    private String targetName;
    private static Oid kerberosOid;
    // filled in by the static block below, once kerberosOid is set
    private static final Oid[] mechanismOids = { kerberosOid };
    static
    {
        try
        {
            kerberosOid = new Oid( "1.2.840.113554.1.2.2" );
            mechanismOids[0] = kerberosOid;
        }
        catch( GSSException gsse )
        {
        }
    }
    public static final String KERBEROS_OID = "1.2.840.113554.1.2.2";

    public GssTokenAction( String userName, String targetName )
    {
        this.userName = userName;
        this.targetName = targetName;
    }

    public Object run() throws GSSException
    {
        final GSSManager manager = GSSManager.getInstance();
        
        final GSSName userPrincipal = manager.createName( userName, GSSName.NT_USER_NAME, kerberosOid );
        final GSSName targetPrincipal = manager.createName( targetName, GSSName.NT_USER_NAME, kerberosOid );
        
        final GSSCredential clientCreds = manager.createCredential( userPrincipal, GSSCredential.DEFAULT_LIFETIME, mechanismOids, GSSCredential.INITIATE_ONLY );
        
        final GSSContext context = manager.createContext( targetPrincipal, kerberosOid, clientCreds, GSSContext.DEFAULT_LIFETIME );
        
        context.requestMutualAuth( false );
        byte[] token = new byte[0];
        // Only one step is taken, with an empty input token, so no reply from the target is ever
        // fed back into the context.
        token = context.initSecContext( token, 0, 0 );
        
        // A context that still needs more steps gives null instead of a token; the context is
        // disposed on both paths.
        if( !context.isEstablished() )
        {
            context.dispose();
            return null;
        }
        else
        {
            context.dispose();
            return new String( Base64.encodeBase64( token ) );
        }
    }
}
