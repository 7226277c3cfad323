/*
 * Builds an NTLM credential from the Subject bound to the current access control context. The
 * first StringPrincipal supplies a default user name, and the first NtlmPrivateCredential among
 * the private credentials supplies the byte arrays held in the transient fields. Construction
 * fails with FAILURE unless lmHash is non-null or both sessionKey and ntHash are non-null.
 * Remaining lifetime counts down from construction by subtracting elapsed milliseconds, with one
 * shared value for initiator and acceptor use. dispose zeroes and drops ntHash and sessionKey.
 */
package net.rim.jgss.ntlm;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import net.rim.jgss.GSSCredentialBase;
import net.rim.security.auth.StringPrincipal;
import net.rim.security.auth.module.ntlm.NtlmPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmCredential extends GSSCredentialBase {

    private transient byte[] ntHash;
    private transient byte[] lmHash;
    private transient byte[] sessionKey;
    private int startTime;
    private NtlmName ntlmName;

    private int usage;
    private int lifetime;
    private int initialLifetime;

    private boolean acceptor = false;
    private boolean initiator = false;
    private boolean expired = false;

    private long validFrom;
    private long validUntil;

    private boolean ready = false;

    public NtlmCredential(NtlmName name, int lifetime, int type)
            throws GSSException {

        //get the user's credentials from the context

        Subject subject = Subject.getSubject(AccessController.getContext());
        String principalName = null;
        Set principals = subject.getPrincipals();
        Iterator principalsIt = principals.iterator();

        // Only the first StringPrincipal counts; if there is none, principalName stays null and
        // that null reaches the NtlmName constructor when no name is given.
        while (principalsIt.hasNext()) {

            Principal principal = (Principal) principalsIt.next();

            if (principal instanceof StringPrincipal) {
                principalName = principal.getName();
                break;
            }
        }

        Set credentials = subject.getPrivateCredentials();
        Iterator credNtlmsIt = credentials.iterator();

        // Other credential types are skipped, and the loop stops at the first
        // NtlmPrivateCredential, so any later ones are ignored.
        while (credNtlmsIt.hasNext()) {

            Object privateCredential = credNtlmsIt.next();
            if (!(privateCredential instanceof NtlmPrivateCredential))
                continue;

            else {

                NtlmPrivateCredential credential = (NtlmPrivateCredential) privateCredential;

                this.sessionKey = credential.getLmHash();
                this.ntHash = credential.getNtHash();
                this.lmHash = credential.getNtlmv2Hash();

                break;
            }
        }

        // Example: a credential with an NT hash but no session key passes only if lmHash was set;
        // with all three arrays null, the exception is thrown.
        if (!(lmHash != null || (sessionKey != null && ntHash != null))) {
            throw new GSSException(GSSException.FAILURE, 0,
                    "Cannot acquire NTLM credential");
        }

        if (name == null)
            this.ntlmName = new NtlmName(principalName, GSSName.NT_USER_NAME);
        else
            this.ntlmName = name;

        this.startTime = (int) System.currentTimeMillis();
        this.usage = type;

        this.ready = true;
        this.lifetime = lifetime;
        this.initialLifetime = lifetime;
    }

    public void dispose() {

        // The null checks in the loop conditions make a second dispose call do nothing.
        for (int i = 0; ntHash != null && i < ntHash.length; i++) {
            ntHash[i] = 0;
        }
        for (int i = 0; sessionKey != null && i < sessionKey.length; i++) {
            sessionKey[i] = 0;
        }

        ntHash = null;
        sessionKey = null;
    }

    public boolean equals(Object another) {
        return false;
    }

    public GSSName getName() {
        return ntlmName;

    }

    public GSSName getName(Oid mech) {
        return null;

    }

    /**
     * Both the accept and init lifetimes ignore the mech argument and report the same countdown.
     */
    public int getRemainingAcceptLifetime(Oid mech) {
        return getRemainingLifetime();
    }

    public int getRemainingInitLifetime(Oid mech) {

        return getRemainingLifetime();
    }

    /**
     * Example: lifetime 60000 with 15000 ms elapsed gives 45000. Once more than lifetime has
     * passed, the result goes negative rather than stopping at zero.
     */
    public int getRemainingLifetime() {

        // startTime is a truncated timestamp, so elapsed time is computed in int arithmetic
        return lifetime - ((int) System.currentTimeMillis() - startTime);
    }

    public int getUsage() {

        return usage;
    }

    /**
     * Returns the usage type given at construction, whatever mechanism is asked about.
     */
    public int getUsage(Oid mech) {

        return usage;
    }

    public int hashCode() {
        return 0;
    }

    public void add(GSSName name, int initLifetime, int acceptLifetime,
            Oid mech, int usage) {
    }

    public Oid[] getMechs() {
        return null;
    }

    /**
     * These return the live arrays, not copies, so a caller's writes change this credential, and a
     * reference held before dispose shows the zeroed contents afterwards.
     */
    byte[] getNtHash() {
        return ntHash;
    }

    byte[] getLmHash() {
        return lmHash;
    }

    byte[] getSessionKey() {
        return sessionKey;
    }
}
