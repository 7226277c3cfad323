package net.rim.ippp.auth.kerberos;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Utility class for handling credentials stored in JAAS Subjects so that
 * they may be stored/retrieved with obscuration.
 *
 */
public final class SubjectCredentialHelper
{
	/**
	 * Given a user name and password with an optional domain, store
	 * the obuscated credentials in the Subject.  This will clear any existing
	 * credentials, first.
	 *
	 * @param subject
	 * @param user
	 * @param password
	 * @param domain
	 * @param encoding
	 */
	public static void storeCredentials( Subject subject, String user, String password, String domain, String encoding )
	{
		//null Subjects are ignored.
		if ( subject != null )
		{
			//Set up the String to Base64 encode.
			StringBuilder up = new StringBuilder();

			if ( domain != null )
			{
				up.append( domain );
				up.append( '\\' );
			}
			up.append( user );
			up.append( ":" );
			up.append( password );
			// The text becomes bytes in the given encoding, then Base64 in ASCII; a null user or
			// password is appended as "null".
			byte[] encoded = Base64.encodeBase64( EncodingUtil.getBytes( up.toString(), encoding ) );
			String userPassword = EncodingUtil.getAsciiString( encoded );

			// Locking the Subject makes the clear-and-add step atomic for other code that also
			// locks on it.
			synchronized (subject)
			{
				//Clear the old credentials first to prevent superfluous credentials
				//from hanging around
				clearCredentials( subject );

				//Now set the new credentials
				subject.getPrincipals().add( new NamedPrincipal( user ) );
				// The stored private credential is the Base64 String, not the plain password.
				subject.getPrivateCredentials().add( userPassword );
			}
		}
	}

	/**
	 * Remove credentials stored in a JAAS Subject obtained by storeCredentials().
	 * The Subject will not contain any credentials once this is completed.  (The
	 * Subject may contain other credentials from other sources, however.)
	 *
	 * @param subject
	 */
	public static void clearCredentials( Subject subject )
	{
		//null Subjects are ignored
		if ( subject != null )
		{
			synchronized (subject)
			{
				//Remove credentials in the form of a NamedPrincipal
				Set<NamedPrincipal> toRemove = new HashSet<NamedPrincipal>();

				for ( Principal p : subject.getPrincipals() )
				{
					if ( p instanceof NamedPrincipal )
					{
						toRemove.add( (NamedPrincipal)p );
						break;
					}
				}
				subject.getPrincipals().removeAll( toRemove );

				//Remove credentials in the form of a private credential.
				Set<String> toRemovePvt = new HashSet<String>();

				for ( Object c : subject.getPrivateCredentials() )
				{
					if ( c instanceof String )
					{
						toRemovePvt.add( (String)c );
						break;
					}
				}
				subject.getPrivateCredentials().removeAll( toRemovePvt );
			}
		}
	}
}
