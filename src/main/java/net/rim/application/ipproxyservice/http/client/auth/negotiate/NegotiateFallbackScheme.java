package net.rim.application.ipproxyservice.http.client.auth.negotiate;

import net.rim.application.ipproxyservice.auth.negotiate.NegotiateScheme;

/**
 * Negotiate that tries Kerberos first and then falls back to NTLM, as {@link NegotiateScheme}.
 */
public class NegotiateFallbackScheme extends NegotiateScheme {
}
