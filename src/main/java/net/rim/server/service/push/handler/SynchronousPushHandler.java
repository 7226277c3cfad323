/*
 * Handles one request on the caller's thread: a subclass parses it into a PushMessage2, and handle
 * either reports it failed or passes it to the target service.
 */
package net.rim.server.service.push.handler;

import net.rim.server.service.push.model.PushDeliveryStatus;
import net.rim.server.service.push.model.DataPushService;
import net.rim.server.service.push.model.PushMessage2;

public abstract class SynchronousPushHandler extends PushHandlerBase
{

    public SynchronousPushHandler(DataPushService target)
    {
        super(target);
    }
    
    public abstract PushMessage2 parseRequest(Object request);
    
    public final void handle(Object request)
    {
        PushMessage2 header = parseRequest(request);
        // A header already flagged during parsing is marked FAILED and reported, never handled;
        // parseRequest must not return null.
        if (header.hasError())
        {
            header.setStatus(PushDeliveryStatus.FAILED);
            target.onPushStatusChanged(header);
        }
        else
        {
            target.handlePushRequest(header);
            // Errors the target records while handling are reported the same way.
            if (header.hasError())
            {
                header.setStatus(PushDeliveryStatus.FAILED);
                target.onPushStatusChanged(header);
            }
        }
    }
    
    public abstract void pause() throws PushException;
    public abstract void resume() throws PushException;
}
