/*
 * Coded IO exception for a push that is not acceptable; it becomes status 2006 in
 * PushResultException and HTTP 406 in PushNotifier.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.stream.error.CodedIOException;

public class PushNotAcceptableException extends CodedIOException
{
	public PushNotAcceptableException()
	{
		this("NOT_ACCEPTABLE");
	}

	public PushNotAcceptableException(String r)
	{
		super(r);
	}
}
