/*
 * GSSCredential implementation with no behavior. Every query returns null, zero or false, and
 * dispose and add do nothing. It holds no state, so callers see no difference between any two
 * instances.
 */
package torbeto.mirrim.protocol;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class StubGssCredential implements GSSCredential
{
	public StubGssCredential()
	{
	}

	// from GSSCredential interfaces
	public void dispose() throws GSSException
	{
	}

    public GSSName getName() throws GSSException
    {
		return null;
	}

    public GSSName getName(Oid mech) throws GSSException
    {
		return null;
	}

    public int getRemainingLifetime() throws GSSException
    {
		// Each lifetime query reports zero, whatever mechanism is passed.
		return 0;
	}

    public int getRemainingInitLifetime(Oid mech) throws GSSException
    {
		return 0;
	}

    public int getRemainingAcceptLifetime(Oid mech) throws GSSException
    {
		return 0;
	}

    public int getUsage() throws GSSException
    {
		// Usage is reported as 0 by both overloads.
		return 0;
	}

    public int getUsage(Oid mech) throws GSSException
    {
		return 0;
	}

    public Oid[] getMechs() throws GSSException
    {
		return null;
	}

    public void add(GSSName name, int getInitLifetime, int getAcceptLifetime, Oid mech, int usage) throws GSSException
    {
	}

    public boolean equals(Object obj)
    {
		// Returns false even when obj is this same instance.
		return false;
	}

    public int hashCode()
    {
		return 0;
	}
} // end of class
