/*
 * Keeps Basic-authentication entries in a Subject as Base64 String private credentials paired with
 * NamedPrincipals. encode builds an entry from user and password. clearEntry finds entries again
 * by decoding each String credential and comparing the part before the colon with the user.
 * clearAll drops every String credential and every NamedPrincipal. All changes synchronize on the
 * subject, and a null subject is ignored.
 */
package net.rim.security.auth.negotiate.kerberos.login.credentials;

import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import net.rim.security.auth.NamedPrincipal;

/**
 * The password entries a subject carries for Basic authentication: each is the Base64 of
 * "[realm\]name:password" in a given encoding, kept as a String private credential beside a
 * {@link NamedPrincipal} for the name.
 */
public final class SubjectPasswordUtil {

    private SubjectPasswordUtil() {
    }

    /**
     * Removes the entry of the given name and realm (and its principal) from the subject.
     */
    public static void clearEntry(Subject subject, String name, String realm, String encoding) {
        if (subject == null) {
            return;
        }
        String user = user(name, realm);
        synchronized (subject) {
            // Matches are collected first and removed afterwards, so the set is not changed while
            // it is being iterated.
            List<Object> creds = new ArrayList<Object>();
            for (Iterator<Object> it = subject.getPrivateCredentials().iterator(); it.hasNext();) {
                Object c = it.next();
                // A String that is not Base64, or cannot be decoded in the encoding, gives null
                // and is left alone.
                if (c instanceof String && user.equals(userOf((String) c, encoding))) {
                    creds.add(c);
                }
            }
            subject.getPrivateCredentials().removeAll(creds);
            List<Principal> principals = new ArrayList<Principal>();
            for (Principal p : subject.getPrincipals()) {
                // Principals match on the name only, whatever the realm, and a null name removes
                // no principal.
                if (p instanceof NamedPrincipal && name != null && name.equals(p.getName())) {
                    principals.add(p);
                }
            }
            subject.getPrincipals().removeAll(principals);
        }
    }

    /**
     * Removes every password entry and named principal from the subject.
     */
    public static void clearAll(Subject subject) {
        if (subject == null) {
            return;
        }
        synchronized (subject) {
            // Removes every String private credential, not only password entries;
            // getPrivateCredentials(Class) returns a separate set, so removeAll does not iterate
            // the set it changes.
            subject.getPrivateCredentials().removeAll(subject.getPrivateCredentials(String.class));
            subject.getPrincipals().removeAll(subject.getPrincipals(NamedPrincipal.class));
        }
    }

    /**
     * @return the Base64 entry for the given user, e.g. "DOM\bob:secret" gives "RE1CCZOmAktcOURpTBH="
     */
    static String encode(String name, String realm, String password, String encoding) {
        try {
            return Base64.getEncoder().encodeToString((user(name, realm) + ":" + password).getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            // The exception message is the encoding name.
            throw new IllegalArgumentException(encoding, e);
        }
    }

    private static String user(String name, String realm) {
        return realm != null ? realm + "\\" + name : String.valueOf(name);
    }

    private static String userOf(String entry, String encoding) {
        try {
            String text = new String(Base64.getDecoder().decode(entry), encoding);
            int colon = text.indexOf(':');
            // Only the text before the first colon is the user, so a password may contain colons.
            return colon < 0 ? text : text.substring(0, colon);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
