/*
 * Splits a GSS name string of the form name@part into a principal name, a domain and a host name;
 * NegoContext reads the host name. For host-based service names, the part after @ is resolved
 * through DNS and split into host and domain. For any other type, that part becomes the domain.
 */
package net.rim.jgss.nego;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import net.rim.jgss.GSSNameBase;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoName extends GSSNameBase {
    private String name;
    private String domain;
    private String hostName;
    private Oid type;
    private Oid mech;

    public NegoName(String externalName, Oid type, Oid mech)
    throws GSSException {
        this.externalName = externalName;

        // Only the first two @-separated tokens are read; a string with no token makes nextToken
        // throw NoSuchElementException.
        StringTokenizer tk = new StringTokenizer(this.externalName, "@");
        name = tk.nextToken();
        if (tk.hasMoreTokens()) {
            if (type.equals(GSSName.NT_HOSTBASED_SERVICE)) {
                try {
                    InetAddress inetAddress =  
                        InetAddress.getByName(tk.nextToken());
                    // For example, a canonical name srv.a.b gives hostName srv and domain a.b; a
                    // canonical name with no dot leaves domain null.
                    String fqdn = inetAddress.getCanonicalHostName();
                    StringTokenizer fqdntk =  new StringTokenizer(fqdn, ".");
                    this.hostName = fqdntk.nextToken();
                    if (fqdn.length() > this.hostName.length()) {
                        this.domain = fqdn.substring(
                                this.hostName.length() + 1, fqdn.length());
                    }
                } catch (UnknownHostException e) {
                    /* unresolvable host: host name and domain stay unset */
                }
            } else {
                // Names that are not host-based keep hostName null, and NegoContext then passes
                // null as the peer host.
                domain = tk.nextToken();
            }
        } else {
            domain = null;
            hostName = null;
        }

        this.type = type;
        this.mech = mech;
    }

    public NegoName(String externalName, Oid type)
    throws GSSException {
        this(externalName, type, null);
    }

    public NegoName(byte[] exportedName, Oid type)
    throws GSSException {
        // The bytes are decoded with the platform default charset.
        this(new String(exportedName), type);
    }

    public GSSName canonicalize(Oid mech) throws GSSException {
        // Only the Nego mechanism OID is accepted; null or any other OID raises BAD_MECH.
        if (mech != null && mech.equals(NegoMechanism.oid))
            return this;
        else {
            throw new GSSException(GSSException.BAD_MECH);
        }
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
