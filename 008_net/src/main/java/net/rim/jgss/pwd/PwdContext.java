/*
 * Drives a one-step PWD context initiation for the credential it is given. The first
 * initSecContext call builds a token from the credential's full name and the password returned by
 * its toString. Any later call fails. The input token is never read, and the state field is what
 * enforces the single step.
 */
package net.rim.jgss.pwd;

import net.rim.jgss.GSSContextBase;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**This class provides the security context for the PWD mechanism. */

public class PwdContext extends GSSContextBase

{

	/** 
	 * Credential used by this security context.
	 */
	private PwdCredential credential;
	/** 
	 * Peer's name used to establish security context.
	 */
	private PwdName peerName;
	/** 
	 * Life time.
	 */
	private int lifetime;

	/** 
	 * State of the security context establishment: 0 until the initial token
	 * has been produced, 1 afterwards.
	 */
	private int state;

	/**
	*Character set encoding
	*/
	private static final String charset = "UTF-16LE"; //UTF-16-little endian, 2-byte

	/**
	* Constructor
	*/
	public PwdContext( PwdName peercn
	, PwdCredential credential
	, int lifetime )
	{
		// peerName and lifetime are stored but not used by initSecContext.
		this.peerName = peercn;
		this.credential = credential;
		this.lifetime = lifetime;
		this.state = 0;
	}

	/** 
	 * To initialize the security context with a specific target host.
	 * 
	 * @param input_token
	 *            an authentication token received from the acceptor.
	 * @param offset
	 *            offset where input_token begins.
	 * @param len
	 *            length of input_token.
	 * @return byte[] containing authentication token to be sent to the peer.
	 * @exception GSSException
	 *                if problems in establishing security context.
	 */
	public byte[] initSecContext( byte[] input_token, int offset, int len )
			throws GSSException

	{

		// The input token, offset and length are ignored in every state.
		switch( state )
		{

			case 0:
				// The state is advanced before the token is built, so even a failure while
				// building it prevents a second attempt.
				state = 1;
				PwdName myName =(PwdName) credential.getName();
				StringBuffer token = new StringBuffer();
				token.append(myName.getFullName());
				token.append(":");
				token.append(credential.toString());
				// getBytes() with no argument encodes using the platform default charset.
				return token.toString().getBytes();

			default:
				// Reached on every call after the first, because state never returns to 0.
				throw new GSSException( GSSException.FAILURE, 0, "Failed to establish security context.");
		
		}

	}

	/** 
	 * Returns the mechanism type for this security context.
	 * 
	 * @return the Oid of the PWD mechanism.
	 */
	public Oid getMech() throws GSSException
	{
		return PwdMechanism.oid;
	}

}
