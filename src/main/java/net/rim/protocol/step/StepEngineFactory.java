/*
 * Public entry point for building a STEP engine, since StepEngineImpl is package-private.
 * SlipEngineImpl calls it once per SLIP engine with the same shared secret and provider name.
 */
package net.rim.protocol.step;

/**
 * <code>StepEngineFactory</code> creates instances of
 * <code>StepEngine</code>.
 */
public class StepEngineFactory
{
    /**
     * Creates <code>StepEngine</code> with specified shared secret bytes and
     * its provider.
     * 
     * @param  sharedSecretBytes Shared secret bytes
     * @param  provider          Provider of the cryptographic APIs required
     *                           by this engine
     * 
     * @return STEP engine
     * 
     * @throws StepException STEP engine cannot be created
     */
    public static StepEngine createStepEngine(final byte[] sharedSecretBytes,
                                              final String provider)
        throws StepException
    {
        // Each call creates a fresh engine on the fixed curve spec chosen inside StepEngineImpl,
        // and any failure there arrives as StepException.
        return new StepEngineImpl(sharedSecretBytes, provider);
    }
}
