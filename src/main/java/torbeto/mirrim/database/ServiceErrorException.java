/*
 * ServiceException carrying only a message, passed unchanged to its superclass.
 */
package torbeto.mirrim.database;

import net.rim.service.exception.ServiceException;

public class ServiceErrorException extends ServiceException {
	public ServiceErrorException(String aMessage) {
		super(aMessage);
	}
}
