/*
 * Holds the single-step initiator side of the password mechanism. The constructor stores the
 * target, credential and lifetime. The first initSecContext call builds the only token from the
 * credential's name and password, and any later call fails.
 */
package net.rim.jgss.pwd;

import net.rim.jgss.GSSContextBase;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class PwdContext extends GSSContextBase {

    private PwdName targetName;
    private PwdCredential credential;
    private int contextLifetime;
    private int state;
    private final static String charset = "UTF-16LE";

    public PwdContext(PwdName target, PwdCredential cred, int lifeTime) {
        targetName = target;
        credential = cred;
        contextLifetime = lifeTime;
        state = 0;
    }

    public byte[] initSecContext(byte[] in, int off, int len) throws GSSException {

        // State 0 produces the token and moves to state 1, and every other state throws FAILURE,
        // so a context yields exactly one token.
        switch (state) {
        case 0:
            state = 1; //State 1 is just prepared to generate final token.
            PwdName name = (PwdName) credential.getName();
            StringBuffer response = new StringBuffer();
            response.append(name.getFullName());
            response.append(":");
            response.append(credential.toString());
            return (response.toString().getBytes());

        default:
            throw new GSSException(GSSException.FAILURE, 0,
                                   "Failed to establish security context.");
        }
    }

    public Oid getMech() {
        return PwdMechanism.MECH_OID ;
    }

}
