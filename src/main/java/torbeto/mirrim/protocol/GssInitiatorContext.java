package torbeto.mirrim.protocol;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * An initiator context that, on its first initSecContext call, picks the first listed mechanism
 * able to initiate, then forwards every later call to that mechanism's context.
 */
public class GssInitiatorContext extends NullGssContext
{
    private short contextOptions = 0;

    private Vector mechanisms;

    private GssCredentialImpl ownCredential;

    private GssNameImpl targetName;

    private int lifetime;

    private Oid mechOid;

    private GSSContext context;

    private boolean ready;

    private boolean firstCall = true;

    /**
     * Creates an initiator context for the given target and credential.
     * 
     * @param targName
     *            the GSSName that identifies the target principal
     * @param mech
     *            the mechOid to be used
     * @param initCred
     *            the credential to be used
     * @param lifetime
     *            the lifetime of the context
     * @param mechanisms
     *            the available mechanisms
     * @throws GSSException
     *             if the context cannot be created.
     */
    public GssInitiatorContext(
        GSSName targName,
        Oid mech,
        GSSCredential initCred,
        int lifetime,
        GSSMechanism[] mechanisms)
        throws GSSException
    {
        // A null or empty mechanism list is rejected with BAD_MECH.
        if (mechanisms == null || mechanisms.length == 0)
        {
            throw new GSSException(GSSException.BAD_MECH, 0, "no implementation");
        }

        if (targName != null)
        {
            try
            {
                // A name of another GSSName implementation is rejected with BAD_NAME; a null name
                // leaves the target unset.
                this.targetName = (GssNameImpl) targName;
            }
            catch (ClassCastException e)
            {
                throw new GSSException(GSSException.BAD_NAME);
            }
        }

        if (initCred != null)
        {
            try
            {
                this.ownCredential = (GssCredentialImpl) initCred;
            }
            catch (ClassCastException e)
            {
                throw new GSSException(GSSException.DEFECTIVE_CREDENTIAL);
            }
        }
        ownCredential = (GssCredentialImpl) initCred;

        mechOid = mech;

        this.mechanisms = new Vector(mechanisms.length);

        // With a requested mechanism OID, keep only the matching mechanisms;
        // otherwise keep the mechanisms the credential has names for.

        if (mech != null)
        {
            for (int i = 0; i < mechanisms.length; i++)
            {
                if (mechanisms[i].getMech().equals(mech))
                {
                    this.mechanisms.addElement(mechanisms[i]);
                }
            }
        }
        else if (ownCredential == null)
        {
            // With neither mech nor initCred, every available mechanism is kept.
            for (int i = 0; i < mechanisms.length; i++)
            {
                this.mechanisms.addElement(mechanisms[i]);
            }
        }
        else
        {
            // This branch uses the mechanisms the credential has names for.
            Oid[] targNameMechs = ownCredential.getMechs();

            // Mechanisms are kept in the credential's order, and each credential OID adds at most
            // its first matching mechanism.
            for (int i = 0; i < targNameMechs.length; i++)
            {
                for (int j = 0; j < mechanisms.length; j++)
                {
                    if (mechanisms[j].getMech().equals(targNameMechs[i]))
                    {
                        this.mechanisms.addElement(mechanisms[j]);
                        break;
                    }
                }
            }
        }

        // BAD_MECH when nothing matched the requested OID or the credential.
        if (this.mechanisms.size() == 0) // no mechOid or no corresponding mechs
        {
            throw new GSSException(GSSException.BAD_MECH, 0, "no mechanism");
        }

        this.lifetime = lifetime;

        // Only this constructor sets ready; an object from the two-argument constructor fails
        // initSecContext with UNAUTHORIZED.
        ready = true;
    }

    public GssInitiatorContext(GSSCredential initCred, GSSMechanism[] mechanisms)
    {

    }

    @Override
    public byte[] initSecContext(byte[] inputToken, int offset, int length) throws GSSException
    {
        GssDebug.trace();

        if (ready != true)
        {
            throw new GSSException(GSSException.UNAUTHORIZED);
        }

        // Mechanism selection happens once; later calls skip straight to the chosen context.
        if (firstCall == true)
        {

            if (inputToken == null)
            {
                // A null token becomes an empty array, while offset and length are passed through
                // unchanged.
                inputToken = new byte[0];
            }

            if (this.mechanisms.size() == 0)
            {
                throw new GSSException(GSSException.FAILURE, 0,
                        "No requested mechnanism.");
            }

            // Try each mechanism in order

            Enumeration e = this.mechanisms.elements();

            while (e.hasMoreElements())
            {

                GSSMechanism mechImpl = (GSSMechanism) e.nextElement();

                GSSName mechTargName = null;
                if (targetName != null)
                {
                    // With a target name, a mechanism that cannot map it is skipped; with no
                    // target name, null is passed on.
                    mechTargName = targetName.getMechanismName(mechImpl);
                    if (mechTargName == null)
                    {
                        continue; // no name can't create context
                    }
                }

                GSSCredential mechCredential = null;
                if (ownCredential != null)
                {
                    mechCredential = ownCredential.getMechanismCredential(mechImpl);
                }

                // Skip mechanism that does not have credential for initiating
                // or does not work with the passed in target GSSName:

                if (mechImpl.initable(mechCredential, mechTargName, lifetime, contextOptions)
                        == false)
                {
                    GssDebug.log("Skipping mechanism", mechImpl);
                    continue;
                }

                // context and mechOid are overwritten for each attempt, so after a failed attempt
                // they hold the last mechanism tried.
                context = mechImpl.getContextForInit(mechTargName, mechCredential, lifetime,
                        contextOptions);

                mechOid = mechImpl.getMech();

                // Initial call the context

                byte[] results;
                try
                {
                    // Only a GSSException moves on to the next mechanism; any other exception
                    // propagates.
                    results = context.initSecContext(inputToken, offset, length);
                }
                catch (GSSException ex)
                {
                    // Try again with the next mechanism.
                    continue;
                }

                // firstCall is cleared only on success, so after "Cannot initiate context" the
                // next call runs the full selection again.
                firstCall = false;
                return results;
            }
            throw new GSSException(GSSException.FAILURE, 0, "Cannot initiate context.");
        }
        else
        {
            return context.initSecContext(inputToken, offset, length);
        }
    }

    @Override
    public Oid getMech() throws GSSException
    {
        // This is the requested OID, possibly null, until a successful first initSecContext
        // records the chosen mechanism.
        return mechOid;
    }

}
