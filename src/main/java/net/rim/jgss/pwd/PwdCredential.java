/*
 * Builds a password credential from the Subject bound to the current access-control context. The
 * first flagged StringPrincipal supplies the user name, and the first PwdPrivateCredential's
 * password is copied into a buffer. PwdMechanism.createCredential constructs it, and PwdContext
 * reads its name and toString to form its token. dispose empties and drops the buffer, so it must
 * come after the last toString and be called only once.
 */
package net.rim.jgss.pwd;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import net.rim.jgss.GSSCredentialBase;
import net.rim.security.auth.StringPrincipal;
import net.rim.security.auth.module.pwd.PwdPrivateCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class PwdCredential extends GSSCredentialBase {
    private PwdName credName;
    private boolean expired = false;
    private boolean accepted = false;
    private boolean closed = false;
    private int lifetime;
    private int initLifetime;
    //used to calculate the remaining lifetime
    private int startTime;
    private int usage;
    private boolean valid = false;
    private transient StringBuffer passwordBuffer;

    private long timeA;
    private long timeB;


    public PwdCredential(PwdName name, int lifetime, int usage) throws GSSException {

        String username = null;
        // The caller must run inside Subject.doAs or similar; with no Subject bound, getSubject
        // returns null and the next line throws NullPointerException.
        Subject subject = Subject.getSubject(AccessController.getContext());
        Set principals = subject.getPrincipals();
        Iterator it = principals.iterator();
        while (it.hasNext()) {
            Principal p = (Principal) it.next();
            // Only a flagged StringPrincipal counts, and the first one found wins; if there is
            // none, username stays null.
            if (p instanceof StringPrincipal && ((StringPrincipal)p).flagged) {
                username = p.getName();
                break;
            }
        }
        Set creds = subject.getPrivateCredentials();
        Iterator i = creds.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            PwdPrivateCredential pwdPrivateCred;

            // Other private credential types are skipped, and only the first password credential
            // is copied.
            if (o instanceof PwdPrivateCredential) {
                pwdPrivateCred = (PwdPrivateCredential) o;
                passwordBuffer = new StringBuffer(pwdPrivateCred.getPassword());
                break;
            }
        }

        // Without a password credential the constructor always fails, even when a name was
        // supplied.
        if (null == passwordBuffer) {
            throw new GSSException(GSSException.FAILURE, 0, "Cannot acquire password credential.");
        }

        if (name == null) {
            this.credName = new PwdName(username, GSSName.NT_USER_NAME, new Oid("1.3.6.1.4.1.88888.1.2"));
        } else {
            this.credName = name;
        }
        if (credName == null) {
            throw new GSSException(GSSException.FAILURE, 0, "Internal: Null name for pwd credential.");
        }

        startTime = (int) System.currentTimeMillis();
        this.usage = usage;
        this.valid = true;
        this.lifetime = lifetime;
        this.initLifetime = lifetime;
    }

    /**
     * Deletes the contents before dropping the reference; a second call, or toString afterwards,
     * hits a null buffer.
     */
    public void dispose() {
        passwordBuffer.delete(0, passwordBuffer.length());
        passwordBuffer = null;
    }

    public GSSName getName() {
        return credName;
    }

    public GSSName getName(Oid mech) {
        return null;
    }

    public int getRemainingLifetime() {
        return (int) (lifetime - (System.currentTimeMillis() - startTime));
    }

    public int getRemainingInitLifetime(Oid mech) {
        return getRemainingLifetime();
    }

    public int getRemainingAcceptLifetime(Oid mech) {
        return getRemainingLifetime();
    }

    public int getUsage() {
        return usage;
    }

    public int getUsage(Oid mech) {
        return usage;
    }

    public Oid[] getMechs() {
        return null;
    }

    public void add(GSSName name, int initLifeTime, int acceptLifetime, Oid mech, int usage) {
    }

    public boolean equals(Object object) {
        return false;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * @return the password buffer in string.
     */
    public String toString() {
        // PwdContext calls this to put the password into its token.
        return passwordBuffer.toString();
    }


}
