/*
 * Service exception that always carries an empty message.
 */
package net.rim.web.server.service.push;

import net.rim.shared.service.ServiceException;

public class PushEmptyException extends ServiceException
{
    public PushEmptyException()
    {
        super("");
    }

}
