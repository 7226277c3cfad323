/*
 * ServiceException with an empty message; PushException maps it to papCode "2007".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

public class DuplicatePushIdException extends ServiceException
{
    public DuplicatePushIdException()
    {
        super("");
    }
}
