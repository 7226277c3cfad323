package net.rim.security.trust;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * <p>
 * Internal chain builder.
 * <p>
 * This specialized builder appends to the specified chain any valid issuer(s) found in the
 * trust manager's accepted issuer(s).
 */
class CertChainBuilder {

    /** The trusted certificate issuers indexed by their subject principal. */
    private final Map issuersBySubject;

    /**
     * Instantiates a chain builder.
     * 
     * @param trustManager The trust manager which accepted issuer(s) are used as the trust anchor(s).
     * @throws GeneralSecurityException If the specified trust manager is <code>null</code>. 
     */
    CertChainBuilder(final X509TrustManager trustManager) throws GeneralSecurityException {
        // Rejecting null here means issuersBySubject is always set once construction succeeds.
        if (trustManager == null) {
            throw new GeneralSecurityException("Default trust manager cannot be null");
        }
        // The accepted issuers are read once, so issuers the trust manager gains later are never
        // used for chain building.
        final X509Certificate[] issuers = trustManager.getAcceptedIssuers();

        this.issuersBySubject = new HashMap();

        for (int i = 0, len = issuers.length; i < len; ++i) {
            final X509Certificate issuer = issuers[i];
            final X500Principal subject = issuer.getSubjectX500Principal();

            // Several issuers may share one subject name with different keys, so each name maps to
            // a list kept in the trust manager's order.
            List group = (List)issuersBySubject.get(subject);

            if (group == null) {
                group = new ArrayList();
                issuersBySubject.put(subject, group);
            }
            group.add(issuer);
        }
    }

    /**
     * Returns the specified chain, with any missing root and/or intermediate(s) appended.
     * 
     * @param chain The chain to be processed.
     * @return The input chain with any missing root/intermediate appended.
     */
    public X509Certificate[] buildChain(final X509Certificate... chain) {
        // Defensive check
        if (issuersBySubject == null) {
            return chain;
        }
        // Check if there is anything to do
        if ((chain == null) || (chain.length == 0)) {
            // Null or empty input is returned as the same reference, not a new array.
            return chain;
        }
        List appendedCerts = null;

        Set chainSubjects = null;

        // Initialize the vertex
        X509Certificate last = chain[chain.length - 1]; // Last certificate in the chain
        // Only the last certificate is extended; earlier entries are neither reordered nor
        // checked.
        X500Principal subject = last.getSubjectX500Principal();
        X500Principal issuer = last.getIssuerX500Principal();

        // Check if the chain already contains a root CA certificate, which can skip this process
        if (issuer.equals(subject)) {
            return chain;
        }
        do {
            // Find a CA certificate trusted by the target one
            X509Certificate selected = null;
            // A name match alone is not enough; the first group member whose key verifies the
            // signature is chosen.
            final List group = (List)issuersBySubject.get(issuer);

            if (group != null) {
                for (final Iterator iter = group.iterator(); iter.hasNext();) {
                    final X509Certificate trusted = (X509Certificate)iter.next();

                    if (isSignedBy(last, trusted)) {
                        selected = trusted;
                        break;
                    }
                }
            }
            // Stopping here keeps any issuers already appended, so a partial chain can still be
            // returned.
            if (selected == null) {
                // Reached an untrusted vertex; stop chain building
                break;
            }
            // Check if a new chain needs to be created
            if (appendedCerts == null) {
                // Add the original chain first
                appendedCerts = new ArrayList(chain.length + 2); // Space of 2 for the added certs

                appendedCerts.addAll(Arrays.asList(chain));
            }

            // Append the trusted CA certificate
            appendedCerts.add(selected);

            // Create the subject set to detect cycles
            if (chainSubjects == null) {
                // Holds the starting subject plus every issuer followed. For A issued by B and B
                // issued by A, after appending B the next issuer A is already present and the loop
                // ends.
                chainSubjects = new HashSet(3); // Small capacity
                chainSubjects.add(subject);
            }
            chainSubjects.add(issuer);

            // Set the certificate as the new vertex...
            last = selected;
            subject = last.getSubjectX500Principal();
            issuer = last.getIssuerX500Principal();

            // ...and search upward until a self-signed certificate or an already visited issuer is reached
        } while (!(issuer.equals(subject)) && !(chainSubjects.contains(issuer)));
        // Check if the chain needs to be replaced
        if (appendedCerts != null) {
            // The result is the original chain followed by the appended issuers, in leaf-to-root
            // order.
            return (X509Certificate[])appendedCerts.toArray(new X509Certificate[appendedCerts.size()]);
        }
        return chain;
    }

    /**
     * Checks if the specified certificate is signed by another.
     * 
     * @param target The target certificate to check.
     * @param issuer The certificate supposed to be the issuer of the target one.
     * @return <code>true</code> if the verification was successful; <code>false</code> otherwise.
     */
    private boolean isSignedBy(final X509Certificate target, final X509Certificate issuer) {
        try {
            // Any key, algorithm, provider or signature failure from verify is a
            // GeneralSecurityException and becomes false.
            target.verify(issuer.getPublicKey());
            return true;
        } catch (final GeneralSecurityException e) {
            return false;
        }
    }
}
