/*
 * ServiceException with an empty message; PushException keeps code "4000" but reports
 * "undeliverable".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

public class GroupPushException extends ServiceException
{
    public GroupPushException()
    {
        super("");
    }
}
