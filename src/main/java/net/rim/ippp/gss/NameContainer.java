package net.rim.ippp.gss;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.gss.mech.GssMechanism;
import net.rim.jgss.StubGssName;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This container is used to hold user information (name) for multiple mechanisms,
 * the GssManager will use this information to return a Mechanism Name based on 
 * the selected mechanism. 
 *
 */
public class NameContainer extends StubGssName {
    private Oid nameOid;
    /**
     * Maps each GssMechanism to the name it built from nameBytes. Mechanisms that threw have no
     * entry.
     */
    private Hashtable nameByMechanism;
    private byte[] nameBytes;
    
    public static final String NAME_SEPARATOR = "@";
    
    public NameContainer(byte[] nameBytes, Oid nameType, GssMechanism[] mechs) {
        this.nameBytes = nameBytes;
        this.nameOid = nameType;
        // Hashtable rejects null values, so a mechanism returning a null name makes put throw
        // NullPointerException, which is not caught here.
        nameByMechanism = new Hashtable(mechs.length);
        for (int i = 0; i < mechs.length; i++) {
            GssMechanism mech = mechs[i];
            try {
                GSSName name = mech.createName(this.nameBytes, nameType);
                nameByMechanism.put(mech, name);
            } catch (GSSException e) {
                DebugLog.log("Ignored exception", e);
            }
        }
    }

    /** A container holding the given names, made by canonicalize without parsing nameBytes again. */
    private NameContainer(byte[] nameBytes, Oid nameType, Hashtable nameByMechanism) {
        this.nameBytes = nameBytes;
        this.nameOid = nameType;
        this.nameByMechanism = nameByMechanism;
    }
    
    @Override
    public GSSName canonicalize(Oid mech) throws GSSException {
        Hashtable canonical = new Hashtable(nameByMechanism.size());
        
        Enumeration e = nameByMechanism.keys();
        while (e.hasMoreElements()) {
            GssMechanism m = (GssMechanism)e.nextElement();
            GSSName name = (GSSName)nameByMechanism.get(m);
            try {
                GSSName canonicalName = name.canonicalize(mech);
                if (canonicalName != null) {
                    canonical.put(m, canonicalName);
                }
            } catch (GSSException ex) {
                // ignored, if non-success returned, don't bother remembering it
            }
        }
        if (canonical.isEmpty()) {
            return null;
        }
        return new NameContainer(this.nameBytes, this.nameOid, canonical);
    }
    
    /**
     * Returns null for a mechanism that rejected the name or was not in the array given to the
     * constructor.
     */
    public GSSName getNameForMechanism(GssMechanism mech) {
        return (GSSName)nameByMechanism.get(mech);
    }
}
