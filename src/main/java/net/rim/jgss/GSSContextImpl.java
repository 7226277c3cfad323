package net.rim.jgss;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * A class which implements the {@link org.ietf.jgss.GSSContext GSSContext}
 * interface.
 * <br>
 * It contains the following implementations of inherited methods in
 * {@link org.ietf.jgss.GSSContext GSSContext} interface:
 *  <ul><li><code> initSecContext(byte[], int, int)</code>
 *      <li><code> getMech()</code>
 *      <li><code> isEstablished()</code>, <code>wrap</code>, <code>unwrap</code> and
 *          <code>dispose()</code>, passed to the mechanism context once there is one
 *  </ul> 
 * and could serve as an instance of a GSSContext returned by
 * GSSManager.createContext.
 * <br><br>
 * General application will not use this class. Applications related to SPI
 * implementation (pluggable security model) will use this class.
 */
public class GSSContextImpl extends GSSContextBase {

    /**
     * Holds the mechanism context picked during the first initSecContext. Every later call is
     * delegated to it unchanged.
     */
    private GSSContext context;

    private GSSNameImpl peer;

    private GSSCredentialImpl credential;

    private Oid mechOid; // requested mechanism

    private int lifetime; // requested lifetime for the context

    private boolean isInitiator;

    /**
     * Candidates are kept in preference order. With a mechOid, every installed mechanism with that
     * OID is kept, in installed order. Otherwise the order follows the credential's OID list.
     */
    private Vector mechanisms; // hold the qualified mechanisms

    private short servicesRequested = 0; //hold the requested services offered

    // by the calling application, 0 means none

    private boolean isFirstCall = true; // record if the initSecContext method

    // has been invoked

    /**
     * Constructs a context objects.
     * @param name the name of the target peer.
     * @param mechOid the Oid of the desired mechanism.
     * @param credential credential handle for the initiating entity.
     * @param lifetime the desired lifetime.
     * @param mechanisms the installed mechanisms.
     *
     * @exception GSSException invalid service name or credential, or no
     * desired mechanism is found.
     */
    public GSSContextImpl(GSSName name, Oid mechOid, GSSCredential credential,
            int lifetime, GSSMechanism[] mechanisms) throws GSSException {
        if (mechanisms == null || mechanisms.length == 0) {
            throw new GSSException(GSSException.BAD_MECH, 0, "no implementation");
        }

        // A name of another GSSName class is reported as BAD_NAME instead of letting a
        // ClassCastException escape.
        if (name != null) {
            try {
                peer = (GSSNameImpl) name;
            } catch (ClassCastException e) {
                throw new GSSException(GSSException.BAD_NAME);
            }
        }
        if (credential != null) {
            try {
                this.credential = (GSSCredentialImpl) credential;
            } catch (ClassCastException e) {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
            }
        }
        this.credential = (GSSCredentialImpl) credential;
        this.mechOid = mechOid;

        this.mechanisms = new Vector(mechanisms.length);
        if (mechOid != null) {
            for (int j = 0; j < mechanisms.length; j++) {
                if (mechanisms[j].getMech().equals(mechOid)) {
                    this.mechanisms.addElement(mechanisms[j]);
                }
            }
        } else if (this.credential == null) {
            // Without a requested mechanism or a credential, every installed mechanism is a
            // candidate, in installed order.
            for (int j = 0; j < mechanisms.length; j++) {
                this.mechanisms.addElement(mechanisms[j]);
            }
        } else {
            // Without a requested mechanism, the candidates come from the credential's OIDs. The
            // break keeps only the first installed mechanism for each OID.
            Oid[] oids = this.credential.getMechs();
            for (int i = 0; i < oids.length; i++) {
                for (int j = 0; j < mechanisms.length; j++) {
                    if (mechanisms[j].getMech().equals(oids[i])) {
                        this.mechanisms.addElement(mechanisms[j]);
                        break;
                    }
                }
            }
        }

        // No installed mechanism matched, so the context cannot be built.
        if (this.mechanisms.size() == 0) {
            throw new GSSException(GSSException.BAD_MECH, 0, "no mechanism");
        }
        this.lifetime = lifetime;
        // This constructor always makes an initiator. Only the other constructor leaves
        // isInitiator false.
        isInitiator = true;
    }
    
    /**
     * Construct a context object.
     * @param credential credential handle for the accepting entity.
     * @param mechanisms the installed mechanisms.
     */
    public GSSContextImpl(GSSCredential credential, GSSMechanism[] mechanisms) {
        return;
    }

    public byte[] initSecContext(byte[] inputTok, int offset, int len)
        throws GSSException {

        // A context from the acceptor constructor keeps isInitiator false, so it is rejected here.
        if (!isInitiator) {
            throw new GSSException(GSSException.UNAUTHORIZED);
        }
        if (isFirstCall) {
            // A null first token becomes an empty array so that each mechanism gets a buffer.
            // offset and len are passed on unchanged.
            if (inputTok == null) {
                inputTok = new byte[0];
            }
            if (mechanisms.size() == 0) {
                throw new GSSException(GSSException.FAILURE,0,
                                  "No requested mechnanism.");
            }
            Enumeration e = mechanisms.elements();
            while (e.hasMoreElements()) {
                GSSMechanism mechanism = (GSSMechanism) e.nextElement();
                GSSName mechName = null;
                // With a peer, mechanisms that hold no name element for it are skipped. Without a
                // peer, each mechanism receives a null name.
                if (peer != null) {
                    mechName = peer.getNameImplementation(mechanism);
                    if (mechName == null) { // Mech cannot resolve peer name
                        continue;
                    }
                }
                GSSCredential mechCred = null;
                if (credential != null) {
                    mechCred = credential.getCredentialImplementation(mechanism);
                }
                if (mechanism.initable(mechCred, mechName, lifetime, servicesRequested)) {
                    context = mechanism.getContextForInit(mechName,mechCred,lifetime,servicesRequested);
                    mechOid = mechanism.getMech();
                    try {
                        byte[] token = context.initSecContext(inputTok, offset, len);
                        // Cleared only on success, so a mechanism that throws lets the next one be
                        // tried with the same token.
                        isFirstCall = false;
                        return token;
                    } catch (GSSException ex) {
                        // Each mechanism's exception is dropped. Only the generic FAILURE below is
                        // seen once every candidate has failed.
                        continue;
                    }
                } else {
                    Log.notice("Skipping mechanism", mechanism);
                }
            }
            throw new GSSException(GSSException.FAILURE,0,
                                      "Cannot initiate context.");
        } else {
            // Later calls have no fallback; exceptions from the chosen context propagate directly.
            return context.initSecContext(inputTok, offset, len);
        }
    }

    /**
     * @return {@link org.ietf.jgss.Oid Oid} of the requested mechanism, or of
     * the mechanism chosen by initSecContext.
     */
    public Oid getMech() throws GSSException {
        return mechOid;
    }

    public boolean isEstablished() {
        return context != null ? context.isEstablished() : super.isEstablished();
    }

    public byte[] wrap(byte[] inBuf, int offset, int len, MessageProp msgProp)
        throws GSSException {
        if (context == null) {
            return super.wrap(inBuf, offset, len, msgProp);
        }
        return context.wrap(inBuf, offset, len, msgProp);
    }

    public byte[] unwrap(byte[] inBuf, int offset, int len, MessageProp msgProp)
        throws GSSException {
        if (context == null) {
            return super.unwrap(inBuf, offset, len, msgProp);
        }
        return context.unwrap(inBuf, offset, len, msgProp);
    }

    public void dispose() throws GSSException {
        if (context != null) {
            context.dispose();
        } else {
            super.dispose();
        }
    }
}
