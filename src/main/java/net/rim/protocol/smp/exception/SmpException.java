/*
 * Signals SMP-layer errors, passing the code string to ServiceException.
 */
package net.rim.protocol.smp.exception;

import net.rim.service.exception.ServiceException;

public class SmpException extends ServiceException {
	
	public SmpException( String code) {
		super( code);
	}
	
}
