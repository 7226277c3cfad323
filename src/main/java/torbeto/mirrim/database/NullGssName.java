/*
 * GSSName whose every query returns null, false or 0, except isMN, which returns true. Both equals
 * methods return false, even against the same instance. The name field is never assigned in this
 * class.
 */
package torbeto.mirrim.database;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NullGssName implements GSSName {
    protected String name;

    public GSSName canonicalize(Oid oid) throws GSSException {
        return null;
    }

    public boolean equals(GSSName gSSName) throws GSSException {
        return false;
    }

    public boolean equals(Object obj) {
        return false;
    }

    public byte[] export() throws GSSException {
        return null;
    }

    public Oid getStringNameType() throws GSSException {
        return null;
    }

    /**
     * A constant hash stays consistent with an equals that matches nothing.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isAnonymous() {
        return false;
    }

    public boolean isMN() {
        return true;
    }

    public String toString() {
        return null;
    }
}
