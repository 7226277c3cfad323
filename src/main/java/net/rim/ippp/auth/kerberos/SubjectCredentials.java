package net.rim.ippp.auth.kerberos;

import javax.security.auth.Subject;

import org.apache.commons.httpclient.Credentials;

/**
 * Utility class for storing a JAAS subject as HttpClient credentials
 * so that the AuthScheme can retrieve the user credentials
 * contained in the Subject.
 *
 */
public abstract class SubjectCredentials implements Credentials
{
	/**
	 * The Subject.
	 */
	public Subject subject;

	/**
	 * Constructor.
	 * 
	 * @param subject
	 */
	public SubjectCredentials( Subject subject )
	{
		// Kept by reference, so later changes to the Subject's principals or credentials show
		// through getSubject().
		this.subject = subject;
	}
	
	/**
	 * Gets the Subject associated with these credentials.
	 * 
	 * @return the Subject
	 */
	public Subject getSubject()
	{
		return this.subject;
	}
}
