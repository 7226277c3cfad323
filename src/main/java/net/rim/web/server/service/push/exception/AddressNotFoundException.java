/*
 * ServiceException whose no-argument form has an empty message; PushException maps it to papCode
 * "2003".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

public class AddressNotFoundException extends ServiceException
{
    public AddressNotFoundException()
    {
        this("");
    }
    
    public AddressNotFoundException(String s)
    {
        super(s);
    }
}
