/*
 * Drives the initiator side of a Nego handshake by calling NtSspi.initializeSecurityContext with
 * the credential's token, a 64-byte context buffer, the peer's input and the target name's
 * service. The first call passes true and moves state to 1, and every later call passes false, so
 * the same instance must be reused for all rounds.
 */
package net.rim.ippp.nego;

import javax.security.auth.login.LoginException;

import net.rim.ippp.gss.NullGssContext;
import net.rim.jgss.nego.NegoMechanism;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Initiator context of the Nego mechanism; its tokens are produced by the
 * native SSPI.
 */
public class NegoContext extends NullGssContext
{

    private NtSspi         sspi;
    private NegoCredential credential;
    private NegoName       name;
    private int            usage;
    private byte[]         contextToken;

    // State of this context during the authentication
    private int            state;

    public NegoContext( NegoName myCred, NegoCredential initCred, int lifetime )
    {
        sspi = NtSspi.getInstance();
        name = myCred;
        credential = initCred;
        usage = lifetime;
        state = 0;
        contextToken = new byte[64];
    }

    public byte[] initSecContext( byte[] input, int inOff, int inLen ) throws GSSException
    {
        byte[] bs = null;

        try
        {
            // Only states 0 and 1 are handled, and any other value returns null.
            switch ( state )
            {
                case 0:
                    bs = sspi.initializeSecurityContext( credential.getToken(), contextToken, input, true, name.getService() );
                    state = 1;
                    break;

                case 1:
                    bs = sspi.initializeSecurityContext( credential.getToken(), contextToken, input, false, name.getService() );
                    break;
            }
        }
        catch ( LoginException e )
        {
            // A LoginException from the SSPI becomes a GSSException that carries its message.
            throw new GSSException( GSSException.BAD_BINDINGS, 1, e.getMessage() );
        }

        return bs;
    }

    public Oid getMech( ) throws GSSException
    {
        return NegoMechanism.OID;
    }

}
