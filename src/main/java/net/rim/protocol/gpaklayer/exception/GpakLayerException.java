/*
 * Layer-specific exception that passes only a message up to ServiceException.
 */
package net.rim.protocol.gpaklayer.exception;

import net.rim.service.exception.ServiceException;

public class GpakLayerException extends ServiceException {

	public GpakLayerException(String message) {
		super(message);
	}

}
