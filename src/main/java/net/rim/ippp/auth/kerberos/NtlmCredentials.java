/*
 * Holds a JAAS Subject as HttpClient credentials, adding nothing to SubjectCredentials.
 */
package net.rim.ippp.auth.kerberos;

import javax.security.auth.Subject;

/**
 * Subject-based credentials for HttpClient.
 *
 */
public class NtlmCredentials extends SubjectCredentials
{
	public NtlmCredentials( Subject subject )
	{
		super( subject );
	}
}
