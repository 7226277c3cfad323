package net.rim.protocol.mpaklayer.exception;

import net.rim.service.exception.ServiceException;

/**
 * The Class MpakLayerException.
 * 
 * 
 * 
 */
public class MpakLayerException extends ServiceException {

	/**
	 * Instantiates a new mpak layer exception.
	 * 
	 * @param message
	 *            the message
	 */
	public MpakLayerException(String message) {
		// Carries only a message, with no cause attached.
		super(message);
	}

}
