package net.rim.ippp.gss;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
    
    @Override
    public GSSName canonicalize(Oid mech) throws GSSException {
        Vector mechs = new Vector(nameByMechanism.size());
        Hashtable canonical = new Hashtable(nameByMechanism.size());
        
        Enumeration e = nameByMechanism.keys();
        while (e.hasMoreElements()) {
            GssMechanism m = (GssMechanism)e.nextElement();
            GSSName name = (GSSName)nameByMechanism.get(m);
            try {
                GSSName canonicalName = name.canonicalize(mech);
                if (canonicalName != null) {
                    mechs.addElement(m);
                    canonical.put(m, canonicalName);
                }
            } catch (GSSException ex) {
                // ignored, if non-success returned, don't bother remembering it
            }
        }
        if (mechs.size() > 0) {
            GssMechanism[] mechsArr = new GssMechanism[mechs.size()];
            for (int i = 0; i < mechs.size(); i++) {
                mechsArr[i] = (GssMechanism)mechs.elementAt(i);
            }
            NameContainer result = new NameContainer(this.nameBytes, this.nameOid, mechsArr);
            result.nameByMechanism = canonical;
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Returns null for a mechanism that rejected the name or was not in the array given to the
     * constructor.
     */
    public GSSName getNameForMechanism(GssMechanism mech) {
        return (GSSName)nameByMechanism.get(mech);
    }
}
