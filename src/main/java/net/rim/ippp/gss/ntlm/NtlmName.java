/*
 * Splits a name string at each "@" into a user and a domain, keeping the name type and an optional
 * mechanism Oid; canonicalize accepts only the NTLM mechanism Oid.
 */
package net.rim.ippp.gss.ntlm;

import java.util.StringTokenizer;

import net.rim.ippp.gss.NameBase;
import net.rim.ippp.gss.NameContainer;
import net.rim.jgss.ntlm.NtlmMechanism;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmName extends NameBase
{
    private String fullName;
    private String user;
    private String domain;
    private Oid oid;
    private Oid mech;

    /**
     * @return Returns the domain.
     */
    public String getDomain() {
        return domain;
    }
    /**
     * @return Returns the user.
     */
    public String getUser() {
        return user;
    }
    
    public NtlmName(String str, Oid nameType, Oid mech) {
        fullName = str;
        // For "user@DOMAIN" the user is "user" and the domain "DOMAIN"; tokens after the second
        // are dropped, and an empty string makes nextToken throw.
        StringTokenizer st = new StringTokenizer(fullName, NameContainer.NAME_SEPARATOR);
        user = st.nextToken();
        if (st.hasMoreTokens()) {
            domain = st.nextToken();
        } else {
            domain = "";
        }
        oid  = nameType;
        this.mech = mech;
    }
    
    public NtlmName(String str, Oid nameType) {
        this(str, nameType, null);
    }
    
    /**
     * The bytes are decoded with the platform default charset.
     */
    public NtlmName(byte[] str, Oid nameType) {
        this(new String(str), nameType);
    }
    
    @Override
    public GSSName canonicalize(Oid mech) throws GSSException {
        // A null or any other Oid throws BAD_MECH, which makes CredentialContainer skip this
        // mechanism.
        if (mech != null && mech.equals(NtlmMechanism.OID)) {
            return this;
        } else {
            throw new GSSException(GSSException.BAD_MECH);
        }
    }
}
