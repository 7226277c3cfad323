/*
 * Runs a one-round initiator exchange for the PWD mechanism. The first initSecContext call returns
 * the credential's full name and its password joined by a colon, and every later call fails. state
 * is 0 before that token is produced and 1 after it.
 */
package net.rim.ippp.pwd;

import net.rim.ippp.gss.NullGssContext;
import net.rim.jgss.pwd.PwdMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Initiator context of the PWD mechanism; its single token is the full user
 * name and the password, separated by a colon.
 */
public class PwdContext extends NullGssContext
{

    private PwdCredential credential;
    private PwdName name;
    private int lifetime;

    private int state;

    private final static String UTF16_LE_CHARSET = "UTF-16LE";

    public PwdContext( PwdName peer, PwdCredential mydCred, int lifetime )
    {
        name = peer;
        credential = mydCred;
        this.lifetime = lifetime;
        state = 0;
    }

    /**
     * The input token is ignored; only whether this is the first call matters.
     */
    public byte[] initSecContext( byte[] input, int inputOffset, int inputLen ) throws GSSException
    {
        switch ( state )
        {
            case 0:
                state = 1;
                PwdName myName = (PwdName)credential.getName();
                StringBuffer buf = new StringBuffer();
                buf.append( myName.getFullName() );
                buf.append( ":" );
                buf.append( credential.toString() );
                // getBytes with no charset argument encodes with the platform default charset.
                return buf.toString().getBytes();
            default:
                break;
        }
        // Reached on every call after the first, because state is then 1.
        throw new GSSException( GSSException.FAILURE, 0, "Failed to establish security context." );
    }

    public Oid getMech( ) throws GSSException
    {
        return PwdMechanism.MECH_OID;
    }
}
