/*
 * Declares what a GSS-API mechanism provides: names built from bytes and a name-type OID,
 * credentials, initiator contexts, and its own OID, name types and service mask. reqFlags and the
 * result of getServices are masks built from the short constants below.
 */
package net.rim.ippp.gss.mech;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A GSS-API mechanism: creates names, credentials and initiator contexts and
 * reports its OID, supported name types and services.
 */
public interface GssMechanism
{
    /**
     * Each flag is a separate power of two, so flags combine with OR and are tested with AND;
     * MUTUAL_FLAG | INTEG_FLAG gives 34.
     */
    public static final short DELEG_FLAG        = 1;
    public static final short MUTUAL_FLAG       = 2;
    public static final short REPLAY_DET_FLAG   = 4;
    public static final short SEQUENCE_FLAG     = 8;
    public static final short CONF_FLAG         = 16;
    public static final short INTEG_FLAG        = 32;
    public static final short ANON_FLAG         = 64;

    public GSSContext   getContextForInit( GSSName peer, GSSCredential myCred, int lifetime, short reqFlags ) throws GSSException;
    public boolean      initable( GSSCredential myCred, GSSName peer, int lifetime, short reqFlags );
    public GSSCredential createCredential( GSSName name, int lifetime, int usage ) throws GSSException;
    public GSSName      createName( byte[] name, Oid nameType ) throws GSSException;
    public Oid[]        getNames( );
    public Oid          getMech( );
    public short        getServices( );
}
