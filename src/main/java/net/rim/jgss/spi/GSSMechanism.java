/*
 * Declares what a GSS-API mechanism plugin supplies: its Oid, the name types it accepts, a bit
 * mask of the services it offers, and factories for names, credentials and initiator contexts. The
 * GSS_SERVICE_ constants are single-bit flags, so one short can carry any mix of them. initable
 * takes the same credential, peer, lifetime and services as getContextForInit, with peer and
 * credential in swapped order. A caller can therefore test a mechanism before asking it for a
 * context.
 */
package net.rim.jgss.spi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This interface defines the mechanism specific services that an implementation
 * of a GSS-API mechanism should provide. All publicly exposed methods of this
 * interface closely resembles the org.ietf.jgss.GSSContext and
 * org.ietf.jgss.GSSCredential interfaces and hence for the "ContextHandle" and
 * "CredHandle" parameter of the methods a GSSContext or GSSCredential object
 * handle (associated with a particular mechanism) is implied.
 * 
 */
public interface GSSMechanism
{

	/** 
	 * Delegation service. If set, credentials are to be transferred during context establishment.
	 */
	public static final short GSS_SERVICE_DELEGATION = 1;

	/** 
	 * Mutual authentication. If set, both the peers of the context is to be authenticated.
	 */
	public static final short GSS_SERVICE_MUTUAL_AUTHN = 2;

	/** 
	 * Replay detection. If set, detect replayed per-message tokens on this context.
	 */
	public static final short GSS_SERVICE_REPLAY_DETECT = 4;

	/** 
	 * Sequence checking. If set, order of the per-message tokens is checked on this context.
	 */
	public static final short GSS_SERVICE_SEQUENCE_CHECK = 8;

	/** 
	 * Anonymity. If set, initiator's identity is not transferred.
	 */

	public static final short GSS_SERVICE_ANONYMITY = 16;

	/** 
	 * Confidentiality.
	 */
	public static final short GSS_SERVICE_CONFIDENTIALITY = 32;

	/** 
	 * Integrity.
	 */
	public static final short GSS_SERVICE_INTEGRITY = 64;

	/** 
	 * Returns the mechanism specific bit fields associated with a mechanism.
	 * The various service options correspond to the above defined static
	 * constants starting with <b><i>GSS_SERVICE_</i></b>.
	 *
	 * @return the short bit field representing the all the services available.
	 * @see #GSS_SERVICE_CONFIDENTIALITY
	 * @see #GSS_SERVICE_DELEGATION
	 * @see #GSS_SERVICE_SEQUENCE_CHECK
	 * @see #GSS_SERVICE_ANONYMITY
	 * @see #GSS_SERVICE_MUTUAL_AUTHN
	 */
	public short getServices();

	/** 
	 * This method is used to check if the mechanism can initiate a context
	 * with the given credential, peer, lifetime and services.
	 */
	public boolean initable( 
			GSSCredential cred
			, GSSName peer
			, int lifetime
			, short services );

	/**
	 * Called by the GSS-API framework to get a context object to call the
	 * "init" methods on.
	 */
	public GSSContext getContextForInit( 
			GSSName peer
			, GSSCredential cred
			, int lifetime
			, short services ) throws GSSException;

	/** 
	 * Return the Oids that contain all the nametypes that the mechanism
	 * understands.
	 */
	public Oid[] getNames();

	/** 
	 * Enables the invocation of all credential managment-related methods of
	 * GSSCredential.
	 * 
	 * @param userName
	 *            name of the principal whose credential is to be acquired.
	 * @param initCredLifetime
	 *            the requested lifetime for the credential.
	 * @param usage
	 *            allowed (one of GSSCredential.INITIATE_AND_ACCEPT,
	 *            GSSCredential.ACCEPT_ONLY, GSSCredential.INITIATE_ONLY).
	 * @exception GSSException
	 *                if failure at creating the credential.
	 * @see GSSCredential
	 */
	public GSSCredential createCredential(
			GSSName userName
			, int initCredLifetime
			, int usage ) throws GSSException;

	/**
	 * Returns the Oid that identifies the mechanism this implementation provides.
	 */
	public Oid getMech();

	/** 
	 * Creates a mechanism specific name from the given byte array and name type.
	 */
	public GSSName createName( byte[] name, Oid nameType ) throws GSSException;

}
