/*
 * Builds the list of GSS mechanism objects by scanning every installed security provider, in the
 * order Security.getProviders returns them, for property keys that begin with MECHANISM_PREFIX.
 * The rest of each matching key is taken as a mechanism OID and its value as a class name. That
 * class is created through its no-argument constructor and cast to GssMechanism. The oids vector
 * is shared across all providers within one call and keeps an OID from being loaded twice. Classes
 * that fail are logged through DebugLog and skipped.
 */
package net.rim.ippp.gss;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.ippp.gss.mech.GssMechanism;

/**
 * Finds the GSS mechanisms that the installed JCA providers announce (entries
 * "RimJgssMechanism.&lt;mechanism OID&gt;" naming the class that implements the
 * mechanism, as RimJgssProvider and net.rim.jgss.RimProvider register them)
 * and creates one instance of each.
 */
public class MechanismRegistry {

    static final String MECHANISM_PREFIX = "RimJgssMechanism.";

    /**
     * @return the mechanisms in provider order, and within one provider in the
     *         order of their OIDs; a mechanism OID announced twice is taken from
     *         the first provider only; a class that cannot be created is left out.
     */
    public Vector loadMechanisms() {
        Vector mechanisms = new Vector();
        Vector oids = new Vector();
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            // Sorted by OID text, not numerically: "1.2.10" comes before "1.2.9" because '1' sorts
            // before '9'.
            TreeMap classByOid = new TreeMap();
            for (Iterator it = providers[i].keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                // Provider keys are Objects, so a key that is not a String is passed over before
                // the prefix test.
                if (key instanceof String && ((String) key).startsWith(MECHANISM_PREFIX)) {
                    classByOid.put(((String) key).substring(MECHANISM_PREFIX.length()),
                                   providers[i].getProperty((String) key));
                }
            }
            for (Iterator it = classByOid.keySet().iterator(); it.hasNext();) {
                String oid = (String) it.next();
                if (oids.contains(oid)) {
                    continue;
                }
                try {
                    mechanisms.addElement((GssMechanism) Class.forName((String) classByOid.get(oid)).newInstance());
                    // The OID is recorded only after the instance is created. If one provider's
                    // class fails, a later provider announcing the same OID still gets its chance.
                    oids.addElement(oid);
                } catch (Exception e) {
                    DebugLog.log("Mechanism not loaded: " + classByOid.get(oid) + " " + e);
                } catch (LinkageError e) {
                    DebugLog.log("Mechanism not loaded: " + classByOid.get(oid) + " " + e);
                }
            }
        }
        return mechanisms;
    }
}
