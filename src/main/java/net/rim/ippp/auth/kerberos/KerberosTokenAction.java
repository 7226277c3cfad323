package net.rim.ippp.auth.kerberos;

import java.security.PrivilegedExceptionAction;

import org.apache.commons.codec.binary.Base64;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class performs the build of the Kerberos token.
 *
 */
public class KerberosTokenAction implements PrivilegedExceptionAction
{
	/** The user principal name */
	private String userName;
	/** The SPN in the form HTTP/host.fqdn */
	private String serviceName;
	/** The Kerberos OID*/
    private static Oid KERBEROS5_OID=null;

    private static final Oid MECH_OIDS[] = new Oid[] {
        KERBEROS5_OID
    };

    /**
     * The Kerberos v5 mechanism OID in dotted form.
     */
    public static final String KERBEROS5_OID_STRING = "1.2.840.113554.1.2.2";

    //static instanctiation of the kerberos oid
    static
    {
    	try {
    		// A GSSException here is swallowed, leaving KERBEROS5_OID null.
    		KERBEROS5_OID = new Oid(KERBEROS5_OID_STRING);
    		MECH_OIDS[0] = KERBEROS5_OID;
    	}
        catch (GSSException gsse) {
        	//do nothing
        }
    }

    /**
     * Constructor.
     * @param userName - the user principal name
     * @param serviceName - the service principal name (HTTP/host)
     */
    public KerberosTokenAction( String userName, String serviceName )
    {
    	this.userName = userName;
    	this.serviceName = serviceName;
    }

    public Object run() throws Exception
    {			
    	// Use the Java GSS manager to create the token
    	GSSManager manager = GSSManager.getInstance();
		GSSName userNameGss = manager.createName( userName, GSSName.NT_USER_NAME, KERBEROS5_OID );
		GSSName serviceNameGss = manager.createName( serviceName, GSSName.NT_USER_NAME, KERBEROS5_OID );
		// INITIATE_ONLY: these credentials can start a context but not accept one.
		GSSCredential clientCreds = manager.createCredential( userNameGss, GSSCredential.DEFAULT_LIFETIME, MECH_OIDS, GSSCredential.INITIATE_ONLY );
		GSSContext context = manager.createContext( serviceNameGss, KERBEROS5_OID, clientCreds, GSSContext.DEFAULT_LIFETIME );
		// Without mutual authentication, the Kerberos context is established by the first token,
		// which is checked below.
		context.requestMutualAuth( false );
		// Empty input because the client sends the first token.
		byte[] token = context.initSecContext( new byte[0], 0, 0 );

		// Check to see if the context was successfully established
		if (context.isEstablished())
		{
			// Dispose of the context
			context.dispose();

			// Base64 encode the token
			String strReturn = new String(Base64.encodeBase64(token));
			
			// Return the Base64 encoded token
			return strReturn;
		}
		else
		{
			context.dispose();
			// null when the context would need more rounds to be established.
			return null;
		}
	}
}
