/*
 * Security provider named RimJGSS, version 1.0, that maps three mechanism OIDs to implementing
 * class names under the RimJgssMechanism. key prefix.
 */
package torbeto.mirrim.database;

import java.security.Provider;

public class RimJgssProvider extends Provider {
    public RimJgssProvider() {
        super("RimJGSS", 1.0, providerDescription);

        // 1.2.840.113554.1.2.2 is the standard Kerberos v5 GSS-API OID, and 1.3.6.1.4.1.311.2.2.10
        // below is the NTLM OID.
        put("RimJgssMechanism.1.2.840.113554.1.2.2",
            "net.rim.jgss.krb5.Krb5Mechanism");
        put("RimJgssMechanism.1.3.6.1.4.1.88888.1.2",
            "net.rim.jgss.pwd.PwdMechanism");
        put("RimJgssMechanism.1.3.6.1.4.1.311.2.2.10",
            "net.rim.jgss.ntlm.NtlmMechanism");
    }

    private static final String providerDescription = "Rim (Krb5; NT Nego; NTLM; Basic Password)";
}
