/*
 * Drives the client side of a security handshake through the NT SSPI wrapper, producing one token
 * per call. The context keeps a 64-byte handle buffer and a state counter between calls. Each
 * initSecContext call passes the credential's handle, that buffer, the peer's token and the peer's
 * host name to initializeSecurityContext, then returns the token it gets back.
 */
package net.rim.jgss.nego;

import javax.security.auth.login.LoginException;

import net.rim.jgss.GSSContextBase;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class NegoContext extends GSSContextBase {
    private NtSspi ntSspi = NtSspi.getInstance();

    private NegoCredential credential;
    private NegoName peerName;
    private int lifetime;
    private byte[] ctxtHandle;

    /**
     * This is 0 before the first initSecContext call and 1 after it; no other value is ever set,
     * so the default branch is never reached.
     */
    private int state;

    public NegoContext(NegoName peerName,
            NegoCredential credential,
            int lifetime) {
        this.peerName = peerName;
        this.credential = credential;
        this.lifetime = lifetime;

        state = 0;

        // The same array is passed as ctxtHandle to every handshake call this context makes.
        ctxtHandle = new byte[64];
    }

    public Oid getMech() throws GSSException {
        return NegoMechanism.oid;
    }

    public byte[] initSecContext(byte[] inToken,
            int offset,
            int len) throws GSSException {
        byte[] token = null;

        try {

            switch (state) {

            // The first round passes true and moves to state 1; every later round passes false.
            case 0:
                token = ntSspi.initializeSecurityContext(
                        credential.getCredHandle(),
                        ctxtHandle,
                        inToken,
                        true,
                        peerName.getHostName());
                state = 1;
                break;

            case 1:
                token = ntSspi.initializeSecurityContext(
                        credential.getCredHandle(),
                        ctxtHandle,
                        inToken,
                        false,
                        peerName.getHostName());
                break;

            default:
                break;
            }

        } catch (LoginException e) {
            // A LoginException becomes BAD_BINDINGS with minor code 1, keeping the original
            // message.
            throw new GSSException(GSSException.BAD_BINDINGS,
                    1,
                    e.getMessage());
        }

        return token;
    }


}
