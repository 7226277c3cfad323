/*
 * Public entry point for building a SlipEngine, since SlipEngineImpl is package-private. Each call
 * builds a new engine, and with it a new underlying STEP engine, from the given shared secret and
 * provider name.
 */
package net.rim.protocol.slip;

/**
 * <code>SlipEngineFactory</code> creates instances of
 * <code>SlipEngine</code>.
 */
public class SlipEngineFactory
{
    /**
     * Creates <code>SlipEngine</code> with specified shared secret and its
     * provider.
     * 
     * @param  sharedSecretBytes Shared secret bytes
     * @param  provider          Provider of the cryptographic APIs required
     *                           by this engine
     * 
     * @return SLIP engine
     * 
     * @throws SlipException SLIP engine cannot be created
     */
    public static SlipEngine createSlipEngine(final byte[] sharedSecretBytes,
                                              final String provider)
        throws SlipException
    {
        // A StepException raised while the STEP engine is created reaches the caller as a
        // SlipException thrown by the constructor.
        return new SlipEngineImpl(sharedSecretBytes, provider);
    }
}
