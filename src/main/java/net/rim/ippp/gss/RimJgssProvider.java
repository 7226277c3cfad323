package net.rim.ippp.gss;

import java.security.Provider;

/**
 * Utility class that will register Rim's Jgss factory to client systems.
 * 
 */

public class RimJgssProvider extends Provider
{

    /* Fields */

    private static final String providerDescription = "Rim (Krb5; NT Nego; NTLM; Basic Password)";

    /* Constructors */

    public RimJgssProvider()
    {
        // Registers under the name "RimJGSS", version 1.0.
        super("RimJGSS", 1.0, providerDescription);

        // Each key is "RimJgssMechanism." followed by a mechanism Oid, mapped to an implementing
        // class name.
        put("RimJgssMechanism.1.2.840.113554.1.2.2", "net.rim.jgss.krb5.Krb5Mechanism");
        put("RimJgssMechanism.1.3.6.1.4.1.88888.1.2", "net.rim.jgss.pwd.PwdMechanism");
        put("RimJgssMechanism.1.3.6.1.4.1.311.2.2.10", "net.rim.jgss.ntlm.NtlmMechanism");
    }
}
