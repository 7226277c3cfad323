/*
 * Service exception built from a message, which getMessageText returns unchanged through
 * getMessage.
 */
package net.rim.web.server.service.push;

import net.rim.shared.service.ServiceException;

public class PushMessageException extends ServiceException
{
    public PushMessageException(String s)
    {
        super(s);
    }

    public String getMessageText()
    {
        return this.getMessage();
    }
}
