/*
 * Security provider named RimJGSS, version 1.0, whose entries map a "RimJgssMechanism." prefix
 * plus a mechanism OID to an implementation class name.
 */
package torbeto.mirrim.gateway;

import java.security.Provider;

public class RimJgssProvider extends Provider
{
  private static final String PROVIDER_INFO = "Rim (Krb5; NT Nego; NTLM; Basic Password)";

  public RimJgssProvider()
  {
    super("RimJGSS", 1.0D, "Rim (Krb5; NT Nego; NTLM; Basic Password)");

    // Each value is stored as a class name string, not as a loaded class.
    put("RimJgssMechanism.1.2.840.113554.1.2.2", "net.rim.jgss.krb5.Krb5Mechanism");

    put("RimJgssMechanism.1.3.6.1.4.1.88888.1.2", "net.rim.jgss.pwd.PwdMechanism");

    put("RimJgssMechanism.1.3.6.1.4.1.311.2.2.10", "net.rim.jgss.ntlm.NtlmMechanism");
  }
}
