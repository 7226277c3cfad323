/*
 * Builds an NTLM credential from the Subject bound to the caller's access control context. The
 * constructor takes the first NtUserPrincipal as the user name and the first NtlmPrivateCredential
 * as the source of the LM key and NT hash. It fails if either key is missing. The GSS name, usage
 * and lifetime are fixed at construction, and lifetime queries count down from that moment. The
 * key arrays are exposed only inside the package and stay readable until dispose clears them.
 */
package net.rim.jgss.ntlm;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import net.rim.jgss.GSSCredentialBase;
import net.rim.security.auth.NtUserPrincipal;
import net.rim.security.auth.module.ntlm.NtlmPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**This class provides methods to implement credential for NTLM mechanism.*/
public class NtlmCredential extends GSSCredentialBase
{
	// Cryptographic information
	private transient byte[] ntHash;
	/**
	 * Both arrays are assigned exactly as NtlmPrivateCredential returns them, with no copy made
	 * here, so dispose zeroes that same storage; transient keeps them out of Java serialization of
	 * this object.
	 */
	private transient byte[] lmKey;

	// GSS related information
	private NtlmName name;
	/**
	 * startTime keeps only the low 32 bits of the millisecond clock, and initLifetime is measured
	 * against it in milliseconds.
	 */
	private int initLifetime, acceptLifetime, startTime;
	private int usage;

	private long initEnd, acceptEnd;
	private boolean indefiniteInit = false, indefiniteAccept = false;
	private boolean acceptOnly = false; // GSS_C_ACCEPT
	private boolean initOnly = false; // GSS_C_INITIATE

	/**
	 * Acquires the NTLM credential from the Subject of the current access
	 * control context.
	 */
	public NtlmCredential( NtlmName name, int initLifetime, int usage )
			throws GSSException
	{
		// Subject.getSubject returns null when no Subject is bound to the context, so this
		// constructor must run inside Subject.doAs or an equivalent call, or the next dereference
		// fails.
		String username = null;
		
		// Get the Subject of the current access control context.
		Subject subject = Subject.getSubject( AccessController.getContext() );

		/* Get the user name from NtUserPrincipal of Subject. */
		Iterator it = subject.getPrincipals().iterator();
		// Only the first NtUserPrincipal found is used, and Set iteration order is not defined; if
		// none is present, username stays null.
		while( it.hasNext() )
		{
			Principal princ = (Principal) it.next();
			if( princ instanceof NtUserPrincipal )
			{
				username = princ.getName();
				break;
			}
		}
	
		// Get the private credential of NTLM from Subject.
		Iterator i = subject.getPrivateCredentials().iterator();
		// Both keys come from the same first NtlmPrivateCredential found; later ones are ignored.
		while( i.hasNext() )
		{
			Object object = i.next();

			if( object instanceof NtlmPrivateCredential )
			{
				NtlmPrivateCredential nlmCred = (NtlmPrivateCredential) object;
				lmKey = nlmCred.getLmKey();
				ntHash = nlmCred.getNtHash();
				break;
			}
		}
		// Covers both a Subject with no NTLM private credential and one whose credential lacks
		// either key.
		if( lmKey == null || ntHash == null )
			throw new GSSException( GSSException.FAILURE, 0, "Cannot acquire NTLM credential" );

		// When no name is passed, the Subject must carry an NtUserPrincipal, because NtlmName
		// cannot tokenize a null user name.
		if( name == null )
			this.name = new NtlmName( username, GSSName.NT_USER_NAME );
		else
			this.name = name;

		// For example, with initLifetime 60000, a call to getRemainingLifetime 1500 ms later
		// returns 58500.
		this.startTime = (int) System.currentTimeMillis();
		this.usage = usage;

		// NtlmCredential currently only support GSS_C_INITIATE.
		this.initOnly = true;

		// acceptLifetime only mirrors initLifetime; both remaining-lifetime queries read
		// initLifetime alone.
		this.initLifetime = initLifetime;
		this.acceptLifetime = initLifetime;
	}

	/**
	 * Overwrite key bits with \0 before garbage collection
	 */
	public void dispose() throws GSSException
	{
		// Overwrite key bits with \0 before garbage collection
		for( int i = 0; i < this.ntHash.length; i++ )
			this.ntHash[i] = (byte) 0;
		// Call dispose once only: the loops read the lengths of fields that this method then sets
		// to null.
		for( int i = 0; i < this.lmKey.length; i++ )
			this.lmKey[i] = (byte) 0;

		// After this, getNtHash and getLmKey return null.
		this.ntHash = null;
		this.lmKey = null;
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
		// Elapsed time is taken in the same int arithmetic as startTime, so it stays right across a
		// wrap of the truncated clock.
		return (int) (this.initLifetime - ((int) System.currentTimeMillis() - this.startTime));
	}

	/**
	 * Get the remaining lifetime for initializing a security context.
	 */
	public int getRemainingInitLifetime( Oid mech ) throws GSSException
	{
		// The mech argument is ignored; init and accept lifetimes are the same single countdown.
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
		// Returns the usage passed to the constructor as given, independent of the initOnly flag
		// set there.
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
	 * Package-private and returns the live array rather than a copy, so callers see the zeroing
	 * done by dispose.
	 */
	byte[] getNtHash()
	{
		return this.ntHash;
	}

	byte[] getLmKey()
	{
		return this.lmKey;
	}
}
