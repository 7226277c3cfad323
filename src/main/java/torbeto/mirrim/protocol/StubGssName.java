/*
 * GSSName implementation with fixed answers. Comparisons return false, and conversions and exports
 * return null. The name always reports itself as mechanism-specific and not anonymous.
 */
package torbeto.mirrim.protocol;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class StubGssName implements GSSName
{
	protected String rawName;

	public boolean equals(GSSName another) throws GSSException
	{
		return false;
	}

	// from java.lang.Object
	@Override
	public boolean equals(Object obj)
	{
		return false;
	}

	@Override
	public int hashCode()
	{
		return 0;
	}

	// from GSSName interfaces
	public GSSName canonicalize(Oid mech) throws GSSException
	{
		return null;
	}

	public byte[] export() throws GSSException
	{
		return null;
	}

	@Override
	public String toString()
	{
		// Because this returns null, string concatenation with this object produces the text
		// "null".
		return null;
	}

	public Oid getStringNameType() throws GSSException
	{
		return null;
	}

	public boolean isAnonymous()
	{
		return false;
	}

	public boolean isMN()
	{
		return true;
	}
} // end of class
