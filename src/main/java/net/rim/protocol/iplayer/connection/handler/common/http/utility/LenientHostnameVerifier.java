/*
 * Checks a TLS session's host name against the server's leaf certificate. verify takes the first
 * certificate in the peer chain and looks for a matching DNS entry among its subject alternative
 * names. Only if none matches does it fall back to the CN parsed from the RFC 2253 subject string.
 * Both paths use matchesHostname, where a name starting with '*' matches any host ending with the
 * rest of it, and any other name must match exactly, ignoring case.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;

/**
 * This verifier allows wildcards, such as *.example.com, to match specific hosts.
 *
 */
class LenientHostnameVerifier implements HostnameVerifier {

    /**
     * Verify that the host name is an acceptable match with the server's authentication scheme.
     */
    public boolean verify(String host, SSLSession session) {
        // without host or session, all hosts are accepted
        if (host == null || session == null ) {
            return true;
        }

        Certificate[] chain;
        X509Certificate servercert;
        boolean match = false;

        // Use peer certificate chain to determine server's certificate
        try {
            chain = session.getPeerCertificates();
        } catch (SSLPeerUnverifiedException x) {
            // A session whose peer was not authenticated is rejected.
            return false;
        }

        // Only the leaf certificate at index 0 is examined; a non-X.509 leaf is rejected.
        if (chain[0] instanceof X509Certificate) {
            servercert = (X509Certificate) chain[0];
        } else {
            return false;
        }

        Collection subjects;

        try {
            subjects = servercert.getSubjectAlternativeNames();
        } catch (CertificateParsingException altNameException) {
            // An unparsable alternative-names extension rejects the host at once, without trying
            // the CN.
            return match;
        }

        if (subjects != null) {
            // Each entry is a list of a type code and a value; the first matching DNS name stops
            // the scan.
            for (List item : (Collection<List>) subjects) {
                // type 2 is a dNSName entry
                if (((Integer) item.get(0)).intValue() == 2) {
                    String lowerCaseName = (String) item.get(1);
                    if (lowerCaseName != null && lowerCaseName.length() > 0) {
                        if (matchesHostname( host, lowerCaseName )) {
                            match = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!match) {
            /*
             * The subject's AlternativeNames extension does not contain the dnsName, or there is
             * no subject AlternativeNames extension. Get the CN field.
             */

            String subjectName = servercert.getSubjectX500Principal().getName( "RFC2253" );
            String commonName = null;

            if ((subjectName != null) && (subjectName.length() > 0)) {
                int start = CertificateNames.indexOfCommonName( subjectName );
                if (start > -1) {
                    // The CN runs to the next comma, or to the end of the string when it is the
                    // last attribute.
                    int end = subjectName.toLowerCase().indexOf( ',', start );
                    if (end > -1) {
                        commonName = subjectName.substring( start + 3, end );
                    } else {
                        commonName = subjectName.substring( start + 3 );
                    }
                }
            }

            if (commonName != null && commonName.length() > 0) {
                if (matchesHostname( host, commonName )) {
                    match = true;
                }
            }
        }

        return match;
    }

    /**
     * Match the wild card host name to the actual host name
     * @param name the server host name
     * @param wildCardName the wild card host name
     */
    public static boolean matchesHostname(String name, String wildCardName) {
        if (wildCardName == null || wildCardName.length() == 0) {
            return false;
        }

        // A leading '*' matches any prefix of the host name, case-insensitively.
        if (wildCardName.charAt(0) != '*') {
            // Without a wildcard, the whole name is compared, ignoring case.
            return name.equalsIgnoreCase(wildCardName);
        }

        // Only the '*' is removed, so "*.example.com" becomes ".example.com" and matches
        // a.example.com and a.b.example.com, but not example.com itself.
        wildCardName = wildCardName.substring(1);
        int n = wildCardName.length();

        // A host name shorter than the suffix cannot end with it, so it is rejected early.
        if (name.length() < n) {
            return false;
        }

        return ((name.toLowerCase()).endsWith(wildCardName.toLowerCase()));
    }

} // LenientHostnameVerifier
