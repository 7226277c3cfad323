/*
 * ServiceException whose no-argument form has an empty message; PushException maps it to papCode
 * "2002".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

public class InvalidAddressException extends ServiceException
{
    public InvalidAddressException()
    {
        this("");
    }
    
    public InvalidAddressException(String str)
    {
        super(str);
    }
}
