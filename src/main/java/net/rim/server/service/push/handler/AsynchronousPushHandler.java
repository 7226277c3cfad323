/*
 * Lets subclasses push asynchronously: dispatch turns a PushRequest into a protocol-specific
 * object with convert, then passes it to deliver.
 */
package net.rim.server.service.push.handler;

import net.rim.server.service.push.model.DataPushService;
import net.rim.server.service.push.model.PushRequest;

public abstract class AsynchronousPushHandler extends PushHandlerBase
{
    public AsynchronousPushHandler(DataPushService target)
    {
        super(target);
    }
    
    public abstract void deliver(Object request);

    /**
     * Converts a PushRequest to a protocol specific request
     */
    public abstract Object convert(PushRequest request);
    
    /**
     * Final so the convert-then-deliver order cannot change; deliver gets exactly what convert
     * returned.
     */
    public final void dispatch(PushRequest request)
    {
        Object data = convert(request);
        deliver(data);
    }
    
}
