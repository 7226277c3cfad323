package net.rim.protocol.slip;

/**
 * <code>SlipEngine</code> generates, consumes and extracts information from
 * SLIP messages.
 */
public interface SlipEngine
{
    /**
     * Generates a slip request.
     *
     * @return Slip request
     *
     * @throws SlipException Generation of the slip request failed
     */
    byte[] generateSlipRequest() throws SlipException;
    
    /**
     * Extracts authentication attributes from a slip response.
     *
     * @param  slipResponse SLIP response
     *
     * @throws SlipException                Extraction of authentication 
     *                                      attributes failed
     * @throws IncompatibleSlipMessageException SLIP response is incompatible
     *                                      with current engine configuration
     */
    AuthenticationAttributes getSlipAttributes(byte[] slipResponse)
        throws SlipException, IncompatibleSlipMessageException;
    
    /**
     * Generates a slip response.
     *
     * @param  slipRequest            SLIP request
     * @param  authenticationRequest  Authentication request
     * 
     * @return SLIP response
     *
     * @throws SlipException                Generation of the SLIP response
     *                                      failed
     * @throws IncompatibleSlipMessageException SLIP request is incompatible with
     *                                      current engine configuration
     */
    byte[] generateSlipResponse(byte[]                     slipRequest,
                                AuthenticationAttributes authenticationRequest)
        throws SlipException, IncompatibleSlipMessageException;
}
