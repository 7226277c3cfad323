/*
 * Runs a two-state initiator handshake by passing each incoming token to initializeSecurityContext
 * on the NtSspi instance, together with the credential bytes, a 64-byte buffer kept by the context
 * and the host name from the NegoName. In state 0 the call is made with the boolean argument true
 * and the context moves to state 1. Every later call passes false and stays in state 1. A
 * LoginException from either call is rethrown as a GSSException with major code BAD_BINDINGS and
 * minor code 1.
 */
package net.rim.jgss.nego;

import javax.security.auth.login.LoginException;

import net.rim.jgss.GSSContextBase;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 *  Implements a nego security context
 */ 

public class NegoContext extends GSSContextBase {

    private NegoName name;
    private NegoCredential credential;
    /**
     * 0 until the first initSecContext call returns without an exception, then 1; a failing first
     * call leaves it at 0, so the next call repeats the first step.
     */
    private int state;
    private byte[] token;
    private int options;

    private NtSspi ntSspi = NtSspi.getInstance();

    public Oid getMech() {
        return NegoMechanism.MECH_OID;
    }

    public NegoContext(NegoName name, NegoCredential credential, int options) {

        this.name = name;
        this.credential = credential;
        this.options = options;
        this.state = 0;
        // Allocated once and passed to every initializeSecurityContext call rather than
        // reallocated per round.
        token = new byte[64];

    }

    public byte[] initSecContext(byte[] inToken, int inOffset, int inLen)
            throws GSSException {

        byte[] out = null;

        switch (state) {

            case 0:
                try {
                    out = ntSspi.initializeSecurityContext(credential
                            .getCredentialBytes(), token, inToken, true, name
                            .getHostName());
                    state = 1;

                } catch (LoginException e) {

                    throw new GSSException(GSSException.BAD_BINDINGS, 1, e
                            .getMessage());
                }
                break;

            case 1:
                try {

                    out = ntSspi.initializeSecurityContext(credential
                            .getCredentialBytes(), token, inToken, false, name
                            .getHostName());

                } catch (LoginException e) {

                    throw new GSSException(GSSException.BAD_BINDINGS, 1, e
                            .getMessage());
                }
                break;
        }

        return out;

    }

}
