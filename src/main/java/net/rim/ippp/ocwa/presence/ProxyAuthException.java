/*
 * Signals a proxy authentication challenge that PresenceSession has no credentials to answer.
 */
package net.rim.ippp.ocwa.presence;

public class ProxyAuthException extends Exception
{
	public ProxyAuthException()
	{		
		super();
	}
	public ProxyAuthException(String s)
	{		
		super(s);
	}
}
