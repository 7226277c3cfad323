package net.rim.protocol.step;

/**
 * <code>StepEngine</code> generates, consumes and extracts information from
 * STEP messages.
 */
public interface StepEngine
{
    /**
     * Generates a STEP request.
     *
     * @return STEP request
     *
     * @throws StepException Generation of the STEP request failed
     */
    byte[] generateStepRequest() throws StepException;
    
    /**
     * Extracts a secure token from a STEP response.
     *
     * @param  stepResponse STEP response
     *
     * @return Secure token
     *
     * @throws StepException                Extraction of the secure token
     *                                      from the STEP response failed
     * @throws IncompatibleStepMessageException STEP response is incompatible
     *                                      with current engine configuration
     */
    byte[] getSecureToken(byte[] stepResponse)
        throws StepException, IncompatibleStepMessageException;
    
    /**
     * Generates a STEP response.
     *
     * @param  stepRequest STEP request
     * @param  secureToken Secure token
     *
     * @return STEP response
     *
     * @throws StepException                Generation of the STEP response
     *                                      failed
     * @throws IncompatibleStepMessageException STEP request is incompatible with
     *                                      current engine configuration
     */
    byte[] generateStepResponse(byte[] stepRequest, byte[] secureToken)
        throws StepException, IncompatibleStepMessageException;
}
