/*
 * Registers a java.security.Provider named RimJGSS, version 1.0, mapping three mechanism
 * identifiers to implementation class names.
 */
package net.rim.ippp.impl.core.gss;

import java.security.Provider;

public class RimGssProvider extends Provider {

  private static final String providerDescription = "Rim (Krb5; NT Nego; NTLM; Basic Password)";

  public RimGssProvider() {
    super("RimJGSS", 1.0, providerDescription);

    // Each key is the prefix RimJgssMechanism followed by a dotted OID. A lookup must use that
    // exact string to get back the class name.
    put("RimJgssMechanism.1.2.840.113554.1.2.2", "net.rim.jgss.krb5.Krb5Mechanism");
    put("RimJgssMechanism.1.3.6.1.4.1.88888.1.2", "net.rim.jgss.pwd.PwdMechanism");
    put("RimJgssMechanism.1.3.6.1.4.1.311.2.2.10", "net.rim.jgss.ntlm.NtlmMechanism");
  }
}
