/*
 * Replaces the stored password of one user in a Subject. The old entry and its principal are
 * removed through SubjectPasswordUtil.clearEntry, and then a new NamedPrincipal and encoded
 * credential are added, all under the subject's lock.
 */
package net.rim.security.auth.negotiate.kerberos.login.credentials;

import javax.security.auth.Subject;

import net.rim.security.auth.NamedPrincipal;

/**
 * Replaces the password entry of one user in a subject (see {@link SubjectPasswordUtil}).
 */
public final class StringEntry {

    private StringEntry() {
    }

    /**
     * Removes the subject's entry for the name and realm and stores one with the given password.
     */
    public static void remove(Subject subject, String name, String realm, String password, String encoding) {
        if (subject == null) {
            return;
        }
        // This is the same lock SubjectPasswordUtil takes, so another thread's clearEntry or
        // clearAll cannot run between the removal and the additions.
        synchronized (subject) {
            SubjectPasswordUtil.clearEntry(subject, name, realm, encoding);
            subject.getPrincipals().add(new NamedPrincipal(name));
            subject.getPrivateCredentials().add(SubjectPasswordUtil.encode(name, realm, password, encoding));
        }
    }
}
