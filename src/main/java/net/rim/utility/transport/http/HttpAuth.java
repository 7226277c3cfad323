/*
 * Static wrappers over Kerberos subject login and the subject's stored password entries. Each
 * method delegates directly and holds no state of its own. The login variants differ only in
 * cleanup: loginAndClean clears the name and realm entry afterwards, while authenticate and
 * authenticateRetry make the same login call with nothing added. The remaining methods drop
 * credentials, either all of them or a single entry under the "ASCII" label.
 */
package net.rim.utility.transport.http;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.auth.negotiate.KerberosSubjectUtil;
import net.rim.security.auth.negotiate.kerberos.login.credentials.StringEntry;
import net.rim.security.auth.negotiate.kerberos.login.credentials.SubjectPasswordUtil;

public class HttpAuth
{
    /**
     * Logs the subject in, then always clears the ASCII entry for the
     * given name and realm, even when the login fails.
     */
    public static void loginAndClean(
            Subject subject,
            String name,
            String realm,
            String password)
        throws
            LoginException
    {
        try {
            KerberosSubjectUtil.login(
                subject,
                name,
                realm,
                password);
        } finally {
            SubjectPasswordUtil.clearEntry(
                subject,
                name,
                realm,
                "ASCII");
        }
    }

    public static void authenticate(
            Subject subject,
            String name,
            String realm,
            String password)
        throws
            LoginException
    {
        // Unlike loginAndClean, nothing is cleared afterwards, so whatever the login leaves in the
        // subject stays.
        KerberosSubjectUtil.login(
            subject,
            name,
            realm,
            password);
    }

    public static void authenticateRetry(
            Subject subject,
            String name,
            String realm,
            String password)
        throws
            LoginException
    {
        // Same call as authenticate; a retry gets no different handling here.
        KerberosSubjectUtil.login(
            subject,
            name,
            realm,
            password);
    }

    public static void logout(
            Subject subject)
    {
        // Kerberos credentials are cleared first, then all password entries through clearAll, not
        // just one name and realm.
        KerberosSubjectUtil.clearKerberosCredentials(subject);
        SubjectPasswordUtil.clearAll(
            subject);
    }

    public static void clearEntry(
            Subject subject,
            String name,
            String realm)
    {
        // The same cleanup loginAndClean runs in its finally block, callable on its own.
        SubjectPasswordUtil.clearEntry(
            subject,
            name,
            realm,
            "ASCII");
    }

    public static void removeEntry(
            Subject subject,
            String name,
            String realm,
            String password)
    {
        // Unlike clearEntry, the password is passed too, so StringEntry.remove receives the value
        // being removed, under the same "ASCII" label.
        StringEntry.remove(
            subject,
            name,
            realm,
            password,
            "ASCII");
    }
}
