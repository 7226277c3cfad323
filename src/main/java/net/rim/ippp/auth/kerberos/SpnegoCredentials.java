/*
 * Holds a JAAS Subject as HttpClient credentials, adding nothing to SubjectCredentials.
 */
package net.rim.ippp.auth.kerberos;

import javax.security.auth.Subject;

/**
 * Kerberos credentials for HttpClient.
 *
 */
public class SpnegoCredentials extends SubjectCredentials
{
	public SpnegoCredentials( Subject subject )
	{
		super( subject );
	}
}
