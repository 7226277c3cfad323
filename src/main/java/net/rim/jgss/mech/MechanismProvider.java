/*
 * Declares what each mechanism supplies: names, credentials and initiator contexts for the one
 * mechanism that getMech identifies, with initable as the check that the getContextForInit
 * implementations call before building a context. The SERVICE_FLAG constants are single-bit short
 * values from 1 to 64, so they can be OR-combined into the short returned by getServices or passed
 * as flags.
 */
package net.rim.jgss.mech;

import net.rim.ippp.gss.mech.GssMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public interface MechanismProvider extends GssMechanism {

    static final short SERVICE_FLAG_1 = (short) (1);
    static final short SERVICE_FLAG_2 = (short) (1 << 1);
    static final short SERVICE_FLAG_4 = (short) (1 << 2);
    static final short SERVICE_FLAG_8 = (short) (1 << 3);
    static final short SERVICE_FLAG_16 = (short) (1 << 4);
    static final short SERVICE_FLAG_32 = (short) (1 << 5);
    static final short SERVICE_FLAG_64 = (short) (1 << 6);

	public GSSContext getContextForInit(GSSName name, GSSCredential initiatorCredHandle, int lifetime, short flags)
			throws GSSException;

	public boolean initable(GSSCredential initiatorCredHandle, GSSName name, int lifetime, short flags);

	
	public GSSCredential createCredential(GSSName name, int type, int lifetime) throws GSSException;

	public GSSName createName(byte[] nameBytes, Oid nameOid) throws GSSException; 
	
	public Oid [] getNames();
	
	public Oid getMech();
	
	public short getServices();
}
