package net.rim.jgss.pwd;

import java.util.StringTokenizer;

import net.rim.jgss.StubGssName;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class PwdName extends StubGssName {

    private String name;

    private String domain;

    private String fullName;

    Oid nameType;
    Oid mechanism;

    public PwdName(String fullName, Oid nameType, Oid mechanism) {
        // A null mechanism takes the splitting branch, as do both shorter constructors.
        if (mechanism != null && mechanism.toString().equals("1.3.6.1.4.1.88888.1.2")) {
            //no domain for this mechanism
            domain = "";
            this.name = fullName;
            this.fullName = fullName;
        } else {
            StringTokenizer tk = new StringTokenizer(fullName, "@");
            this.name = tk.nextToken();
            if (tk.hasMoreTokens()) {
                domain = tk.nextToken();
                this.fullName = domain + "\\" + name;
            } else {
                //no domain part in the name
                domain = "";
                this.fullName = name;
            }
        }
        this.nameType = nameType;
        this.mechanism = mechanism;
    }

    public PwdName(String fullName, Oid nameType) {
        this(fullName, nameType, null);
    }

    public PwdName(byte[] nameBytes, Oid nameType) {
        this(new String(nameBytes), nameType, null);
    }

    /**
     * Returns this same object unchanged; a null or foreign mechanism throws BAD_MECH.
     */
    public GSSName canonicalize(Oid mech) throws GSSException {
        if (mech == null || !mech.equals(PwdMechanism.MECH_OID))
            throw new GSSException(GSSException.BAD_MECH);
        else
            return this;
    }

    String getNameString() {
        return new String(name);
    }

    String getFullName() {
        return fullName;
    }
}
