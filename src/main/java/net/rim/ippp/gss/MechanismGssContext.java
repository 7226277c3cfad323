/*
 * Puts a list of candidate GSS mechanisms behind one GSSContext. The full constructor narrows the
 * supported mechanisms to those allowed by the requested Oid or the credential. The first
 * initSecContext call then tries them in that order until one mechanism's context accepts the
 * token. After that, initSecContext, isEstablished, wrap, unwrap and getMIC relay to the chosen
 * context; before it, they fall back to NullGssContext, which also answers every call not
 * overridden here.
 */
package net.rim.ippp.gss;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.gss.mech.GssMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * MechanismGssContext relays Gss calls to gss mechanisms. If required, some
 * checks will be performed before relaying the call.
 * 
 */

public class MechanismGssContext extends NullGssContext

{
    /* Fields */

    private GSSContext activeContext;
    /**
     * Set only when the peer is a NameContainer; initSecContext asks it for a per-mechanism name
     * and skips mechanisms it has none for.
     */
    private NameContainer targetName;
    /**
     * Supplies the candidate list when no Oid is requested, and a per-mechanism credential during
     * init.
     */
    private CredentialContainer sourceCredential;
    /**
     * Holds the requested Oid after construction, then is overwritten with each mechanism tried in
     * initSecContext, so after a failed init it holds the last one attempted.
     */
    private Oid mechanism;
    /**
     * Holds the constructor's lifetime argument, which is passed unchanged to each mechanism's
     * initable and getContextForInit.
     */
    private int contextFlags;
    /**
     * Becomes true only at the end of the full constructor; the two-argument constructor leaves it
     * false, so initSecContext throws UNAUTHORIZED.
     */
    private boolean initialized;
    /**
     * Candidate mechanisms in trial order; the full constructor throws rather than leave it empty.
     */
    private Vector mechanisms;
    private short tokenSequence = 0;
    /**
     * Stays true until some mechanism's initSecContext returns without throwing, and picks between
     * choosing a mechanism and relaying.
     */
    private boolean needsInit = true;

    /* Constructors */

    public MechanismGssContext(GSSName peer, Oid mech, GSSCredential myCred,
            int lifetime, GssMechanism[] supportedMechs)
            throws GSSException
    {
        // Rejects a null or empty supported list before any cast or filtering is done.
        if ((supportedMechs == null) || (supportedMechs.length == 0))
            throw new GSSException(GSSException.BAD_MECH, 0, "no implementation");

        if (peer != null)
        {
            try
            {
                // Only this package's container types are accepted; any other GSSName
                // implementation fails the cast and is reported as BAD_NAME.
                targetName = (NameContainer) peer;
            }
            catch (ClassCastException e)
            {
                throw new GSSException(GSSException.BAD_NAME);
            }
        }

        if (myCred != null)
        {
            try
            {
                sourceCredential = (CredentialContainer) myCred;
            }
            catch (ClassCastException e)
            {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
            }
        }

        sourceCredential = (CredentialContainer) myCred;

        mechanism = mech;

        mechanisms = new Vector(supportedMechs.length);

        // An explicit Oid keeps only supported mechanisms with that Oid, and no Oid with no
        // credential keeps all of them; otherwise the credential's mechanisms are walked in order,
        // each taking the first supported match.
        if (mech != null)
        {
            for (int i = 0; i < supportedMechs.length; i++)
                if (supportedMechs[i].getMech().equals(mech)) mechanisms.addElement(supportedMechs[i]);
        }
        else if (sourceCredential == null)
        {
            for (int i = 0; i < supportedMechs.length; i++)
                mechanisms.addElement(supportedMechs[i]);
        }
        else
        {
            // For example, credential mechanisms [B, A] with supported [A, B] give candidates [B,
            // A], so the credential's order decides which is tried first.
            Oid credentialMechs[] = sourceCredential.getMechs();

            for (int i = 0; i < credentialMechs.length; i++)
            {
                for (int j = 0; j < supportedMechs.length; j++)
                {

                    if (supportedMechs[j].getMech().equals(credentialMechs[i]))
                    {
                        mechanisms.addElement(supportedMechs[j]);
                        break;
                    }
                }

            }
        }

        // An Oid that no mechanism supports, or a credential sharing no mechanism with the
        // supported list, ends here.
        if (mechanisms.size() == 0)
            throw new GSSException(GSSException.BAD_MECH, 0, "no mechanism");

        contextFlags = lifetime;
        initialized = true;
    }

    /**
     * Sets no fields, so initSecContext throws UNAUTHORIZED, and isEstablished, wrap, unwrap and
     * getMIC return the NullGssContext defaults.
     */
    public MechanismGssContext(GSSCredential user, GssMechanism[] supportedMechs)
    {
    }

    /* Methods */

    /**
     * GSS-API call.
     */
    @Override
    public byte[] initSecContext(byte inputBuff[], int offset, int len)
            throws GSSException
    {
        byte[] outputBuff;

        if (!initialized)
            throw new GSSException(GSSException.UNAUTHORIZED);

        if (needsInit) // Choose and initialize.
        {
            // Only the first call swaps a null token for an empty one; offset and len are passed
            // through unchanged.
            if (inputBuff == null) inputBuff = new byte[0];

            if (mechanisms.size() == 0)
                throw new GSSException(GSSException.FAILURE, 0, "No requested mechnanism.");

            Enumeration mechEnumeration = mechanisms.elements();

            while (mechEnumeration.hasMoreElements())
            {
                GssMechanism mech = (GssMechanism) mechEnumeration.nextElement();

                GSSName myName = null;
                GSSCredential myCredential = null;

                // With a target name, a mechanism that yields no name for it is skipped without
                // logging.
                if (targetName != null)
                {
                    myName = targetName.getNameForMechanism(mech);
                    if (myName == null) continue;
                }

                if (sourceCredential != null)
                    myCredential = sourceCredential.getCredentialForMechanism(mech);

                // A mechanism that initable refuses is logged and skipped without creating a
                // context.
                if (mech.initable(myCredential, myName, contextFlags, tokenSequence))
                {
                    activeContext = mech.getContextForInit(myName, myCredential,
                            contextFlags, tokenSequence);
                    mechanism = mech.getMech();
                    // If a mechanism's first token throws, the next candidate gets the same input;
                    // needsInit stays true, so the failed context is never relayed to.
                    try
                    {
                        outputBuff = activeContext.initSecContext(inputBuff, offset,
                                len);
                    }
                    catch (GSSException ex)
                    {
                        continue;
                    }

                    needsInit = false;
                    return outputBuff;
                }
                else
                    DebugLog.log("Skipping mechanism", mech);
            }

            // Reached when every candidate was skipped or threw; the last mechanism's exception is
            // not passed on.
            throw new GSSException(GSSException.FAILURE, 0, "Cannot initiate context.");
        }
        else
        // Relay the call.
        {
            // Later calls go straight to the chosen context, and its exceptions do propagate.
            outputBuff = activeContext.initSecContext(inputBuff, offset, len);
            return outputBuff;
        }
    }

    /**
     * GSS-API call.
     */
    @Override
    public Oid getMech()
            throws GSSException
    {
        return mechanism;
    }

    /**
     * GSS-API call.
     */
    @Override
    public boolean isEstablished()
    {
        // Before a mechanism is chosen, the base class answers false.
        if (needsInit) return super.isEstablished();
        return activeContext.isEstablished();
    }

    /**
     * GSS-API call.
     */
    @Override
    public byte[] wrap(byte inBuf[], int offset, int len, MessageProp msgProp)
            throws GSSException
    {
        if (needsInit) return super.wrap(inBuf, offset, len, msgProp);
        return activeContext.wrap(inBuf, offset, len, msgProp);
    }

    /**
     * GSS-API call.
     */
    @Override
    public byte[] unwrap(byte inBuf[], int offset, int len, MessageProp msgProp)
            throws GSSException
    {
        if (needsInit) return super.unwrap(inBuf, offset, len, msgProp);
        return activeContext.unwrap(inBuf, offset, len, msgProp);
    }

    /**
     * GSS-API call.
     */
    @Override
    public byte[] getMIC(byte inMsg[], int offset, int len, MessageProp msgProp)
            throws GSSException
    {
        if (needsInit) return super.getMIC(inMsg, offset, len, msgProp);
        return activeContext.getMIC(inMsg, offset, len, msgProp);
    }
}
