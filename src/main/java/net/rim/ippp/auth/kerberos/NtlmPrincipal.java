/*
 * Principal carrying only a name; NtlmScheme uses that name as the NTLM user.
 */
package net.rim.ippp.auth.kerberos;

import java.security.Principal;

public class NtlmPrincipal implements Principal
{
	private String name;
	
	public NtlmPrincipal(String name)
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}	

}
