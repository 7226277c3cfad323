/*
 * Builds a password credential from the Subject bound to the current access control context. The
 * user name comes from the first NtUserPrincipal flagged forHttpBasic, and the password comes from
 * the first PwdPrivateCredential. The password is held in a buffer that dispose empties, and
 * toString returns it; PwdContext relies on toString to build its token. The GSS name, usage and
 * lifetime are fixed at construction.
 */
package net.rim.jgss.pwd;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import net.rim.jgss.GSSCredentialBase;
import net.rim.security.auth.NtUserPrincipal;
import net.rim.security.auth.module.pwd.PwdPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**This class provides methods to implement credential for PWD mechanism.
 */
public class PwdCredential extends GSSCredentialBase
{

	/**
	 * A mutable buffer so dispose can erase the characters in place before dropping the reference.
	 */
	private transient StringBuffer cred;

	private PwdName name;
	/**
	 * startTime keeps only the low 32 bits of the millisecond clock; initLifetime is compared
	 * against elapsed milliseconds.
	 */
	private int initLifetime, acceptLifetime, startTime;
	private int usage;

	private long initEnd, acceptEnd;
	private boolean indefiniteInit = false, indefiniteAccept = false;
	private boolean acceptOnly = false; // GSS_C_ACCEPT
	private boolean initOnly = false; // GSS_C_INITIATE
	
	/**
	 * Must run inside Subject.doAs or an equivalent call: with no bound Subject, getSubject
	 * returns null and the next line fails.
	 */
	public PwdCredential( PwdName name, int initLifetime, int usage )
			throws GSSException
	{
		String userName = null;

		/* Get the User Name from NtUserPrincipal of subject */
		Subject subject = Subject.getSubject( AccessController.getContext() );
		Iterator it = subject.getPrincipals().iterator();

		while( it.hasNext() )
		{

			Principal pCred = (Principal) it.next();
			if( pCred instanceof NtUserPrincipal )
			{
				// NtUserPrincipals without the forHttpBasic flag are skipped; if none has it,
				// userName stays null.
				if( ((NtUserPrincipal) pCred).forHttpBasic )
				{
					userName = pCred.getName();
					break;
				}
			}

		}


		it = subject.getPrivateCredentials().iterator();


		while( it.hasNext() )
		{
			Object object = it.next();
			if( object instanceof PwdPrivateCredential )
			{
				PwdPrivateCredential pwdCred = (PwdPrivateCredential) object;
				// The password is copied into a new buffer, and only the first
				// PwdPrivateCredential found is used.
				cred = new StringBuffer(pwdCred.getPassword());
				break;
			}

		}
		if( cred == null )
			throw new GSSException(GSSException.FAILURE, 0, "Cannot acquire password credential.");

		
		// This mech Oid makes PwdName keep userName exactly as given, with no "user@domain" split;
		// new Oid throws GSSException if the string cannot be parsed.
		if (name == null)
			this.name = new PwdName(userName, GSSName.NT_USER_NAME, new Oid("1.3.6.1.4.1.88888.1.2"));
		else
			this.name = name;

		if( this.name == null )
			throw new GSSException( GSSException.FAILURE, 0, "Internal: Null name for pwd credential.");
		this.startTime = (int) System.currentTimeMillis();
		this.usage = usage;

		// PwdCredential currently only support GSS_C_INITIATE.
		this.initOnly = true;

		// acceptLifetime just mirrors initLifetime; both lifetime queries read initLifetime only.
		this.initLifetime = initLifetime;
		this.acceptLifetime = initLifetime;
	}

	/**
	 * Discard the password held by this credential.
	 */
	public void dispose() throws GSSException
	{
		// Overwrites the buffer's contents before dropping it; after this, toString and a second
		// dispose both dereference null.
		cred.delete(0,cred.length());
	
		cred = null;
	}

	/**
	 * Get a Name object corresponding to credential
	 */
	public GSSName getName() throws GSSException
	{
		return this.name;
	}

	/**
	 * Get a Name object corresponding to credential
	 */
	public GSSName getName( Oid mech ) throws GSSException
	{
		return null;
	}

	/**
	 * Get the remaining lifetime of credential.
	 */
	public int getRemainingLifetime() throws GSSException
	{
		// The result is initLifetime minus the milliseconds elapsed since construction; for
		// example, 60000 and 2000 ms elapsed give 58000.
		return (int) (this.initLifetime - (System.currentTimeMillis() - this.startTime));
	}

	/**
	 * Get the remaining lifetime for initializing a security context.
	 */
	public int getRemainingInitLifetime( Oid mech ) throws GSSException
	{

		// The mech argument is ignored; this is the same countdown as getRemainingLifetime.
		return getRemainingLifetime();
	}

	/**
	 * Get the remaining lifetime for accepting a security context.
	 */
	public int getRemainingAcceptLifetime( Oid mech ) throws GSSException
	{
		return getRemainingLifetime();
	}

	/**
	 * 	 Get the credential usage.
	 */
	public int getUsage() throws GSSException
	{
		// Returns the constructor's usage value as given, independent of the initOnly flag.
		return this.usage;
	}

	/**
	 * 	 Get the credential usage as related to a specified mechanism oid.
	 */
	public int getUsage( Oid mech ) throws GSSException
	{
		return this.usage;
	}

	/**
	 * 	 Get the mechanism oid associated with this credential.
	 */
	public Oid[] getMechs() throws GSSException
	{
		return null;
	}

	/**
	 * 	 Add mechanism specific credentials to this credential element
	 * 	 container.
	 */
	public void add(
			GSSName name,
			int initLifetime,
			int acceptLifetime,
			Oid mech,
			int usage ) throws GSSException
	{}

	public boolean equals( Object another )
	{
		return false;
	}

	public int hashCode()
	{
		return 0;
	}

	/**
	 * Returns the password held by this credential.
	 */
	public String toString()
	{
		// PwdContext places this value after the ':' in its initial token; a disposed credential
		// makes this call fail.
		return  cred.toString();
	}
}
