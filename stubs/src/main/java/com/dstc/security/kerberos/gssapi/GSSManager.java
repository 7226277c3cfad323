// Stand-in for the JCSI Kerberos library's GSS manager, which is not served; only the name type
// that AuthorizationServiceImpl names is here, with the Kerberos principal name OID of RFC 1964.
package com.dstc.security.kerberos.gssapi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public abstract class GSSManager extends org.ietf.jgss.GSSManager {

    public static final Oid KRB5_NT_PRINCIPAL_NAME = oid("1.2.840.113554.1.2.2.1");

    private static Oid oid(String id) {
        try {
            return new Oid(id);
        } catch (GSSException e) {
            throw new IllegalStateException(e);
        }
    }
}
