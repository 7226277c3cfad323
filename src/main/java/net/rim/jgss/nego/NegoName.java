/*
 * Parses a name string of the form user or user@suffix into a principal part and, depending on the
 * name type, either a host name and a domain or a domain alone. For NT_HOSTBASED_SERVICE names the
 * suffix is resolved through InetAddress and the canonical host name is split at its first dot.
 * For example, service@srv resolving to srv.corp.example gives hostName srv and domain
 * corp.example. For other name types the suffix is kept as the domain and hostName stays null.
 * canonicalize accepts only NegoMechanism.MECH_OID and returns the same instance.
 */
package net.rim.jgss.nego;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import net.rim.jgss.StubGssName;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoName extends StubGssName {

    /*
     * username<@domain> 
     */
    private String name;
    private String hostName;
    private String domain;
    private Oid nameType;
    private Oid mechOid;

    public NegoName(String metaName, Oid nameType, Oid mechOid) {

        this.nameString = metaName;

        StringTokenizer st;

        st = new StringTokenizer(nameString, "@");
        // An empty string, or one made only of @ characters, has no token, so nextToken throws
        // NoSuchElementException.
        name = st.nextToken();

        if (st.hasMoreTokens()) {

            String host;
            if (nameType.equals(GSSName.NT_HOSTBASED_SERVICE)) {

                try {

                    // If resolution throws UnknownHostException, the catch leaves both hostName
                    // and domain null.
                    host = InetAddress.getByName(st.nextToken())
                            .getCanonicalHostName();
                    st = new StringTokenizer(host, ".");
                    hostName = st.nextToken(); //cn
                    // A canonical name without a dot has the same length as hostName, so domain
                    // becomes null.
                    domain = host.length() > hostName.length() ? host.substring(hostName.length() + 1) : null;

                } catch (UnknownHostException e) {

                }
            } else {
                domain = st.nextToken();

            }

        }

        else {
            //we have no domain @ host
            domain = null;
            hostName = null;

        }

        this.nameType = nameType;
        this.mechOid = mechOid;
    }

    public NegoName(String name, Oid nameType) {
        this(name, nameType, null);
    }

    public NegoName(byte[] nameBytes, Oid nameType) {
        // The bytes are decoded with the platform default charset.
        this(new String(nameBytes), nameType);
    }

    public GSSName canonicalize(Oid mechOid) throws GSSException {

        if (mechOid == null || !mechOid.equals(NegoMechanism.MECH_OID)) {
            throw new GSSException(GSSException.BAD_MECH);
        }
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public String getHostName() {
        return hostName;
    }

    public String getPrincipalName() {
        return name;
    }
}
