/*
 * Registers a JCA provider named RimJGSS, version 1.0, whose entries map mechanism OIDs to the
 * classes that implement them.
 */
package net.rim.jgss;

import java.security.Provider;

public class RimProvider extends Provider {
    private static final String description 
    = "Rim (Krb5; NT Nego; NTLM; Basic Password)";

    public RimProvider() {
        super("RimJGSS", 1.0, description);

        // Each key joins the RimJgssMechanism prefix to a dotted OID, and its value is a fully
        // qualified class name.
        put("RimJgssMechanism.1.2.840.113554.1.2.2", 
                "net.rim.jgss.krb5.Krb5Mechanism");
        put("RimJgssMechanism.1.3.6.1.4.1.88888.1.2", 
                "net.rim.jgss.pwd.PwdMechanism");
        put("RimJgssMechanism.1.3.6.1.4.1.311.2.2.10", 
        "net.rim.jgss.ntlm.NtlmMechanism");

    }
}
