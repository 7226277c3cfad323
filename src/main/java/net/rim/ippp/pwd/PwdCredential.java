/*
 * Acquires a password credential from the JAAS subject bound to the current access control
 * context. It takes the name of the first enabled NamedPrincipal and copies the first
 * PwdPrivateCredential's password into a buffer of its own. The credential's name is the caller's
 * peer argument, or is otherwise built from that principal name. toString yields the password,
 * which PwdContext places after the colon of its token, and dispose wipes that buffer and drops
 * it.
 */
package net.rim.ippp.pwd;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import net.rim.ippp.gss.NullGssCredential;
import net.rim.ippp.principal.NamedPrincipal;
import net.rim.security.auth.module.pwd.PwdPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * PWD credential: the password from the private credentials of the current
 * subject and the name of its enabled principal.
 */
public class PwdCredential extends NullGssCredential
{

    private int               lifetime;
    private int               remainingLifetime;
    /**
     * A separate buffer lets dispose overwrite the characters in place; transient keeps it out of
     * Java serialization.
     */
    private transient StringBuffer password;
    private PwdName           name;
    private int               startTime;
    private int               usage;
    private long              lastUsed;
    private long              expiry;
    private boolean           delegable = false;
    private boolean           mutual = false;
    private boolean           confidential = false;
    private boolean           valid = false;

    /**
     * Must run with a subject bound, as under Subject.doAs; otherwise getSubject returns null and
     * reading its principals throws NullPointerException.
     */
    public PwdCredential( PwdName peer, int lifetime, int usage ) throws GSSException
    {
        String user = null;

        // Subject of the current access control context
        Subject subject = Subject.getSubject( AccessController.getContext() );

        // Name of the first enabled principal
        for ( Principal p : subject.getPrincipals() )
        {
            // Only NamedPrincipal instances with enabled set count; if none qualifies, user stays
            // null.
            if ( p instanceof NamedPrincipal )
            {
                if ( ( (NamedPrincipal)p ).enabled )
                {
                    user = p.getName();
                    break;
                }
            }
        }

        // Copy of the first password credential
        Iterator it = subject.getPrivateCredentials().iterator();
        PwdPrivateCredential pwdCred;
        // Skips credentials of other types and stops at the first PwdPrivateCredential in iterator
        // order.
        while ( it.hasNext() )
        {
            Object o = it.next();
            if ( o instanceof PwdPrivateCredential )
            {
                pwdCred = (PwdPrivateCredential)o;
                password = new StringBuffer( pwdCred.getPassword() );
                break;
            }
        }

        // Without a password credential, construction fails here, before any name is built.
        if ( password == null )
        {
            throw new GSSException( GSSException.FAILURE, 0, "Cannot acquire password credential." );
        }

        if ( peer == null )
        {
            // The OID string passed here is the one PwdName checks to keep the text whole instead
            // of splitting it at '@', so a null user gives a name whose full name is null rather
            // than an exception.
            name = new PwdName( user, GSSName.NT_USER_NAME, new Oid( "1.3.6.1.4.1.88888.1.2" ) );
        }
        else
        {
            name = peer;
        }

        if ( name == null )
        {
            throw new GSSException( GSSException.FAILURE, 0, "Internal: Null name for pwd credential." );
        }

        // getRemainingLifetime measures elapsed time from this value.
        startTime = (int)System.currentTimeMillis();

        this.usage = usage;

        valid = true;

        this.lifetime = lifetime;
        this.remainingLifetime = lifetime;
    }

    public void dispose( ) throws GSSException
    {
        // Overwrites the characters before dropping the reference; after dispose, toString or a
        // second dispose throws NullPointerException because password is null.
        password.delete( 0, password.length() );
        password = null;
    }

    public GSSName getName( ) throws GSSException
    {
        return name;
    }

    public GSSName getName( Oid mech ) throws GSSException
    {
        return null;
    }

    public int getRemainingLifetime( ) throws GSSException
    {
        return lifetime - (int)( System.currentTimeMillis() - startTime );
    }

    public int getRemainingInitLifetime( Oid mech ) throws GSSException
    {
        // Init and accept lifetimes share the single countdown, whatever mech is passed.
        return getRemainingLifetime();
    }

    public int getRemainingAcceptLifetime( Oid mech ) throws GSSException
    {
        return getRemainingLifetime();
    }

    public int getUsage( ) throws GSSException
    {
        return usage;
    }

    public int getUsage( Oid mech ) throws GSSException
    {
        return usage;
    }

    public Oid[] getMechs( ) throws GSSException
    {
        return null;
    }

    public void add( GSSName name, int initLifetime, int acceptLifetime, Oid mech, int usage ) throws GSSException
    {
    }

    @Override
    public boolean equals( Object obj )
    {
        return false;
    }

    @Override
    public int hashCode( )
    {
        return 0;
    }

    @Override
    public String toString( )
    {
        // Returns the password text itself, which PwdContext places after the colon of its token.
        return password.toString();
    }
}
